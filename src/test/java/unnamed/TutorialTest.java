/*
 * Drives the game through the Phone helpers. From the main menu, a fixed key sequence opens the
 * tutorial screen. The test checks that the player moves with no input and that level time stays
 * frozen while the pages are turned. It then leaves the tutorial in two ways and confirms that a
 * fresh campaign starts at mission state 1.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class TutorialTest {
    @Test
    public void theTutorialPagesOnOverTheSelfFlyingViewAndLeadBackToTheMenu() throws Exception {
        GameScreen game = mainMenu();
        game.askTutorial = 1;
        press(-2, -2, -2, -2, -5, -2, -2, -5);
        waitFor(() -> screen() == 320);
        BonusScreen tutorial = game.bonusScreen;
        // Waits until the cockpit clears this flag, so a frame has been drawn before the position
        // is sampled.
        Cockpit.firstFrame = true;
        waitFor(() -> !Cockpit.firstFrame);
        int x = GameScreen.player.posX, y = GameScreen.player.posY;
        Thread.sleep(1000);
        assertTrue(GameScreen.player.posX != x || GameScreen.player.posY != y);
        int time = Level.timeMillis;
        for (int page = 1; page < tutorial.pages.length; page++) {
            // Odd pages use -6 and even pages use -5, so both codes must advance the page by
            // exactly one.
            press(page % 2 == 0 ? -5 : -6);
            assertEquals(page, tutorial.page);
        }
        assertEquals(320, screen());
        assertEquals(time, Level.timeMillis);
        press(-5);
        waitFor(() -> screen() == 10 && GameScreen.player == null);
        assertEquals(0, game.askTutorial);

        mainMenu();
        press(-2, -2, -2, -2, -5, -2, -2, -5);
        waitFor(() -> screen() == 320);
        Thread.sleep(350);
        press(-7);
        waitFor(() -> screen() == 10 && GameScreen.player == null);
        mainMenu();
        // With the saved campaign cleared, two presses of -5 must reach screen 200 with
        // Mission.state 1.
        game.campaignSaved = 0;
        press(-5, -5);
        waitFor(() -> screen() == 200);
        assertEquals(1, Mission.state);
    }
}
