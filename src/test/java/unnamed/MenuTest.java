/*
 * Walks the menus in the emulated game with key presses and reads the row under the cursor through
 * Phone.current. It covers skipping rows that cannot be picked, wrapping, settings and the options
 * record, high scores and clearing them, scrolling text pages, campaign and mission pickers, Back,
 * and Exit. Key codes: -1 up, -2 down, -3 left, -4 right, -5 select, -7 back. Each test sets the
 * statics or records it depends on, such as campaignSaved or the save records, before asserting.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {
    @Test
    public void startShowsMainMenuAndCursorSkipsRowsThatCannotBeSelected() throws Exception {
        GameScreen game = mainMenu();
        game.campaignSaved = 0;
        assertEquals("Campaign", current());
        press(-2, -2);
        assertEquals("High Scores", current());
        // Three steps up from High Scores pass the first row and wrap to Exit, the last.
        press(-1, -1, -1);
        assertEquals("Exit", current());
        press(-2, -5);
        // Continue cannot be selected while no campaign is saved: Up from New Campaign wraps past it.
        assertEquals("New Campaign", current());
        press(-1);
        assertEquals("Load Campaign", current());
    }

    @Test
    public void settingsChangeWithKeysAndAreKeptInTheOptionsRecord() throws Exception {
        GameScreen game = mainMenu();
        press(-2, -2, -2, -5);
        int sound = GameScreen.sfxEnabled;
        // Right toggles sound, and the label shows the new value.
        press(-4);
        assertEquals(1 - sound, GameScreen.sfxEnabled);
        assertEquals("Sound: " + (sound == 1 ? "off" : "on"), current());
        press(-2);
        int volume = GameScreen.musicVolume;
        press(-3);
        // Left lowers the music volume, wrapping within 0..5: from 0 it goes to 5.
        assertEquals((volume + 5) % 6, GameScreen.musicVolume);
        press(-5);
        // Select raises the volume by one, undoing the step before.
        assertEquals(volume, GameScreen.musicVolume);
        press(-3);
        // After saving, both values are overwritten and then loaded back, which proves they come
        // from the options record.
        game.saveOptions();
        GameScreen.sfxEnabled = sound;
        GameScreen.musicVolume = 9;
        game.loadOptions();
        assertEquals(1 - sound, GameScreen.sfxEnabled);
        assertEquals((volume + 5) % 6, GameScreen.musicVolume);
    }

    @Test
    public void highScoresRankTheBestThreeAndSurviveReloading() throws Exception {
        GameScreen game = mainMenu();
        game.dataStore.clearScores();
        assertEquals(1, game.dataStore.addScore(false, 2, 100));
        assertEquals(2, game.dataStore.addScore(false, 2, 50));
        assertEquals(1, game.dataStore.addScore(false, 2, 200));
        // addScore returns the new rank from 1 to 3, or 0 when the score misses the top three: 10
        // is below 200, 100 and 50.
        assertEquals(0, game.dataStore.addScore(false, 2, 10));
        assertEquals(1, game.dataStore.addScore(true, 3, 70));
        // A fresh DataStore has to read the scores back from storage.
        game.dataStore = new DataStore();
        DataStore.mode = 0;
        DataStore.mission = 2;
        assertEquals("1. 200\n2. 100\n3. 50", game.dataStore.getBestScores());
        // High Scores: switch to Campaign, then pick expert.
        press(-2, -2, -5, -4);
        assertEquals(1, DataStore.mode);
        // Down to the difficulty row, then left wraps from easy to expert.
        press(-2, -3);
        assertEquals("Difficulty: expert", current());
        // Item 27 lists the best three campaign scores, padded with zeros.
        assertEquals("1. 70\n2. 0\n3. 0", game.menu.items[27].text);
        DataStore.mode = 0;
    }

    @Test
    public void clearHighScoresAsksAndNoKeepsYesClears() throws Exception {
        GameScreen game = mainMenu();
        game.dataStore.addScore(false, 0, 500);
        // Enters Settings, goes down to Clear High Scores and picks it. The question opens with
        // the cursor on No.
        press(-2, -2, -2, -5, -2, -2, -5);
        assertEquals("No", current());
        press(-5);
        assertEquals("Clear High Scores", current());
        assertEquals(500, game.dataStore.scores[0][0]);
        press(-5, -2, -5);
        assertEquals(0, game.dataStore.scores[0][0]);
        // A fresh DataStore shows that the clearing reached storage.
        assertEquals(0, new DataStore().scores[0][0]);
    }

    @Test
    public void instructionsAndAboutScrollLineByLineAndBackReturns() throws Exception {
        GameScreen game = mainMenu();
        // Opens a text page. itemRow is the first line shown, so 0 means the top.
        press(-2, -2, -2, -2, -5, -5);
        assertEquals(0, game.menu.itemRow);
        press(-2, -2);
        int row = game.menu.itemRow;
        assertTrue(row > 0);
        press(-1);
        assertTrue(game.menu.itemRow < row);
        press(-1, -1, -1, -1);
        // Scrolling up stops at row 0.
        assertEquals(0, game.menu.itemRow);
        press(-7);
        assertEquals("Missions", current());
        press(-2, -5, -2);
        assertTrue(game.menu.itemRow > 0);
        // Backs out twice and opens the next text page, which starts at its top again.
        press(-7, -7, -2, -5);
        assertEquals(0, game.menu.itemRow);
        press(-2);
        assertTrue(game.menu.itemRow > 0);
        // A text ending in a newline keeps its last character; a newline alone wraps to one row.
        assertEquals("Exit", TextItem.wrapText("Exit\n", 116, Fonts.activeFont)[0]);
        assertEquals(1, TextItem.wrapText("\n", 116, Fonts.activeFont).length);
    }

    @Test
    public void campaignMenuCyclesDifficultyAndListsNoSaves() throws Exception {
        GameScreen game = mainMenu();
        for (int i = 0; i < 4; i++)
            RecordStore.openRecordStore("Misja" + i, true).closeRecordStore();
        for (int i = 0; i < 4; i++)
            RecordStore.deleteRecordStore("Misja" + i);
        game.campaignSaved = 0;
        game.difficulty = 0;
        press(-5, -2);
        assertEquals("Difficulty: easy", current());
        // Select steps the difficulty from 0 to 1, and right steps it to 3; one more right wraps
        // it to 0.
        press(-5, -4, -4);
        assertEquals(3, game.difficulty);
        assertEquals("Difficulty: expert", current());
        press(-4);
        assertEquals(0, game.difficulty);
        // Item 13 shows colorMode -1 while no campaign is saved.
        assertEquals(-1, game.menu.items[13].colorMode);
        press(-2, -5);
        assertEquals("There are no saved campaigns", current());
    }

    @Test
    public void singleMissionCyclesThroughTheTwelveMissions() throws Exception {
        GameScreen game = mainMenu();
        game.selectedMission = 0;
        press(-2, -5, -2);
        assertEquals("Mission: 'Operation Overlord'", current());
        press(-4);
        assertEquals(1, game.selectedMission);
        assertEquals("Mission: 'Secret Weapon'", current());
        // Left goes from mission 1 to 0 and then wraps to 11, the twelfth mission.
        press(-3, -3);
        assertEquals(11, game.selectedMission);
        press(-7, -7);
    }

    @Test
    public void backReturnsToTheRowItCameFromAndFromTheRootShowsTheLogo() throws Exception {
        GameScreen game = mainMenu();
        // Back from inside Settings returns the cursor to the Settings row.
        press(-2, -2, -2, -5, -7);
        assertEquals("Settings", current());
        // Nulling each image and waiting for it again shows that Back at the root shows the logo
        // and that the menu image is set again afterwards.
        game.logoImage = null;
        press(-7);
        waitFor(() -> game.logoImage != null);
        game.menuImage = null;
        waitFor(() -> game.menuImage != null);
        assertEquals("Settings", current());
    }

    @Test
    public void exitClosesTheGameAndKeepsTheOptions() throws Exception {
        GameScreen game = mainMenu();
        GameScreen.musicVolume = 3;
        // Up from Campaign wraps to Exit.
        press(-1, -5);
        waitFor(() -> game.gameThread == null);
        Thread.sleep(1000);
        assertEquals(30, GameScreen.state);
        // Byte 2 of the options record holds the music volume.
        assertEquals(3, ErrorLog.readRecord("rmsOpcje")[2]);
    }
}
