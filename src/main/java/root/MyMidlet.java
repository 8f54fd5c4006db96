/*
 * Hands the device lifecycle to one GameScreen, which is built on the first start, shown on every
 * start, and paused and ended through it.
 */
package root;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/**
 * The MIDlet: builds the game screen once and shows it.
 */
public class MyMidlet extends MIDlet {
    public GameScreen game;

    public void startApp() {
        // A resume calls startApp again and reuses the existing screen.
        if (game == null) {
            game = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(game);
    }

    public void pauseApp() {
        game.pauseGame();
    }

    public void destroyApp(boolean unconditional) {
        game.exitGame();
    }
}
