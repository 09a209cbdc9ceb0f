/*
 * Plays piece 0 with partner 0 at venue 0 from start to end, following each row's next index. It
 * checks the reward, reputation and week that ending the piece pays out, then the next week's map
 * dialogue; other test classes use the helpers here.
 */
package app.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.tables.TransitionTables;

public class PlayTest extends EmulatorTest {

    @Test
    public void aPaidPartnerPerformsThePieceAndTheVenuePaysForTheWeek() {
        PlayScreen play = toPerformance(5);
        int cash = game.profile.savedCash;
        int reputation = game.profile.reputation;
        int[][] rows = TransitionTables.transitions[0];
        int next = 0;
        while (!play.ended) {
            assertEquals(next, play.row);
            waitFor("the line typed out", () -> play.typingDone);
            // Each line of this piece fits on one wrapped line, so a single confirm moves to the
            // next row rather than to a further page.
            assertEquals(game.readString(rows[next][1]), play.lines.elementAt(0));
            next = rows[next][4];
            fire();
            int expected = next;
            // The confirm either starts the next row or, when that row has type 5, ends the piece.
            waitFor("the next row", () -> play.ended || play.row == expected);
            nextFrame();
        }
        assertEquals("the piece ends on its row of type 5", 5, rows[next][2]);
        assertTrue(game.showMessage);
        assertEquals(cash + GameData.rewards[0], game.profile.savedCash);
        assertEquals(reputation + 5, game.profile.reputation);
        assertEquals(2, game.profile.day);
        fire();
        waitForScreen(4);
        MapScene map = game.mapScene;
        waitFor("the dialogue", () -> map.lines != null);
        assertEquals("the next week's dialogue", 1, map.targetIndex);
    }

    /**
     * New game, venue 0, the first partner, the help, and the piece starts; the venue's audience
     * tally is set as promotions would have raised it.
     */
    static PlayScreen toPerformance(int audience) {
        CastingTest.toCasting();
        // endPiece adds this tally to reputation, so it sets how much reputation the piece earns.
        game.profile.stats[0][1] = audience;
        // The first confirm opens partner 0's detail view, the second pays for the partner.
        fire();
        fire();
        waitForScreen(7);
        assertTrue("the help is shown", game.showMessage);
        fire();
        waitForScreen(3);
        return game.playScreen;
    }

    static void playToTheEnd(PlayScreen play) {
        while (!play.ended) {
            waitFor("the line typed out", () -> play.typingDone || play.ended);
            if (!play.ended) {
                fire();
            }
        }
    }
}
