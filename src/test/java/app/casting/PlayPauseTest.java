/*
 * Hides the game behind another screen during a piece. Unlike the map, the piece comes back paused
 * and stops typing until continue is chosen, then goes on row by row; the pause menu's exit leads
 * to the title.
 */
package app.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PlayPauseTest extends EmulatorTest {

    @Test
    public void hidingTheGameDuringThePiecePausesItUntilContinue() {
        PlayScreen play = PlayTest.toPerformance(0);
        waitFor("the line typed out", () -> play.typingDone);
        fire();
        waitFor("the second row", () -> play.row == 1);
        Form call = new Form("call");
        Display.getDisplay(midlet).setCurrent(call);
        waitFor("the call", () -> Display.getDisplay(midlet).getCurrent() == call && midlet.paused);
        midlet.pauseApp();
        midlet.startApp();
        waitFor("the game", () -> !midlet.paused);
        assertTrue(game.pendingPause);
        // typed grows only while no pause is pending, so it stays put across a frame.
        int typed = play.typed;
        nextFrame();
        assertEquals("the piece stops", typed, play.typed);
        fire();
        assertFalse(game.pendingPause);
        waitFor("the line typed out", () -> play.typingDone);
        fire();
        waitFor("the third row", () -> play.row == 2);

        press(LEFT_SOFT);
        assertTrue(game.pendingPause);
        // Up from continue wraps to exit, item 2.
        press(key(Canvas.UP));
        fire();
        waitForScreen(2);
        assertFalse(game.pendingPause);
    }
}
