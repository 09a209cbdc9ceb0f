/*
 * Runs in name order on one game whose map is kept in map, so cash and the week carry from test to
 * test. The new game's 2000 drops to 1900 after the promotion fee of 100, stays there while the
 * rent prompts go unpaid, and drops to 1700 once venue 0's rent of 200 is paid. closeUnpaidBilling
 * is shared with other test classes that reach billing.
 */
package app.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One player's week on the map: moving, a venue out of reach, a promotion, the rent prompt and
 * its recharge, then casting.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapVenueTest extends EmulatorTest {

    static MapScene map;

    @Test
    public void a_theArrowKeysMoveThePointAndATapPutsItOnAVenue() {
        map = newGameToMap();
        int x = map.pointX;
        int y = map.pointY;
        hold(key(Canvas.RIGHT), 3);
        assertTrue(map.pointX > x);
        hold(key(Canvas.DOWN), 3);
        assertTrue(map.pointY > y);
        int[] venue = GameData.venueData[2];
        tap(venue[0] + 1, venue[1] + 1);
        // A tap anywhere on the venue centres the point horizontally on it; the footer is checked
        // a frame later.
        assertEquals(venue[0] + venue[2] / 2, map.pointX);
        nextFrame();
        assertEquals("the footer names the venue under the point", 2, game.venueIndex);
    }

    @Test
    public void b_aVenueAboveThePlayersPopularityOnlySaysSo() {
        confirmVenue(4);
        assertTrue(game.message.startsWith("您目前的人气值还不够"));
        assertFalse(map.showingPromo);
        // The left soft key here only closes the message; the pause menu stays shut.
        press(LEFT_SOFT);
        assertFalse(game.showMessage);
        assertFalse(game.pendingPause);
    }

    @Test
    public void c_aPromotionCostsTheFeeAndUsesUpAWeek() {
        confirmVenue(1);
        assertTrue(map.showingPromo);
        fire();
        assertTrue(map.promoting);
        fire();
        assertTrue(game.message.contains("100"));
        fire();
        assertEquals(1900, game.profile.savedCash);
        waitFor("the promotion's result", () -> map.resultPending);
        // The tally grows by the weather's gain only when the outcome is 1.
        int gain = map.outcome == 1 ? GameData.attentionGains[map.weather] : 0;
        assertEquals(gain, game.profile.stats[1][1]);
        fire();
        assertFalse(map.promoting);
        // Venue 1 has no promotion left afterwards, which its later visit relies on, and the
        // promotion used up the week.
        assertEquals(0, game.profile.stats[1][0]);
        assertEquals(2, game.profile.day);
    }

    @Test
    public void d_performInsteadOfPromotingAsksForTheRent() {
        confirmVenue(2);
        press(key(Canvas.RIGHT));
        // Right moves from promoting to performing, choice 1.
        assertEquals(1, map.promoChoice);
        fire();
        assertTrue(game.showMessage);
        assertEquals(1, map.payStage);
        press(LEFT_SOFT);
        closeUnpaidBilling();
    }

    @Test
    public void e_aVenueWithNoPromotionsLeftAsksForTheRentAndTheRechargeKeyCreditsNothing() {
        confirmVenue(1);
        assertEquals(1, map.payStage);
        // Venue 1's rent is 400, shown in the prompt.
        assertTrue(game.message.contains("400"));
        press(LEFT_SOFT);
        closeUnpaidBilling();
        assertEquals(1900, game.profile.savedCash);
    }

    @Test
    public void f_tooLittleMoneyForTheRentOpensTheBilling() {
        // 100 is below venue 0's rent, so confirming goes straight to billing.
        game.profile.savedCash = 100;
        confirmVenue(0);
        fire();
        closeUnpaidBilling();
        assertEquals(100, game.profile.savedCash);
        assertEquals(4, game.screenId);
    }

    @Test
    public void g_enoughMoneyPaysTheRentAndOpensCasting() {
        game.profile.savedCash = 1900;
        confirmVenue(0);
        fire();
        waitForScreen(6);
        assertEquals(1700, game.profile.savedCash);
    }

    /**
     * The billing stand-in says that nothing was paid; any key hands back to the game.
     */
    static void closeUnpaidBilling() {
        Display display = Display.getDisplay(midlet);
        waitFor("the billing screen", () -> display.getCurrent() == midlet.loader);
        // State 2 is the unpaid answer.
        assertEquals(2, midlet.loader.state);
        // The player reads the answer while the game's loop waits.
        sleep(1000);
        midlet.loader.keyPressed(key(Canvas.FIRE));
        // Waits until the game canvas is shown again and resumed, then one frame so the message is
        // gone.
        waitFor("the game", () -> display.getCurrent() == game && !midlet.paused);
        nextFrame();
        assertFalse(game.showMessage);
    }
}
