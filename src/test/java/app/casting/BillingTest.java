/*
 * Opens the billing screen from the title menu twice: an unpaid answer leaves the profile's level
 * and cash as they were, while a paid answer, state 1 followed by finishLoading, adds 2000 to
 * both, and the saved data already holds the new level.
 */
package app.casting;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class BillingTest extends EmulatorTest {

    @Test
    public void onlyAPaidAnswerCreditsTheRecharge() {
        toTitleMenu();
        int level = game.profile.level;
        int cash = game.profile.cash;
        midlet.showLoader(0);
        MapVenueTest.closeUnpaidBilling();
        assertEquals(level, game.profile.level);
        assertEquals(cash, game.profile.cash);

        midlet.showLoader(0);
        waitFor("the billing screen", () -> Display.getDisplay(midlet).getCurrent() == midlet.loader);
        midlet.loader.setState((byte) 1);
        midlet.finishLoading();
        assertEquals(level + 2000, game.profile.level);
        assertEquals(cash + 2000, game.profile.cash);
        assertEquals(level + 2000, new SaveData(game).level);
    }
}
