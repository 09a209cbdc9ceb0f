/*
 * Checks the map's opening dialogue in name order on one running game. A new game shows text 0,
 * which runs over several pages and has the player's name filled in, then text 1; it then slides
 * the point in and saves that the intro was seen. A continued game starts at text 1, and
 * DrawUtil.replaceAll returns within the timeout in two edge cases.
 */
package app.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapOpeningTest extends EmulatorTest {

    @Test
    public void a_aNewGameOpensOnText0ThenText1ThenThePointSlidesInAndIsSaved() {
        toTitleMenu();
        chooseMenuItem(0);
        waitForScreen(4);
        MapScene map = game.mapScene;
        waitFor("the dialogue", () -> map.lines != null);
        assertTrue("the player's name is filled in", map.text.startsWith(game.profile.playerName));
        List<Integer> texts = new ArrayList<Integer>();
        boolean paged = false;
        while (!map.eventActive) {
            waitFor("a page typed out", () -> map.typingDone);
            // A text can span pages that are confirmed one by one, so an index is recorded only
            // when it differs from the last one recorded.
            if (texts.isEmpty() || texts.get(texts.size() - 1) != map.targetIndex) {
                texts.add(map.targetIndex);
            }
            paged |= map.firstLine > 0;
            fire();
        }
        assertEquals(Arrays.asList(0, 1), texts);
        assertTrue("text 0 runs over more than one page", paged);
        waitFor("the point", () -> !map.pointMoving);
        assertTrue(map.pointX < GameData.screenWidth);
        assertFalse(new SaveData(game).showIntro);
    }

    @Test
    public void b_laterVisitsOpenOnText1() {
        press(LEFT_SOFT);
        assertTrue(game.pendingPause);
        press(key(javax.microedition.lcdui.Canvas.UP));
        // The pause menu's cursor starts at 0, so up wraps to 2, its last item, which returns to
        // the title.
        assertEquals("up from continue wraps to exit", 2, game.cursorIndex);
        fire();
        waitForScreen(2);
        assertFalse(game.pendingPause);
        waitForTitleMenu();
        chooseMenuItem(1);
        waitForScreen(4);
        MapScene map = game.mapScene;
        waitFor("the dialogue", () -> map.lines != null);
        assertEquals(1, map.targetIndex);
    }

    @Test(timeout = 5000)
    public void c_replacingEndsWhenTheNewTextHoldsTheOldOrTheOldIsEmpty() {
        assertEquals("%char%言，欢迎", DrawUtil.replaceAll("%char%，欢迎", "%char%", "%char%言"));
        assertEquals("季言", DrawUtil.replaceAll("季言", "", "x"));
    }
}
