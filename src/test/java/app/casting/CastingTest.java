/*
 * Walks one new game through the partner list of the casting screen, screen 6, with the tests run
 * in name order so each goes on from where the last one left the screen held in cast. Moving and
 * the detail view come first, then the two refusals, too little popularity and too little money,
 * and last a partner that is paid for, which leads on to the help screen, screen 7.
 */
package app.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CastingTest extends EmulatorTest {

    static ActorCastScreen cast;

    @Test
    public void a_thePartnersDropInAndTheDetailViewGoesBack() {
        toCasting();
        press(key(Canvas.DOWN));
        assertEquals(1, cast.selected);
        press(key(Canvas.UP));
        press(key(Canvas.UP));
        assertEquals("up from the first wraps to the last", 2, cast.selected);
        fire();
        assertTrue(cast.confirming);
        press(LEFT_SOFT);
        assertFalse(cast.confirming);
    }

    @Test
    public void b_aPartnerAboveThePlayersPopularityOnlySaysSo() {
        press(key(Canvas.UP));
        assertEquals(1, cast.selected);
        // With reputation 19, partner 1 is refused with reason 1; at 50 in the last test it is
        // accepted.
        game.profile.reputation = 19;
        fire();
        fire();
        assertTrue(game.showMessage);
        assertEquals(1, cast.failReason);
        int money = game.profile.savedCash;
        press(LEFT_SOFT);
        assertFalse(game.showMessage);
        assertFalse(cast.confirming);
        assertEquals(money, game.profile.savedCash);
    }

    @Test
    public void c_tooLittleMoneyOffersTheRechargeWhichCreditsNothing() {
        press(key(Canvas.UP));
        assertEquals(0, cast.selected);
        // 100 is too little for partner 0, so reason 2 comes up and the right soft key opens
        // billing.
        game.profile.savedCash = 100;
        fire();
        fire();
        assertEquals(2, cast.failReason);
        press(RIGHT_SOFT);
        MapVenueTest.closeUnpaidBilling();
        assertEquals(100, game.profile.savedCash);
        assertEquals(6, game.screenId);
    }

    @Test
    public void d_enoughPopularityAndMoneyPayThePartnerAndMoveOn() {
        game.profile.reputation = 50;
        game.profile.savedCash = 1800;
        press(LEFT_SOFT);
        press(key(Canvas.DOWN));
        fire();
        fire();
        waitForScreen(7);
        // Starting from 1800, partner 1 costs 400.
        assertEquals(1400, game.profile.savedCash);
        assertEquals(1, game.partnerIndex);
    }

    static void toCasting() {
        newGameToMap();
        confirmVenue(0);
        fire();
        waitForScreen(6);
        cast = game.castScreen;
        waitFor("the partners", () -> cast.choosing);
    }
}
