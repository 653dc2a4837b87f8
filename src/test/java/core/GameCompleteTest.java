package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Level 10 of world 3, the game's last (limit 200 s), from the goal on: a record asks a name, is
 * saved at once and the game-complete screen (18) follows; without a record the screen follows
 * the results. Each test starts the level from the menu with every level unlocked, as a player who
 * has come that far has them, and sets the ball beside the goal (the course crosses a moving
 * platform and gates).
 */
public class GameCompleteTest {

    private GameCanvas canvas;

    @Before
    public void besideTheLastGoal() throws Exception {
        canvas = Phone.toMainMenu();
        GameCanvas.maxUnlockedLevel = 30;
        GameCanvas.settings[1] = 30;
        Course.play(3, 10);
        Course.besideTheGoal();
    }

    @After
    public void backOnTheMainMenu() throws Exception {
        Course.quit();
    }

    /** 150 s is more than a byte holds: the record keeps it as taken. */
    @Test
    public void aRecordIsNamedAndSavedThenTheGameIsComplete() throws Exception {
        GameCanvas.bestTimes[30] = GameCanvas.timeLimits[30];
        Course.intoTheGoalAfter(150, 25);
        Course.exitResults();
        assertEquals(15, GameCanvas.gameState);
        assertTrue(Phone.press(Phone.DOWN, () -> "BAAA".equals(canvas.nameEntry)));

        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 18));
        assertEquals(150, GameCanvas.bestTimes[30]);
        assertEquals(25, GameCanvas.bestScores[30]);
        assertEquals("BAAA", GameCanvas.levelNames[30]);
        Progress saved = Progress.saved();
        assertEquals(150, saved.times[30]);
        assertEquals(25, saved.hundredths[30]);
        assertEquals("BAAA", saved.names[30]);
        assertEquals(0, GameCanvas.levelNumber);

        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 3));
    }

    /**
     * A run slower than the saved record: the end screen follows the results at once, and the
     * last level can be played again from the menu.
     */
    @Test
    public void withoutARecordTheResultsLeadStraightToTheGameCompleteScreen() throws Exception {
        GameCanvas.bestTimes[30] = 100;
        GameCanvas.levelNames[30] = "BOBO";
        canvas.writeSaveData();
        Course.intoTheGoalAfter(120, 0);
        Course.exitResults();

        assertEquals(18, GameCanvas.gameState);
        assertEquals(100, GameCanvas.bestTimes[30]);
        assertEquals("BOBO", GameCanvas.levelNames[30]);
        assertEquals(0, GameCanvas.levelNumber);
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 3));

        Phone.frames(2);
        Course.play(3, 10);
        assertEquals("", canvas.errorText);
    }
}
