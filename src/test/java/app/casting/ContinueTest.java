/*
 * Saves a profile with set values and changes them in memory only. It then picks continue, item 1,
 * on the title menu and checks that the map opens with the saved day, cash and intro flag.
 */
package app.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ContinueTest extends EmulatorTest {

    @Test
    public void continueLoadsTheSavedProfile() {
        toTitleMenu();
        game.profile.hasSave = true;
        game.profile.day = 7;
        game.profile.savedCash = 345;
        game.profile.showIntro = false;
        game.profile.save();
        // What was not saved is lost, as when the emulator is restarted.
        game.profile.day = 99;
        game.profile.savedCash = 0;
        chooseMenuItem(1);
        waitForScreen(4);
        assertEquals(7, game.profile.day);
        assertEquals(345, game.profile.savedCash);
        assertFalse(game.profile.showIntro);
    }
}
