/*
 * Builds a tree of menu items from an encoded string, then draws the current menu and moves
 * through it in response to key codes. Items live in one array indexed by their value, and each
 * menu item lists the ids of its children; entering a submenu pushes the parent's value, cursor
 * and row onto five-slot history arrays that goBack pops. handleInput turns keys into cursor
 * moves, option steps or activation, and activateItem and openMenu send ids through handleCommand,
 * which drives the game. layoutItems must run after any change to the current menu or an option,
 * because computeRowCounts inside it refreshes the counts that the cursor and paint rely on. Menus
 * in scroll mode show one long text item moved a line at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    public boolean visible = true;
    /**
     * Number of slots in items, read from the header record; every item value must be below it.
     */
    private int itemCount;
    /**
     * Every parsed item, indexed by its value, so an id from the data or from a menu's child list
     * is looked up directly.
     */
    public TextItem[] items;
    private TextItem currentMenu;
    public int currentIndex;
    public int textStyle;
    public GameScreen game;
    /**
     * Blank rows above the scrolling text in scroll mode; paint adds rowHeight times this to the
     * start y.
     */
    public int padding = 0;
    /**
     * Selected row, counting each line of a wrapped item as its own row; in scroll mode it is the
     * first visible line instead.
     */
    public int cursor = 0;
    private int rowCount;
    private int visibleItemCount;
    /**
     * Total text lines in the current menu; zero makes activateItem do nothing.
     */
    private int cursorLimit;
    /**
     * Child ids of the current menu, taken from its ranges by computeRowCounts.
     */
    public int[] menuItemIds;
    /**
     * Position of the cursor within menuItemIds; moveToRow derives it and itemRow from cursor.
     */
    public int itemIndex;
    /**
     * Line within a wrapped item, which is also the slot passed to load and save, and the first
     * drawn line in scroll mode.
     */
    public int itemRow;
    /**
     * Menu value, cursor and item row of each parent menu, one slot per level entered through
     * activateItem; five levels fit.
     */
    public int[] historyIds = new int[5];
    public int[] historyCursors = new int[5];
    public int[] historyRows = new int[5];
    public int historyDepth = 0;
    public String title;
    private int rowHeight;
    /**
     * Chosen per menu by updateScrollMode; it switches drawing, input and row counting to the
     * single scrolling text.
     */
    private boolean scrollMode = false;
    public static Image upArrow;
    public static Image downArrow;
    public static Image scrollBar;
    public static int scrollBarMaxY;
    public static int scrollBarMinY;
    /**
     * Set by release so activateItem stops right after a command that tore down the menu, before
     * it reads items again.
     */
    public boolean skipNextAction = false;

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Construction">
    public MenuScreen(String aTitle, GameScreen aGame) {
        title = aTitle;
        game = aGame;
        // Two pixels of spacing are added to each row; scroll-mode arithmetic subtracts them again
        // to get the bare line height.
        rowHeight = Fonts.activeLineHeight + 2;

        loadMenus();
        // The arrow and bar images are static and shared; if one fails to load, the exception is
        // dropped and the ones after it keep their previous values.
        try {
            upArrow = Image.createImage("/up.png");
            downArrow = Image.createImage("/down.png");
            scrollBar = Image.createImage("/bar.png");
            // The thumb's centre travels maxY pixels down from minY, so the thumb stays between
            // the arrows at y 14 and 98; e.g. a 10 pixel bar gives maxY 74 and minY 19.
            scrollBarMaxY = 84 - scrollBar.getHeight();
            scrollBarMinY = 14 + (scrollBar.getHeight() >> 1);
        } catch (Exception e) {
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Menu Data">

    public void loadMenus() {
// <editor-fold defaultstate="collapsed" desc="Data">
        String menusData =
// item count
                "60#"
                // Root Menu: value, style, label, ?, length, children
                + "0;0; ;0;7;"
                + "1;2;3;4;5;6;7;#"
                // Settings
                + "4;0;Settings;0;3;"
                + "38;39;24#"
                // In-game menu
                + "40;0; ;"
                + "2;5;"
                + "41;42;43;44;45#"
                // Sound Settings 
                + "44;0;Settings;2;2;"
                + "38;39#"
                /// Campaign Menu
                + "1;0;Campaign;0;4;"
                + "13;10;11;12#"
                /// Single Mission Menu
                + "2;0;Single Mission;0;3;"
                + "20;21;11#"
                // High Scores Menu 
                + "3;0;High Scores;1;3;"
                + "25;26;27#"
                // Instructions Menu 
                + "5;0;Instructions;0;3;"
                + "31;32;33#"
                // About Game Menu 
                + "6;0;About Game;1;1;"
                + "30#"
                // Text Items 
                + "7;1;Exit;#" // value, style, label
                + "13;1;Continue;#" // value, style, label
                + "10;1;New Campaign;#" // value, style, label 
                + "11;2;Difficulty:;1;;4;easy;normal;hard;expert#"
                + "12;0;Load Campaign;0;1;14#"
                + "14;11;;#"
                + "15;11;;#"
                + "20;1;Begin Mission;#"
                + "21;2;Mission:;1;21#"
                + "30;3;;1#"
                + "31;0;Missions;1;1;35#"
                + "32;0;Controls;1;1;36#"
                + "33;1;Tutorial;#"
                + "35;3;;1#"
                + "36;3;;1#"
                + "25;2;High Scores:;1;;2;Missions;Campaign#"
                + "26;2;;1;26#"
                + "27;1; ;#"
                + "24;0;Clear High Scores;0;3;17;18;19#"
                + "17;1;Do you really want to clear High Scores?;#"
                + "18;1;No;#"
                + "19;1;Yes;#"
                + "38;2;Sound:;1;;2;off;on#"
                + "39;2;Volume:;1;;6;0;1;2;3;4;5#"
                + "41;1;Continue;#"
                + "42;0;Load Campaign;2;1;14#"
                + "43;1;Restart Mission;#"
                + "45;1;Exit to Menu;#"
                // campaign menu 
                + "50;0; ;2;4;51;52;53;54#"
                + "51;1;Next Mission;#"
                + "52;0;Save Campaign;2;1;15#"
                + "53;1;Restart Mission;#"
                + "54;1;Exit to Menu;#";
// </editor-fold>            
// <editor-fold defaultstate="collapsed" desc="Data Format">
// Menu<value;style;label;?;length;relation0;relation1>

// </editor-fold>
        try {
            // Records are separated by '#' and fields by ';'; the first record holds only the item
            // count.
            String[] menuDescriptions = ErrorLog.split(menusData, '#');
            String[] headerFields = ErrorLog.split(menuDescriptions[0], ';');
            itemCount = Integer.parseInt(headerFields[0]);
            items = new TextItem[itemCount];
            int recordIndex = 1;
            // Stops one short of the last split piece, the text after the closing '#', so that
            // piece is never parsed.
            while (recordIndex < menuDescriptions.length - 1) {
                String currentDescription = menuDescriptions[recordIndex++];
                // Pieces with no ';' are skipped, so empty records are ignored.
                if (currentDescription != null && currentDescription.indexOf(';', 0) != -1) {
                    TextItem menuItem = new TextItem(currentDescription, this);
                    // A value of 60 or more throws; the catch below logs it and the remaining
                    // records are not read.
                    int itemIndex = menuItem.value;
                    // When two records share a value, the first one is kept.
                    if (items[itemIndex] == null) {
                        items[itemIndex] = menuItem;
                    }
                }
            }
        } catch (Exception exception) {
            ErrorLog.log(exception, "Menu Error");
        }
        // With no history this shows the root menu; when called again with history present it pops
        // one level and activates the item under the restored cursor, returning to the submenu
        // that was open.
        if (historyDepth == 0) {
            openMenu(0);
        } else {
            goBack();
            activateItem();
        }
    }

    public void release() {
        items = null;
        // Makes the activateItem call in progress return at once instead of reading the now-null
        // items.
        skipNextAction = true;
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Drawing">

    public void paint(Graphics g) {
        int menuArrowOffset = 0;
        // Non-scroll menus clear visible after drawing, so they are redrawn only after handleInput
        // sees a key; scroll mode never clears it and draws on every call.
        if (!visible) {
            return;
        }
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (scrollMode) {
            g.drawImage(game.computerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(4, 4, 122, 104);
            // The whole scrolling page is one item; itemRow picks its first drawn line and padding
            // moves it down.
            items[menuItemIds[0]].drawText(g, 6, 6 + rowHeight * padding, itemRow, rowHeight, 0x666688);
            game.missionScreen.drawArrows(g, -1, 1);
            g.drawImage(upArrow, 120, 14, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(downArrow, 120, 98, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(scrollBar, 120, scrollBarMinY + ((itemRow * scrollBarMaxY) / (rowCount - (102 / (rowHeight - 2)))), Graphics.HCENTER | Graphics.VCENTER);
        } else {
            int itemsDrawn = 0;
            int panelX;
            int currentY;
            // layoutMode picks background and origin: 0 uses the menu image at x 87, y 20; 1
            // centres on the screen width at y 10; 2 clips to the inner panel and starts at x 63.
            if (currentMenu.ranges.layoutMode == 0) {
                g.drawImage(game.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                panelX = 87;
                currentY = 20;
            } else if (currentMenu.ranges.layoutMode == 1) {
                g.drawImage(game.computerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                panelX = GameScreen.screenWidth >> 1;
                currentY = 10;
            } else {
                g.drawImage(game.computerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(4, 4, 122, 104);
                panelX = 63;
                currentY = 10;
            }
            // itemsDrawn counts rows the same way as cursor, one per plain item and one per line
            // of a wrapped item, so the highlighted row is the selected one.
            for (int visibleIndex = 0; visibleIndex < visibleItemCount; visibleIndex++) {
                if (!items[menuItemIds[visibleIndex]].wrapped) {
                    int drawnRows;
                    if (itemsDrawn == cursor) {
                        drawnRows = items[menuItemIds[visibleIndex]].drawText(g, panelX, currentY, 0, rowHeight, 0xCC8888);
                    } else {
                        drawnRows = items[menuItemIds[visibleIndex]].drawText(g, panelX, currentY, 0, rowHeight, 0x666688);
                    }
                    // drawText returns how many rows the text took, so a multi-line label pushes
                    // later items down.
                    currentY += rowHeight * drawnRows;
                    itemsDrawn++;
                } else {
// Multi-line item (e.g., file list). 
                    for (int subIndex = 0; subIndex < items[menuItemIds[visibleIndex]].count; subIndex++) {
                        int drawnRows;
                        if (itemsDrawn == cursor) {
                            drawnRows = items[menuItemIds[visibleIndex]].drawText(g, panelX, currentY, subIndex, rowHeight, 0xCC8888);
                        } else {
                            drawnRows = items[menuItemIds[visibleIndex]].drawText(g, panelX, currentY, subIndex, rowHeight, 0x666688);
                        }
                        currentY += rowHeight * drawnRows;
                        itemsDrawn++;
                    }
                }
            }
            // The root menu (value 0) gets a different second argument; option items of type 2 or
            // 12 pass 6 instead of 3.
            if (currentMenu.value != 0) {
                if (items[menuItemIds[itemIndex]].type != 2
                        && items[menuItemIds[itemIndex]].type != 12) {
                    game.missionScreen.drawArrows(g, 3, 1);
                } else {
                    game.missionScreen.drawArrows(g, 6, 1);
                }
            } else {
                game.missionScreen.drawArrows(g, 3, -1);
            }
            visible = false;
            // Puts back the full-screen clip that layout mode 2 narrowed, for whatever draws next.
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Logic">

    public void handleInput() {
        int input = game.getPendingKey();
        int controllerInput = 0;
        // No key, or a key the game has already consumed, leaves the menu untouched.
        if (!game.keyConsumed && input != 0) {
            visible = true;

            // -7 goes back in every mode, scroll mode included.
            if (input == -7) {
                game.resetKeys();

                goBack();
                return;
            }

            if (!scrollMode) {
                game.resetKeys();

                switch (input) {
                    // -6 has no body of its own and falls through, so it activates like -5.
                    case -6: {
                    }

                    // fallthrough 
                    case -5: {
                        activateItem();
                        break;
                    }
                    // -4 falls through to -3: on option items -3 steps the value back and -4
                    // forward, then layout is redone so the new value's text is measured.
                    case -4: {
                    }

                    // fallthrough 
                    case -3: {
                        if (this.items[menuItemIds[itemIndex]].type == 2 || this.items[menuItemIds[itemIndex]].type == 12) {
                            if (input == -3) {
                                setItemValue(menuItemIds[itemIndex], - 1);
                            } else {
                                setItemValue(menuItemIds[itemIndex], 1);
                            }
                            layoutItems();
                        }
                        break;
                    }
                    case -2: {
                        moveCursor(1);
                        // Rows with colorMode -1 cannot be selected, so the cursor keeps moving
                        // past them, wrapping round through moveCursor.
                        while (this.items[menuItemIds[itemIndex]].colorMode == -1) {
                            moveCursor(1);
                            continue;
                        }
                        break;
                    }
                    case -1: {
                        moveCursor(-1);
                        while (this.items[menuItemIds[itemIndex]].colorMode == -1) {
                            moveCursor(-1);
                            continue;
                        }
                        break;
                    }
                }
            } else {
                // In scroll mode only -1, -2 and -5 apply, each moving the view by one line.
                if (input == -1) {
                    scrollCursor(-1);
                }
                if (input == -2 || input == -5) {
                    scrollCursor(1);
                }
            }
        }
    }

    /**
     * Wraps at both ends: with rowCount 4, moving up from row 0 gives 3 and moving down from row 3
     * gives 0.
     */
    public void moveCursor(int amount) {
        cursor += amount;
        if (cursor < 0) {
            cursor = rowCount - 1;
        }
        if (cursor >= rowCount) {
            cursor = 0;
        }
        moveToRow(cursor);
    }

    public void scrollCursor(int amount) {
        // Acts only on even keyHoldTicks, so a held key scrolls on every other tick.
        if ((game.keyHoldTicks & 1) == 1) {
            return;
        }
        cursor += amount;
        int visibleLines = 102 / (rowHeight - 2);
        // Clamped to the last start line that still fills the view: with 30 lines and 8 visible,
        // cursor stays within 0 to 22. The lower clamp runs second, so a text shorter than the
        // view stays at 0.
        if (cursor > rowCount - visibleLines) {
            cursor = rowCount - visibleLines;
        }
        if (cursor < 0) {
            cursor = 0;
        }
        itemRow = cursor;
    }

    public void moveToRow(int targetRow) {
        itemIndex = 0;
        itemRow = 0;
        for (int remaining = 0; remaining < targetRow; remaining++) {
            if (!items[menuItemIds[itemIndex]].wrapped) {
                itemIndex++;
                itemRow = 0;
                continue;
            }
            if (itemRow < items[menuItemIds[itemIndex]].count - 1) {
                itemRow++;
                continue;
            }
            itemIndex++;
            itemRow = 0;
        }
    }

    public void openMenu(int aMenu) {
        TextItem menuItem = items[aMenu];
        // Opening a menu directly drops all history, so a later goBack treats it as the top level.
        historyDepth = 0;
        // handleCommand runs with the menu's own id first; ids without a case do nothing.
        handleCommand(aMenu);
        currentMenu = menuItem;
        layoutItems();
        resetCursor();
    }

    public void activateItem() {
        // A menu with no text lines has nothing to activate.
        if (cursorLimit == 0) {
            return;
        }
        if (currentMenu.value == 40 && this.game.audio != null && GameScreen.sfxEnabled == 1) {
            this.game.audio.play(0);
        }
        int itemIndexValue = menuItemIds[itemIndex];
        TextItem menuItem = items[itemIndexValue];
        int itemType = menuItem.type;
        // The item's command runs before any navigation; Yes, No, Load, Save and Continue call
        // goBack themselves.
        handleCommand(itemIndexValue);
        if (skipNextAction) {
            skipNextAction = false;
            return;
        }
        // Types 0 and 10 are submenus: the parent is pushed and the chosen item becomes the
        // current menu.
        if (itemType == 0 || itemType == 10) {
            historyIds[historyDepth] = currentMenu.value;
            historyCursors[historyDepth] = cursor;
            historyRows[historyDepth] = itemRow;
            historyDepth++;
            currentMenu = menuItem;
            updateScrollMode();
            layoutItems();
            resetCursor();
        }
        // Types 2 and 12 are option items; activating steps forward like -4.
        if (itemType == 2
                || itemType == 12) {
            setItemValue(menuItemIds[itemIndex], 1);
            layoutItems();
        }
    }

    public void layoutItems() {
        // Style code passed to each item's layout, chosen by the menu's layoutMode.
        switch (currentMenu.ranges.layoutMode) {
            case 1:
                textStyle = 112;
                break;
            case 2:
                textStyle = 114;
                break;
            default:
                textStyle = 80;
                break;
        }
        // Item states come first so colorMode and texts are in place before layout and row
        // counting.
        updateItemStates(currentMenu.value);
        int[] sortedItemIds = currentMenu.ranges.menuItemIds;
        // Each child's content is loaded before item.layout measures it: help text for type 3, the
        // stored setting and its choices for type 2, and lines for wrapped items.
        for (int i = currentMenu.ranges.count - 1; i >= 0; i--) {
            TextItem item = this.items[sortedItemIds[i]];
            if (item.type == 3) {
                setHelpText(sortedItemIds[i]);
            }
            if (item.type == 2) {
                // The cycler starts at the stored setting, so the shown option matches the game's
                // state.
                item.cycler.index = getItemValue(sortedItemIds[i]);
                loadItemOptions(sortedItemIds[i]);
            }
            if (item.wrapped) {
                loadItemData(sortedItemIds[i]);
                if (item.type == 12) {
                    item.indexes = getItemOptions(sortedItemIds[i]);
                    loadItemOptions(sortedItemIds[i]);
                }
            }

            item.layout(textStyle, Fonts.activeFont);
        }
        computeRowCounts();
    }

    public void goBack() {
        // In-game menu 40 and post-mission menu 50 act as top levels even with history; the root
        // menu leaves to screen 1, any other top menu runs command 41.
        if (historyDepth == 0 || currentMenu.value == 40 || currentMenu.value == 50) {
            if (currentMenu.value == 0) {
                this.game.changeScreen(1);
                return;
            } else {
                if ((this.game.audio != null) && (GameScreen.sfxEnabled == 1)) {
                    this.game.audio.play(0);
                }
                handleCommand(41);
                return;
            }
        }
        // Cached text of the menu being left is cleared before it is swapped out.
        for (int visibleIndex = 0; visibleIndex < visibleItemCount; visibleIndex++) {
            items[menuItemIds[visibleIndex]].clearCache();
        }
        historyDepth--;
        int previousMenuValue = historyIds[historyDepth];
        currentMenu = items[previousMenuValue];
        updateScrollMode();
        layoutItems();
        // Only the cursor is restored; moveToRow recomputes itemIndex and itemRow from it.
        cursor = historyCursors[historyDepth];
        moveToRow(cursor);
        currentIndex = currentMenu.ranges.startIndex;
    }

    public void setHelpText(int aTextItemId) {
        TextItem textItem = items[aTextItemId];
        String helpContent = "";
        try {
            // Help bodies are chosen by item id; an id with no case adds nothing to the label.
            switch (aTextItemId) {
                case 35:
                    helpContent = "In each mission you have "
                            + "to fly to the checkpoints in "
                            + "the correct order and eliminate "
                            + "the targets along the way.  "
                            + "You have a limited amount of "
                            + "time so move quickly!\n\n"
                            + "Some missions have a secondary "
                            + "target.  Destroy a given "
                            + "percentage of the enemy's units "
                            + "(50% on easy levels and 80% on "
                            + "expert levels) to gain the "
                            + "bonus points.\n\n"
                            + "Before each mission you can "
                            + "see short briefing and after "
                            + "the mission there is a summary "
                            + "with your score.\n\n"
                            + "In Campaign Mode you are tasked "
                            + "with completing a series of "
                            + "missions. After each mission "
                            + "you can save the campaign and "
                            + "continue later. Your campaign "
                            + "score is a sum of points from "
                            + "all missions.\n\n"
                            + "There are four difficulty "
                            + "levels: Easy, Normal, Hard and "
                            + "Expert. Players should start "
                            + "with the Easy level to become "
                            + "used to playing the game and "
                            + "increase the difficulty after "
                            + "gaining experience.";
                    break;
                case 36:
                    helpContent = "Controls:\n"
                            + "UP (2) - Accelerate\n"
                            + "DOWN (8) - Slow Down\n"
                            + "RIGHT (6) - Turn Right\n"
                            + "LEFT (4) - Turn Left\n"
                            + "FIRE (5) - Fire Weapon\n"
                            + "\n"
                            + "# - Pause / Unpause\n"
                            + "\n"
                            + "Left Softkey - Open Map Screen\n"
                            + "Right Softkey - Open Mission Menu\n"
                            + "\n"
                            + "Map Screen Controls:\n"
                            + "Key Pad - Scroll Map\n"
                            + "Left Softkey - Return to Mission";
                    break;
                case 30:
                    helpContent = "River Storm 3D v1.20\n\n"
                            + "Copyright 2005\n"
                            + "All Rights Reserved\n"
                            + "Acme Studio\n"
                            + "Alex Carter\n\n"
                            + "Powered by\n"
                            + "Acme Core\n\n"
                            + "Lead Programmer:\n"
                            + "Alex Carter\n\n"
                            + "Graphics:\n"
                            + "Sam 'Sketch' Miller\n"
                            + "Chris 'Scout' Bennett\n\n"
                            + "Music:\n"
                            + "Dana 'Tune' Foster\n\n"
                            + "Missions:\n"
                            + "Chris 'Scout' Bennett";
                    break;
            }
        } catch (Exception exception) {
            ErrorLog.log(exception, "UTF");
        }
        // Any text the item already holds stays in front of the body as its heading.
        if (textItem.text != null) {
            textItem.label = textItem.text + helpContent;
        } else {
            textItem.label = helpContent;
        }
    }

    public void loadItemData(int anItemId) {
        // count sets how many selectable rows the wrapped item takes, one per slot name.
        switch (anItemId) {
            case 15:
                items[anItemId].lines = game.missionScreen.slotNames();
                items[anItemId].count = items[anItemId].lines.length;
                break;
            case 14:
                items[anItemId].lines = game.missionScreen.savedSlotNames();
                items[anItemId].count = items[anItemId].lines.length;
                break;
        }
    }

    /**
     * colorMode -1 marks a row that the cursor skips and activation cannot reach.
     */
    public void updateItemStates(int activeMenuId) {
        switch (activeMenuId) {
            case 24:
                // The question line of the clear-scores menu is shown but never selectable.
                items[17].colorMode = -1;
                break;
            case 1:
                // Continue is selectable only when campaignSaved is 1.
                if (game.campaignSaved == 1) {
                    items[13].colorMode = 1;
                } else {
                    items[13].colorMode = -1;
                }
                break;
            case 3:
                // Shows the best three scores as a line the cursor cannot select.
                items[27].text = game.dataStore.getBestScores();
                items[27].colorMode = -1;
                break;
            case 50:
                // Next Mission and Save Campaign open after a won mission.
                if (game.missionScreen.finished) {
                    items[51].colorMode = 1;
                    items[52].colorMode = 1;
                } else {
                    items[51].colorMode = -1;
                    items[52].colorMode = -1;
                }
                break;
        }
    }

    public void setItemValue(int aTextItemId, int anOption) {
        // step returns the new option index, which is then written to the matching setting.
        int optionValue = items[aTextItemId].step(0, anOption, itemRow);
        switch (aTextItemId) {
            case 25:
                // Switching between the mission and campaign tables reloads item 26's choices and
                // label to match.
                DataStore.mode = optionValue;
                loadItemOptions(26);
                break;
            case 26:
                if (DataStore.mode == 0) {
                    DataStore.mission = optionValue;
                } else {
                    DataStore.difficulty = optionValue;
                }
                break;
            case 38:
                GameScreen.sfxEnabled = optionValue;
                this.game.audio.applySound();
                break;
            case 39:
                GameScreen.musicVolume = optionValue;
                // Volume steps 0 to 5 become 0 to 100 in steps of 20; step 3 gives 60.
                this.game.audio.setVolume(optionValue * 20);
                break;
            case 11:
                this.game.difficulty = optionValue;
                break;
            case 21:
                this.game.selectedMission = optionValue;
                break;
        }
    }

    public int getItemValue(int aTextItemId) {
        switch (aTextItemId) {
            case 25:
                return DataStore.mode;
            case 26:
                if (DataStore.mode == 0) {
                    return DataStore.mission;
                } else {
                    return DataStore.difficulty;
                }
            case 38:
                return GameScreen.sfxEnabled;
            case 39:
                return GameScreen.musicVolume;
            case 11:
                return this.game.difficulty;
            case 21:
                return this.game.selectedMission;
        }
        // Ids without a stored setting give -1.
        return -1;
    }

    public int[] getItemOptions(int aTextItemId) {
        return null;
    }

    public void updateScrollMode() {
        // These menus show one long text scrolled line by line instead of selectable rows.
        switch (currentMenu.value) {
            case 31:
            case 32:
            case 6:
            case 58:
                scrollMode = true;
                return;
            default:
                scrollMode = false;
                return;
        }
    }

    public void handleCommand(int anItemId) {
        switch (anItemId) {
            // Restart Mission resumes the mission screen, clears keys and sleeps 300 ms before
            // returning.
            case 43:
            case 53:
                this.game.missionScreen.continueMission();
                this.game.resetKeys();
                this.game.sleepMillis(300);
                break;
            case 19:
                this.game.dataStore.clearScores();
                goBack();
                break;
            case 17:
            case 18:
                goBack();
                break;
            case 41:
                this.game.changeScreen(GameScreen.previousScreen);
                break;
            case 33:
                this.game.startBonus();
                break;
            case 14:
                // itemRow is the line chosen in the wrapped slot list and is used as the slot
                // directly.
                this.game.missionScreen.load(itemRow);
                this.game.resetKeys();
                this.game.sleepMillis(300);
                goBack();
                break;
            case 15:
                // Manual saves go to itemRow + 1 because slot 0 is written by Next Mission and
                // Exit to Menu and read by Continue.
                this.game.missionScreen.save(itemRow + 1);
                goBack();
                break;
            case 20:
                this.game.startMap(this.game.selectedMission, false, this.game.difficulty, 2, 0);
                break;
            case 10:
                this.game.startGame();
                break;
            case 13:
                this.game.missionScreen.load(0);
                goBack();
                break;
            case 7:
                // release sets skipNextAction, so activateItem returns before touching the cleared
                // items; the MIDlet is then destroyed and reports itself finished.
                release();
                GameScreen.state = 30;
                this.game.midlet.destroyApp(false);
                this.game.midlet.notifyDestroyed();
                break;
            case 45:
                // Exit to Menu flags a restart and reopens the root menu with history cleared.
                this.game.restartRequested = true;
                openMenu(0);
                break;
            case 54:
                this.game.restartRequested = true;
                this.game.missionScreen.save(0);
                openMenu(0);
                break;
            case 51:
                this.game.missionScreen.save(0);
                this.game.missionScreen.nextMission();
                break;
        }
    }

    public void resetCursor() {
        // Starts at row 0 and steps forward past rows with colorMode -1; it does not wrap round.
        cursor = 0;
        moveToRow(cursor);
        while (items[menuItemIds[itemIndex]].colorMode == -1) {
            cursor++;
            moveToRow(cursor);
        }
    }

    public void computeRowCounts() {
        rowCount = 0;
        cursorLimit = 0;
        menuItemIds = currentMenu.ranges.menuItemIds;
        visibleItemCount = currentMenu.ranges.count;
        // In scroll mode rows are lines of the single text item, so rowCount and cursorLimit both
        // take its line count.
        if (scrollMode) {
            rowCount = items[menuItemIds[0]].lineCounts[0];
            cursorLimit = rowCount;
            return;
        }
        // Otherwise rowCount counts selectable rows and cursorLimit text lines: a one-line item, a
        // two-line item and a three-entry wrapped list of one line each give rowCount 5 and
        // cursorLimit 6.
        for (int index = 0; index < visibleItemCount; index++) {
            TextItem textItem = items[menuItemIds[index]];
            if (!textItem.wrapped) {
                rowCount++;
                cursorLimit += textItem.lineCounts[0];
                continue;
            }
            rowCount += textItem.count;
            for (int lineIndex = 0; lineIndex < textItem.count; lineIndex++) {
                cursorLimit += textItem.lineCounts[lineIndex];
            }
        }
    }

    public void loadItemOptions(int aTextItemId) {
        switch (aTextItemId) {
            case 21:
                items[aTextItemId].cycler.names = game.missionScreen.missionNames;
                // Mission choices come from missionNames, but the count comes from
                // GameScreen.missionCount.
                items[aTextItemId].cycler.size = GameScreen.missionCount;
                break;
            case 26:
                // The label follows the mode so the row names the table being browsed, and size
                // follows the chosen array's length.
                if (DataStore.mode == 0) {
                    items[26].text = "Mission:";
                    items[aTextItemId].cycler.names = game.missionScreen.missionNames;
                    items[aTextItemId].cycler.size = items[aTextItemId].cycler.names.length;
                } else {
                    items[26].text = "Difficulty:";
                    items[aTextItemId].cycler.names = DataStore.difficultyNames;
                    items[aTextItemId].cycler.size = items[aTextItemId].cycler.names.length;
                }
                break;
        }
    }
    // </editor-fold>
}
