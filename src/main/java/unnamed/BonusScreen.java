/*
 * Runs the tutorial pages. update reads the pending key and either turns the page or leaves to the
 * menu, and draw paints the cockpit with the current page's text wrapped over it. Both read page,
 * so once it passes the last page, draw paints nothing while update returns to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The tutorial: pages on the cockpit and the controls, over a view that flies by itself.
 */
public class BonusScreen
{
    public GameScreen game;
    public Font font;
    public int page = 0;
    public String[] pages = {
        "Tutorial\nThe cockpit shows how your plane is doing. Enter: next page, Back: leave.",
        "Fuel\nThe gauge on the left empties while you fly. An empty tank costs a life.",
        "LEDs\nFive lights: fuel, energy, electrics, time and weapon. Yellow warns, red is alarm.",
        "Status strip\nEngine, radar, electrics and weapons. Hits damage them; dead electrics turn off the gauges.",
        "Radar\nThe terrain around you, with an arrow for your heading.",
        "Time, checkpoint, energy\nAt the top: score, time left, the next checkpoint and the hull energy.",
        "Controls\nUP faster, DOWN slower, LEFT and RIGHT turn, FIRE shoots. Left softkey: map, right softkey: menu, #: pause."
    };

    public BonusScreen(GameScreen game, Font font)
    {
        this.game = game;
        this.font = font;
    }

    public void update()
    {
        int key = game.getPendingKey();
        // Nothing happens while keyConsumed is set or no key is pending.
        if (game.keyConsumed || key == 0)
            return;
        game.resetKeys();
        // Key codes -5 and -6 advance the page. Code -7, or stepping past the seventh page (page
        // reaching 7), returns to the menu and sets restartRequested.
        if (key == -5 || key == -6)
            page++;
        if (key == -7 || page >= pages.length)
        {
            game.returnToMenu();
            game.restartRequested = true;
        }
    }

    public void draw(Graphics g)
    {
        if (page >= pages.length)
            return;
        game.hud.drawCockpit(g);
        g.setFont(font);
        // Each page is wrapped to 120 px and drawn centred, line by line, starting just below the
        // cockpit's indicator area.
        String[] lines = TextItem.wrapText(pages[page], 120, font);
        for (int i = 0; i < lines.length; i++)
            ErrorLog.drawText(g, lines[i], GameScreen.screenWidth >> 1, Cockpit.indicatorY + Cockpit.indicatorHeight, i, 1, 0xFFFFFF);
        game.missionScreen.drawArrows(g, 0, 1);
    }
}
