/*
 * Covers combat, lives and the campaign's scoring and saving by driving the emulated game with
 * Phone's helpers. Each test first reaches a screen through flight, briefing or mainMenu. It then
 * moves the plane with jump, presses keys by code and polls the game's static fields with waitFor
 * until the state it expects appears. Because the game keeps its state in statics, the tests reset
 * what they rely on, such as difficulty, saved records or high scores, before checking it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.FlightTest.jump;
import static unnamed.Phone.*;

import org.junit.Test;

public class CombatTest {
    /** Flies through every checkpoint left, up to the result screen. */
    static void passAll() throws Exception {
        // Loops on Level.stage, the index of the next checkpoint, until it reaches stageCount. The
        // copy into passed is final so that the lambda can capture it.
        Level level = GameScreen.level;
        while (Level.stage < Level.stageCount) {
            jump(level.xs[Level.stage], level.ys[Level.stage]);
            final int passed = Level.stage + 1;
            waitFor(() -> Level.stage >= passed);
        }
        // Mission.state 3 is the state these tests reach after the last checkpoint. The pause
        // gives the result screen time before further keys are pressed.
        waitFor(() -> screen() == 200 && Mission.state == 3);
        Thread.sleep(350);
    }

    static void saveRecord(int slot, int difficulty, int mission, int lives, int score) {
        // Writes five bytes: difficulty, mission, lives, then the score's high and low byte. This
        // is the layout the autosave check below reads back, so a score of 300 is stored as 1 and
        // 44.
        ErrorLog.writeRecord("Misja" + slot, new byte[] { (byte) difficulty, (byte) mission, (byte) lives, (byte) (score >> 8), (byte) score }, 5);
    }

    @Test
    public void unitsNearThePlaneFireAndHitsDamageItsSystems() throws Exception {
        flight(3);
        Level level = GameScreen.level;
        // Unit positions are held shifted left by 16, so >> 16 gives the coordinates that jump
        // takes. The offset of 8 puts the plane just beside unit 0.
        jump(level.unitX[0] >> 16, (level.unitY[0] >> 16) + 8);
        waitFor(() -> level.energy < 206);
        int hits = Bonus.damages[0] + Bonus.damages[1] + Bonus.damages[2] + Bonus.damages[3];
        // Energy starts at 206, and each hit takes 14 and adds one to a system's damage. At energy
        // 178, for example, two hits must be counted.
        assertEquals((206 - level.energy) / 14, hits);
        // Forcing system 2's damage to 4 must show on the cockpit's indicator 2 and leave all five
        // HUD elements hidden.
        Bonus.damages[2] = 4;
        waitFor(() -> GameScreen.player.frameIndex[2] == 2 && GameScreen.player.ledPhase[2] == 2);
        assertArrayEquals(new int[5], GameScreen.hud.elementVisible);
    }

    @Test
    public void fireDestroysTheUnitAheadAndScores() throws Exception {
        flight(0);
        Level level = GameScreen.level;
        // A start angle of 0 fixes the heading after the respawn, so that unit 1, 24 units away,
        // lies in the line of fire.
        GameScreen.level.startAngle = 0;
        jump(level.unitX[1] >> 16, (level.unitY[1] >> 16) + 24);
        press(-5);
        waitFor(() -> !level.unitAlive[1]);
        // The kill counts as one tank and is worth 10 points.
        assertEquals(1, GameState.tanksKilled);
        assertEquals(10, PlayerController.score);
    }

    @Test
    public void aLostLifeReturnsToTheStartWithCheckpointsKeptUntilGameOver() throws Exception {
        GameScreen game = singleMissionBriefing();
        // The two presses leave the briefing and then the map, which starts the flight.
        press(-5, -5);
        waitFor(() -> screen() == 20);
        Level level = GameScreen.level;
        jump(level.xs[0], level.ys[0]);
        waitFor(() -> Level.stage == 1);
        // Moving the start position before zeroing the energy shows that the respawn uses the
        // start position, while the checkpoint already passed stays counted.
        level.startX = level.xs[2] - 200;
        level.startY = level.ys[2] + 200;
        level.energy = 0;
        // State 8 follows a lost life while lives remain; here one is left.
        waitFor(() -> screen() == 200 && Mission.state == 8);
        assertEquals(1, game.missionScreen.lives);
        Thread.sleep(350);
        press(-5);
        waitFor(() -> screen() == 20);
        assertEquals(206, level.energy);
        assertEquals(65536, GameScreen.player.fuel, 1000);
        assertEquals(level.startX, GameScreen.player.x, 10);
        assertEquals(1, Level.stage);
        // With no spare life, running out of fuel must end in state 4, the same state reached
        // after the last life in the game-over test below.
        GameScreen.player.fuel = 0;
        waitFor(() -> screen() == 200 && Mission.state == 4);
    }

    @Test
    public void theSecondaryTargetNeedsFiftyToEightyPercentByDifficulty() throws Exception {
        for (int difficulty = 1; difficulty <= 2; difficulty++) {
            GameScreen game = briefing(difficulty);
            GameState.helicoptersKilled = GameState.tanksKilled = 1;
            GameState.boatsKilled = 0;
            Bonus.damages[3] = 2;
            // This leaves 30 seconds used of the time limit: the clock text reads 0:30, and the
            // time bonus is the limit minus 30.
            Level.timeMillis = GameScreen.level.timeLimits[difficulty] * 1000 - 30000;
            game.missionScreen.showResult();
            Mission m = game.missionScreen;
            assertEquals(difficulty == 1, m.secondaryDone);
            int time = GameScreen.level.timeLimits[difficulty] - 30;
            assertEquals(time, m.timeBonus);
            // The multiplier is (10 * (difficulty + 1) >> 1) / 10: difficulty 1 gives 10 / 10, so
            // the score is unchanged, and difficulty 2 gives 15 / 10, so it rises by half. The
            // extra 100 applies only when the secondary target was met.
            assertEquals((20 + time + (difficulty == 1 ? 100 : 0) - 20) * (10 * (difficulty + 1) >> 1) / 10, m.missionScore);
            assertEquals("0:30", m.timeText);
            assertEquals(m.missionScore, game.dataStore.scores[0][0]);
            // Clearing afterwards lets the second pass's score also land in scores[0][0].
            game.dataStore.clearScores();
        }
    }

    @Test
    public void aWonCampaignMissionOffersNextMissionAndSaving() throws Exception {
        GameScreen game = flight(1);
        passAll();
        int score = game.missionScreen.missionScore;
        press(-6);
        waitFor(() -> screen() == 10);
        assertEquals("Next Mission", current());
        // Moves down to the save row, picks it, moves down one slot and saves. The record written
        // is Misja2, and it shows as "Mission 2" in the second slot name.
        press(-2, -5, -2, -5);
        assertEquals("Mission 2", game.missionScreen.slotNames()[1]);
        assertEquals(1, ErrorLog.readRecord("Misja2")[1]);
        press(-1, -5);
        waitFor(() -> screen() == 200 && GameScreen.level.mission == 1);
        // Starting the next mission also autosaves to Misja0: difficulty 1, mission 1, lives 7 and
        // the score carried over.
        byte[] autosave = ErrorLog.readRecord("Misja0");
        assertEquals(1, autosave[0]);
        assertEquals(1, autosave[1]);
        assertEquals(7, autosave[2]);
        assertEquals(score, Bytes.toInt(autosave[3], autosave[4]));
        assertEquals(score, game.missionScreen.campaignScore);
    }

    @Test
    public void afterGameOverTheCampaignMenuLocksNextMissionAndSaving() throws Exception {
        GameScreen game = flight(0);
        game.missionScreen.lives = 1;
        GameScreen.level.energy = 0;
        waitFor(() -> screen() == 200 && Mission.state == 4);
        Thread.sleep(350);
        press(-5);
        waitFor(() -> screen() == 10);
        assertEquals("Restart Mission", current());
        // After game over, menu items 51 and 52 must read -1 for colorMode, which is how the test
        // checks that they are locked.
        assertEquals(-1, game.menu.items[51].colorMode);
        assertEquals(-1, game.menu.items[52].colorMode);
    }

    @Test
    public void continueAndLoadStartTheSavedMission() throws Exception {
        GameScreen game = mainMenu();
        // All four records are emptied first, so only the two written below hold saves.
        for (int i = 0; i < 4; i++)
            ErrorLog.writeRecord("Misja" + i, new byte[0], 0);
        saveRecord(0, 2, 4, 3, 300);
        saveRecord(2, 1, 6, 5, 400);
        // The flag makes Continue selectable, which loads record Misja0.
        game.campaignSaved = 1;
        press(-5);
        assertEquals("Continue", current());
        press(-5);
        waitFor(() -> screen() == 200 && GameScreen.level != null && GameScreen.level.mission == 4);
        assertEquals(2, GameScreen.level.difficulty);
        assertEquals(3, game.missionScreen.lives);
        assertEquals(300, game.missionScreen.campaignScore);
        mainMenu();
        // Campaign, then up to Load Campaign, then open its list. The saved mission index 4 is
        // named with one added.
        press(-5, -1, -5);
        assertEquals("Mission 5 (Autosave)", current());
        press(-2, -5);
        waitFor(() -> screen() == 200 && GameScreen.level != null && GameScreen.level.mission == 6);
        assertEquals(5, game.missionScreen.lives);
        assertEquals(400, game.missionScreen.campaignScore);
    }

    @Test
    public void theLastCampaignMissionCongratulatesWithTheCampaignRank() throws Exception {
        GameScreen game = mainMenu();
        // The scores are cleared so that this campaign's total is the best one.
        game.dataStore.clearScores();
        // Mission index 11 is the last one of the campaign.
        saveRecord(0, 2, 11, 4, 1000);
        game.campaignSaved = 1;
        press(-5, -5);
        waitFor(() -> screen() == 200 && GameScreen.level != null && GameScreen.level.mission == 11);
        Thread.sleep(350);
        press(-5, -5);
        waitFor(() -> screen() == 20);
        passAll();
        int total = 1000 + game.missionScreen.missionScore;
        // Campaign totals are stored at row 12 + difficulty, here 14 for difficulty 2, which the
        // text names hard.
        assertEquals(total, game.dataStore.scores[12 + 2][0]);
        press(-6);
        waitFor(() -> Mission.state == 11);
        String text = String.join(" ", game.missionScreen.wrappedLines).replaceAll(" +", " ");
        assertTrue(text, text.contains("completed the campaign with " + total + " points"));
        assertTrue(text, text.contains("This is the best result! (Level: hard)"));
    }
}
