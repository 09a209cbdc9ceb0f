/*
 * Picks title menu item 5 and waits up to ten seconds for the loop thread to end, then expects
 * running to be false and the emulator's current MIDlet to have changed.
 */
package app.casting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends EmulatorTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toTitleMenu();
        Thread loop = game.gameThread;
        chooseMenuItem(5);
        loop.join(10000);
        assertFalse(loop.isAlive());
        assertFalse(game.running);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
