package core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * World 2 level 4: its gates 1, 2 and 3 are set going one after the other when play starts (the
 * level's staggered start, Level.order). Gate 2 loops but stands still until that start moves
 * it.
 */
public class GateRestartTest {

    private GameCanvas canvas;

    @After
    public void backOnTheMenu() throws Exception {
        Course.quit();
    }

    @Test
    public void aRetryReplaysTheStaggeredStartOfTheGates() throws Exception {
        canvas = Levels.play(2, 4);
        final float low = canvas.emitters[2].minPos.y;
        assertTrue("gate 2 did not start", Levels.frames(() -> canvas.emitters[2].position.y > low + 10, 60));

        // The clock runs once the player has acted: a jump, then a clock at zero.
        Levels.hold(Phone.FIRE, 2);
        canvas.secondsLeft = 0;
        assertTrue("no time up", Levels.frames(() -> GameCanvas.gameState == 16, 100));
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 20));
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 14));
        assertTrue("the retry did not put gate 2 back", canvas.emitters[2].position.y == low);
        assertFalse(canvas.emitters[2].moving);

        for (int i = 0; i < 5 && GameCanvas.gameState != 2; i++) {
            Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 2);
        }
        assertTrue(Phone.press(Phone.FIRE, () -> !canvas.ready));
        assertTrue("gate 2 did not start again", Levels.frames(() -> canvas.emitters[2].position.y > low + 10, 60));
    }
}
