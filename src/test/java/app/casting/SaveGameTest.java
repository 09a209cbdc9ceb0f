/*
 * Drives the title menu's new-game item against stored saves, checking each result by rebuilding
 * SaveData from storage. The tests run in name order and share progress: b presses fire without
 * choosing an item, so it relies on a leaving the title menu with a stored save, and c starts from
 * the map that b's new game opens.
 */
package app.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game over an existing save: the prompt's no keeps the save, its yes clears and saves it.
 * After a damaged save is dropped, a new game is saved again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveGameTest extends EmulatorTest {

    @Test
    public void a_newGameOverASaveAsksAndNoKeepsTheSave() {
        toTitleMenu();
        game.profile.hasSave = true;
        game.profile.day = 9;
        game.profile.save();
        chooseMenuItem(0);
        waitFor("the prompt", () -> game.showMessage);
        assertEquals("是", game.rightSoftLabel);
        assertEquals("否", game.leftSoftLabel);
        // The left soft key dismisses the prompt, leaving the stored day of 9 in place and the
        // game on screen 2.
        press(LEFT_SOFT);
        assertTrue(!game.showMessage);
        assertEquals(2, game.screenId);
        assertEquals(9, new SaveData(game).day);
    }

    @Test
    public void b_yesClearsTheSaveAndStartsTheGame() {
        game.profile.level = 300;
        game.profile.save();
        fire();
        waitFor("the prompt", () -> game.showMessage);
        press(RIGHT_SOFT);
        waitForScreen(4);
        SaveData saved = new SaveData(game);
        assertEquals(1, saved.day);
        assertTrue(saved.hasSave);
        // A save-less new game gets 2000 cash, as c shows; the extra 300 here matches the level of
        // 300 saved just before the prompt.
        assertEquals("the recharged money is kept", 2300, saved.savedCash);
    }

    @Test
    public void c_aShortSaveRecordIsDeletedAndANewGameIsSavedAgain() throws Exception {
        readDialogue(game.mapScene);
        press(LEFT_SOFT);
        press(key(Canvas.UP));
        fire();
        waitForScreen(2);
        waitForTitleMenu();
        RecordStore store = RecordStore.openRecordStore("MET_NURT_RMS3", true);
        // A three-byte record replaces the save so that loading it fails, and the next assertions
        // check that reading it gives a zeroed profile and removes the record store.
        store.setRecord(1, new byte[] {1, 0, 1}, 0, 3);
        store.closeRecordStore();
        game.profile = new SaveData(game);
        assertEquals(0, game.profile.day);
        assertEquals(0, game.profile.savedCash);
        String[] stores = RecordStore.listRecordStores();
        assertTrue(stores == null || !java.util.Arrays.asList(stores).contains("MET_NURT_RMS3"));
        chooseMenuItem(0);
        waitForScreen(4);
        SaveData saved = new SaveData(game);
        assertEquals(1, saved.day);
        assertEquals(2000, saved.savedCash);
    }
}
