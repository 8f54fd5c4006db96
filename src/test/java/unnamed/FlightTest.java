/*
 * Drives flight, the map, pausing and checkpoints in the emulated game through Phone's key
 * presses, polling static game state until the expected screen or value appears. Key codes used
 * here: -1 up, -2 down, -3 left, -4 right, -5 select, -6 and -7 the left and right soft keys, and
 * 35 for '#'. jump is shared with CombatTest to move the plane.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FlightTest {
    @Test
    public void newCampaignAsksForTheTutorialThenBriefs() throws Exception {
        GameScreen game = mainMenu();
        // With askTutorial set, New Campaign stops at the tutorial question, state 10. Declining
        // it must clear the flag and continue to the briefing.
        game.askTutorial = 1;
        game.difficulty = 0;
        press(-5, -5);
        waitFor(() -> screen() == 200 && Mission.state == 10);
        Thread.sleep(350);
        press(-7);
        waitFor(() -> Mission.state == 1);
        // Joining the wrapped lines and collapsing runs of spaces undoes the wrapping, so the text
        // can be matched as one string.
        String text = String.join(" ", game.missionScreen.wrappedLines).replaceAll(" +", " ");
        assertTrue(text, text.startsWith("Mission 01 'Operation Overlord'"));
        assertTrue(text, text.contains("Targets: " + GameScreen.level.objectives.trim()));
        assertTrue(text, text.endsWith("Destroy enemy units."));
        assertEquals(0, game.askTutorial);
    }

    @Test
    public void briefingOpensTheMapWhichScrollsAndStartsTheFlight() throws Exception {
        GameScreen game = briefing(0);
        press(-6);
        waitFor(() -> screen() == 101);
        MapView map = GameScreen.mapView;
        // Opened from the briefing, the map does not use a full redraw, unlike the one opened in
        // flight below.
        assertFalse(map.fullRedraw);
        int viewX = map.viewX;
        press(-3);
        assertTrue(map.viewX < viewX);
        Image image = Image.createImage(128, 128);
        // Painting into an off-screen image runs the drawing code without the display.
        map.paint(image.getGraphics());
        press(-6);
        waitFor(() -> screen() == 20);
        assertNotNull(GameScreen.player);
    }

    @Test
    public void arrowsSpeedUpSlowDownAndTurnAndThePlaneFollowsTheGround() throws Exception {
        flight(0);
        PlayerController player = GameScreen.player;
        int speed = player.speed;
        hold(-1, 600);
        assertTrue(player.speed > speed);
        speed = player.speed;
        hold(-2, 400);
        assertTrue(player.speed < speed);
        int angle = player.angle;
        hold(-4, 500);
        // Adding 360 before the modulo keeps the difference non-negative: a turn from 350 to 10
        // gives (10 - 350 + 360) % 360 = 20. A value in 0..180 means the angle grew.
        assertTrue((player.angle - angle + 360) % 360 > 0 && (player.angle - angle + 360) % 360 < 180);
        // Checks twenty times over about a second that the plane stays above the ground beneath
        // it.
        for (int i = 0; i < 20; i++) {
            assertTrue(player.altitude > GameScreen.tileMap.heightAt(player.x, player.y));
            Thread.sleep(50);
        }
    }

    @Test
    public void cockpitShowsFuelTimeAndEnergyCountingFromTheStart() throws Exception {
        GameScreen game = flight(0);
        int fuel = GameScreen.player.fuel;
        int time = Level.timeMillis;
        assertEquals(206, GameScreen.level.energy);
        Thread.sleep(1000);
        assertTrue(GameScreen.player.fuel < fuel);
        // Level.timeMillis counts down, and the window of 800 to 1500 ms allows for sleep and
        // frame timing.
        assertTrue(Level.timeMillis <= time - 800 && Level.timeMillis >= time - 1500);
        Image image = Image.createImage(128, 128);
        GameScreen.hud.drawCockpit(image.getGraphics());
        int[] radar = new int[1];
        image.getRGB(radar, 0, 1, Cockpit.radarX + 5, Cockpit.radarY + 5, 1, 1);
        // The radar pixel at offset (5, 5) must equal map pixel 5 * 36 + 5 = 185. Masking drops
        // the alpha byte.
        assertEquals(MapView.pixels[5 * 36 + 5] & 0xffffff, radar[0] & 0xffffff);
    }

    @Test
    public void leftSoftKeyShowsTheMapWithThePlaneAndReturns() throws Exception {
        flight(0);
        press(-6);
        waitFor(() -> screen() == 101);
        assertTrue(GameScreen.mapView.fullRedraw);
        // Opened in flight, the map turns with the plane's heading.
        assertEquals(GameScreen.player.heading, GameScreen.mapView.angle);
        press(-5);
        waitFor(() -> screen() == 20);
    }

    @Test
    public void rightSoftKeyOpensTheMissionMenu() throws Exception {
        GameScreen game = flight(0);
        press(-7);
        waitFor(() -> screen() == 10);
        assertEquals("Continue", current());
        press(-5);
        waitFor(() -> screen() == 20);
        Level level = GameScreen.level;
        // The third row of the mission menu restarts the mission: a new Level object with stage
        // back to 0.
        press(-7, -2, -2, -5);
        waitFor(() -> GameScreen.level != level && screen() == 200);
        assertEquals(0, Level.stage);
        Thread.sleep(350);
        // Going one row up from Continue and selecting it leaves the mission for the root menu,
        // with no player left.
        press(-7, -1, -5);
        waitFor(() -> GameScreen.player == null && screen() == 10);
        assertEquals("Campaign", current());
    }

    @Test
    public void hashPausesAndResumes() throws Exception {
        flight(0);
        press(35);
        // While paused, GameScreen.state is 20 and the mission clock stands still; resuming sets
        // it to 10.
        assertEquals(20, GameScreen.state);
        int time = Level.timeMillis;
        Thread.sleep(500);
        assertEquals(time, Level.timeMillis);
        press(35);
        assertEquals(10, GameScreen.state);
    }

    @Test
    public void checkpointsPassInOrderAndTheLastEndsTheMission() throws Exception {
        GameScreen game = singleMissionBriefing();
        Level level = GameScreen.level;
        assertEquals(2, level.mission);
        assertEquals(3, Level.stageCount);
        press(-5, -5);
        waitFor(() -> screen() == 20);
        // Checkpoints count only in order, so arriving at the second one first leaves the stage at
        // 0.
        jump(level.xs[1], level.ys[1]);
        Thread.sleep(300);
        assertEquals(0, Level.stage);
        for (int i = 0; i < 3; i++) {
            jump(level.xs[i], level.ys[i]);
            final int next = i + 1;
            waitFor(() -> Level.stage == next);
            // A passed checkpoint's frame becomes 2, and the next one's becomes 1.
            assertEquals(2, level.stageFrames[i]);
            if (i < 2) {
                assertEquals(1, level.stageFrames[i + 1]);
                assertEquals("Checkpoint " + next + " passed", GameScreen.overlayText);
            }
        }
        waitFor(() -> screen() == 200 && Mission.state == 3);
    }

    /** Puts the plane at (x, y) the way a respawn does. */
    static void jump(int x, int y) {
        // Sets the start position and calls respawn, the path a lost life takes.
        GameScreen.level.startX = x;
        GameScreen.level.startY = y;
        GameScreen.player.respawn();
    }
}
