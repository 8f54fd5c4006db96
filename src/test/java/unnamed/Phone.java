package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import root.MyMidlet;

/**
 * Runs the game in MicroEmulator without a window, as the phone does, and presses its keys.
 */
public class Phone {
    public static MyMidlet midlet;
    public static GameScreen game;

    /** The game at its main menu, started once (again after Exit). */
    public static GameScreen boot() throws Exception {
        // State 30 means the game exited, so a new emulator run is started.
        if (game == null || GameScreen.state == 30) {
            // The old MIDlet is remembered so it is not mistaken for the new one.
            MyMidlet old = midlet;
            game = null;
            Headless.main(new String[] { "--usesystemclassloader", "root.MyMidlet" });
            // The loop waits up to 10 s for the new game.
            for (int i = 0; i < 200 && game == null; i++) {
                Thread.sleep(50);
                midlet = (MyMidlet) MIDletBridge.getCurrentMIDlet();
                game = midlet == null || midlet == old ? null : midlet.game;
            }
            waitFor(() -> game.menuImage != null);
            Thread.sleep(400);
        }
        return game;
    }

    /** Back to the root menu with no mission loaded. */
    public static GameScreen mainMenu() throws Exception {
        boot();
        Thread.sleep(350);
        // A flight in progress is left first.
        if (GameScreen.player != null) {
            game.returnToMenu();
            game.restartRequested = true;
            waitFor(() -> GameScreen.player == null);
            Thread.sleep(400);
        }
        // Back leaves every submenu, then Up moves to the Campaign row.
        while (game.menu.historyDepth > 0)
            press(-7);
        while (!current().equals("Campaign"))
            press(-1);
        return game;
    }

    /** The screen the game shows: 10 menu, 20 flight, 101 map, 200 mission texts, 320 tutorial. */
    public static int screen() throws Exception {
        // The static field screen is read through reflection.
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField("screen");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** A new campaign at the given difficulty, past the tutorial question, on the briefing. */
    public static GameScreen briefing(int difficulty) throws Exception {
        mainMenu();
        game.askTutorial = 0;
        game.campaignSaved = 0;
        game.difficulty = difficulty;
        press(-5, -5);
        waitFor(() -> screen() == 200 && Mission.state == 1);
        Thread.sleep(350);
        return game;
    }

    /** Single Mission > Begin Mission with the third mission chosen, on its briefing. */
    public static GameScreen singleMissionBriefing() throws Exception {
        mainMenu();
        game.askTutorial = 0;
        game.selectedMission = 0;
        // Down to Single Mission, select, Down, Right twice to the third mission, Up, then select
        // Begin Mission.
        press(-2, -5, -2, -4, -4, -1, -5);
        waitFor(() -> screen() == 200 && Mission.state == 1);
        Thread.sleep(350);
        return game;
    }

    /** A new campaign's first mission, in flight. */
    public static GameScreen flight(int difficulty) throws Exception {
        briefing(difficulty);
        press(-5);
        waitFor(() -> screen() == 101);
        press(-5);
        waitFor(() -> screen() == 20);
        return game;
    }

    /** Presses and releases a key the way the emulator's keypad does. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            // The key is held 120 ms so the game loop sees it down, then there is a gap before the
            // next key.
            Thread.sleep(120);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            Thread.sleep(230);
        }
    }

    /** Holds a key for ms milliseconds. */
    public static void hold(int key, int ms) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(150);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition c) throws Exception {
        // This gives up after 200 polls of 50 ms, about 10 s.
        for (int i = 0; i < 200; i++) {
            if (c.holds())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The label of the menu row under the cursor. */
    public static String current() {
        MenuScreen m = game.menu;
        TextItem item = m.items[m.menuItemIds[m.itemIndex]];
        String text = "";
        // Wrapped items show the row at itemRow. The lines are joined with single spaces.
        String[] lines = item.lineTexts[item.wrapped ? m.itemRow : 0];
        for (int i = 0; i < lines.length; i++)
            text += " " + lines[i].trim();
        return text.trim();
    }
}
