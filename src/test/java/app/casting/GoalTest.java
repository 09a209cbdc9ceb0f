/*
 * Plays a piece with an audience tally of 50, which brings reputation exactly to the goal. It then
 * checks that the map opens on dialogue text 2 and pages through texts 2, 3 and 4 before returning
 * to the title, screen 2.
 */
package app.casting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GoalTest extends EmulatorTest {

    @Test
    public void reachingThePopularityGoalEndsOnTheGoalDialogueAndTheTitle() {
        PlayScreen play = PlayTest.toPerformance(50);
        PlayTest.playToTheEnd(play);
        assertEquals(game.profile.reputationGoal, game.profile.reputation);
        fire();
        waitForScreen(4);
        MapScene map = game.mapScene;
        waitFor("the dialogue", () -> map.lines != null);
        assertEquals(2, map.targetIndex);
        int[] texts = new int[3];
        for (int i = 0; i < 3; i++) {
            waitFor("a page typed out", () -> map.typingDone);
            texts[i] = map.targetIndex;
            fire();
        }
        assertEquals("[2, 3, 4]", java.util.Arrays.toString(texts));
        waitForScreen(2);
    }
}
