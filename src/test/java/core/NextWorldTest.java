package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level 10 of worlds 1 and 2 leads to level 1 of the next world. Each level 10 is started from the
 * menu with the levels unlocked as a player who has come that far has them, and the ball is set
 * beside the goal (the courses cross moving platforms).
 */
public class NextWorldTest {

    @Test
    public void level10OfWorlds2And1LeadsToLevel1OfTheNextWorld() throws Exception {
        GameCanvas canvas = Phone.toMainMenu();
        GameCanvas.maxUnlockedLevel = 20;
        GameCanvas.settings[1] = 20;
        // World 2 first: starting world 2's level 10 from the menu while world 2's level 1 is
        // still held tears the old level down as level 20 and the new one never loads.
        Course.play(2, 10);
        Course.besideTheGoal();
        // 130 s is more than a byte holds: the record keeps it as taken.
        Course.intoTheGoalAfter(130, 0);
        Course.exitResults();
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 14));
        assertEquals(130, GameCanvas.bestTimes[20]);
        assertEquals(21, GameCanvas.maxUnlockedLevel);
        Course.loaded();
        assertEquals(3, GameCanvas.worldIndex);
        assertEquals(1, GameCanvas.levelNumber);
        assertEquals("", canvas.errorText);
        assertEquals(130, Progress.saved().times[20]);
        Course.quit();

        Course.play(1, 10);
        Course.besideTheGoal();
        Course.intoTheGoal();
        Course.exitResults();
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 14));
        Course.loaded();
        assertEquals(2, GameCanvas.worldIndex);
        assertEquals(1, GameCanvas.levelNumber);
        assertEquals("", canvas.errorText);
        Course.quit();
    }
}
