package app.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game on MicroEmulator's headless device, once for each test class (each runs in a JVM
 * of its own), and plays it with keys and taps on the canvas while its own frame loop runs.
 */
public abstract class EmulatorTest {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static nurturanceMID midlet;
    static GameCanvas game;

    @BeforeClass
    public static void startEmulator() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "app.casting.nurturanceMID"});
        midlet = (nurturanceMID) MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
    }

    static int key(int gameAction) {
        return game.getKeyCode(gameAction);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (frame " + game.frameCount + ", screen " + game.screenId + ", paused " + midlet.paused + ")");
            }
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void nextFrame() {
        long frame = game.frameCount;
        waitFor("a frame", () -> game.frameCount > frame + 1);
    }

    /**
     * Presses the key and holds it until the game has taken it.
     */
    static void press(int keyCode) {
        nextFrame();
        game.keyPressed(keyCode);
        int mask = game.lastKeyCode;
        waitFor("the game to take key " + keyCode, () -> (game.keyState & mask) == 0);
        game.keyReleased(keyCode);
    }

    static void fire() {
        press(key(Canvas.FIRE));
    }

    /**
     * Holds a key that the screen reads without taking it, for the given number of frames.
     */
    static void hold(int keyCode, int frames) {
        game.keyPressed(keyCode);
        for (int i = 0; i < frames; i++) {
            nextFrame();
        }
        game.keyReleased(keyCode);
    }

    static void tap(int x, int y) {
        nextFrame();
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
        waitFor("the tap to be taken", () -> !game.pointerUp);
    }

    static void waitForScreen(int screenId) {
        waitFor("screen " + screenId, () -> game.screenId == screenId && game.transitionState == 0 && game.nextScreenId == 1);
    }

    /**
     * From the start: skips the logo and the opening, then waits for the menu to take keys.
     */
    static MenuScreen toTitleMenu() {
        waitFor("the opening prompt", () -> game.titleScreen != null && game.titleScreen.state == 7 && game.titleScreen.frame == 0);
        fire();
        waitForTitleMenu();
        return game.titleScreen;
    }

    static void waitForTitleMenu() {
        waitFor("the title menu", () -> game.titleScreen.state == 5 && game.titleScreen.frame == 59 && game.transitionState == 0);
    }

    static void chooseMenuItem(int item) {
        for (int i = 0; i < 6 && game.titleScreen.selected != item; i++) {
            press(key(Canvas.DOWN));
        }
        assertEquals(item, game.titleScreen.selected);
        fire();
    }

    /**
     * New game from the title menu with no save, through the map's opening dialogue, until the
     * point has slid in.
     */
    static MapScene newGameToMap() {
        toTitleMenu();
        chooseMenuItem(0);
        waitForScreen(4);
        MapScene map = game.mapScene;
        readDialogue(map);
        waitFor("the point", () -> !map.pointMoving);
        return map;
    }

    /**
     * Confirms each page of the map's dialogue until the map takes input.
     */
    static void readDialogue(MapScene map) {
        while (!map.eventActive) {
            waitFor("a page typed out", () -> map.typingDone || map.eventActive);
            if (!map.eventActive) {
                fire();
            }
        }
    }

    /**
     * Taps the venue: a first tap moves the point onto it, a tap on the venue under the point
     * confirms it.
     */
    static void confirmVenue(int venue) {
        int[] v = GameData.venueData[venue];
        if (game.venueIndex != venue) {
            tap(v[0] + v[2] / 2, v[1] + v[3] / 2);
            assertEquals(venue, game.venueIndex);
        }
        tap(v[0] + v[2] / 2, v[1] + v[3] / 2);
        waitFor("the venue's answer", () -> game.showMessage || game.mapScene.showingPromo);
    }
}
