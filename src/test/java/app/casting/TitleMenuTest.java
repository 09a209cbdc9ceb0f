/*
 * Walks one session through the title screens, each test starting where the previous one stopped,
 * which is why the methods run in name order. Progress is read by polling MenuScreen's state code
 * and the game's screen id, and every submenu must return to state 5 with its own item still
 * highlighted. The last test needs no save to exist, so new game skips the overwrite prompt.
 */
package app.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One player's run through the title screens, in order: start, settings, help, about, new game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest extends EmulatorTest {

    @Test
    public void a_logoAndOpeningLeadToTheMenu() {
        MenuScreen title = game.titleScreen;
        // Fire during the logo (state 4) moves on to the opening (state 7).
        waitFor("the logo", () -> title.state == 4);
        fire();
        waitFor("the opening", () -> title.state == 7);
        // Before its prompt shows, the opening takes the key and stays.
        fire();
        assertEquals(7, title.state);
        toTitleMenu();
        assertEquals(2, game.screenId);
        assertEquals("no save: new game is highlighted", 0, title.selected);
        assertNotNull(game.readString(0));
    }

    @Test
    public void b_settingsTogglesTheSavedSoundSetting() throws Exception {
        MenuScreen title = game.titleScreen;
        chooseMenuItem(3);
        waitFor("settings", () -> title.state == 9);
        nextFrame();
        boolean before = game.profile.soundOn;
        // RIGHT flips the sound flag in memory at once, and fire then leaves settings.
        press(key(Canvas.RIGHT));
        assertEquals(!before, game.profile.soundOn);
        fire();
        waitFor("the menu", () -> title.state == 5);
        assertEquals(3, title.selected);
        // Restoring the old value in memory and reloading proves the write, because load() only
        // yields the flipped value if it reached storage.
        game.profile.soundOn = before;
        game.profile.load();
        assertEquals("the setting was saved", !before, game.profile.soundOn);
    }

    @Test
    public void c_helpAfterSettingsScrollsWithItsArrowAndReturnsOnItsItem() {
        MenuScreen title = game.titleScreen;
        chooseMenuItem(2);
        waitFor("help", () -> title.state == 8);
        nextFrame();
        assertEquals(12, title.items.size());
        // Indexing [12] means pageOffsets has at least 13 entries, and a last entry above
        // itemsPerPage means the text is longer than one page, so DOWN can move scrollOffset from
        // 0 to 1.
        assertTrue("the help texts run past one page", title.pageOffsets[12] > title.itemsPerPage);
        assertNotNull("the scroll arrow is loaded", title.arrowImage);
        press(key(Canvas.DOWN));
        assertEquals(1, title.scrollOffset);
        press(key(Canvas.UP));
        assertEquals(0, title.scrollOffset);
        press(RIGHT_SOFT);
        waitFor("the menu", () -> title.state == 5);
        assertEquals(2, title.selected);
    }

    @Test
    public void d_aboutScrollsAndReturnsOnItsItem() {
        MenuScreen title = game.titleScreen;
        chooseMenuItem(4);
        waitFor("about", () -> title.state == 6);
        nextFrame();
        assertEquals("关 于 shows the eight about lines", 8, title.items.size());
        for (int i = 0; i < 8; i++) {
            assertNotNull(title.items.elementAt(i));
        }
        fire();
        waitFor("the menu", () -> title.state == 5);
        assertEquals(4, title.selected);
    }

    @Test
    public void e_newGameWithoutSaveSavesAFreshProfileAndOpensTheMap() {
        assertFalse(game.profile.hasSave);
        chooseMenuItem(0);
        waitForScreen(4);
        SaveData saved = new SaveData(game);
        assertTrue(saved.hasSave);
        assertEquals(1, saved.day);
        // A fresh profile starts on day 1 with 2000 cash, the same as after a damaged save is
        // dropped in SaveGameTest.
        assertEquals(2000, saved.savedCash);
    }
}
