/*
 * Exercises the map's pause menu in name order. Continue closes it, and the map stays still while
 * it is open; the sound item flips the profile's sound setting. A MIDlet pause caused by another
 * screen clears held keys without opening the pause menu.
 */
package app.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapPauseTest extends EmulatorTest {

    @Test
    public void a_continueClosesThePauseMenu() {
        MapScene map = newGameToMap();
        press(LEFT_SOFT);
        assertTrue(game.pendingPause);
        int x = map.pointX;
        // The left arrow is read each frame without being taken, so hold() drives it rather than
        // press().
        hold(key(Canvas.LEFT), 3);
        assertEquals("the map is paused", x, map.pointX);
        fire();
        assertFalse(game.pendingPause);
    }

    @Test
    public void b_theSoundSettingTogglesAndIsKeptInTheProfile() {
        MapScene map = game.mapScene;
        press(LEFT_SOFT);
        // Down moves the cursor from continue to the sound item, 1.
        press(key(Canvas.DOWN));
        fire();
        assertTrue(map.soundMenuOpen);
        boolean before = game.profile.soundOn;
        press(key(Canvas.RIGHT));
        assertEquals(!before, game.profile.soundOn);
        fire();
        assertFalse(map.soundMenuOpen);
        press(LEFT_SOFT);
        assertFalse(game.pendingPause);
    }

    @Test
    public void c_pausingTheMidletClearsHeldKeysAndTheLoopGoesOn() {
        // The key is pressed and never released, so a keyState of 0 afterwards comes from the
        // pause.
        game.keyPressed(key(Canvas.LEFT));
        // As on a phone, another screen (a call) comes up, the MIDlet is paused, then resumed.
        Form call = new Form("call");
        Display.getDisplay(midlet).setCurrent(call);
        waitFor("the call", () -> Display.getDisplay(midlet).getCurrent() == call && midlet.paused);
        midlet.pauseApp();
        assertEquals(0, game.keyState);
        assertTrue(midlet.paused);
        midlet.startApp();
        assertFalse(midlet.paused);
        nextFrame();
        assertEquals(4, game.screenId);
        assertFalse("the map does not pause on its own", game.pendingPause);
    }
}
