package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * From the goal on, in world 1 level 1 (limit 30 s): the results screen (12) with its count-up and
 * medal, the exit, the name for a new record (15) and the next level. The ball is rolled along the
 * course with the keys; where a test needs a slower run, the clock is set as that run leaves it once
 * the ball sinks into the goal.
 */
public class FinishTest {

    private static final int GOLD = 1, SILVER = 2, GREY = 3;

    private GameCanvas canvas;

    /** Starts level 1 with no record on it yet. */
    @Before
    public void onLevel1() throws Exception {
        canvas = Phone.toMainMenu();
        GameCanvas.bestTimes[1] = GameCanvas.timeLimits[1];
        Course.play(1, 1);
    }

    @After
    public void backOnTheMainMenu() throws Exception {
        Course.quit();
    }

    @Test
    public void theResultsCountTheTimeUpThenShowTheMedal() throws Exception {
        Course.finishLevel1After(10, 50);

        // Once the header has slid in, the seconds and hundredths count up from 0, a step a frame.
        assertTrue(Phone.waitFor(() -> canvas.bonusTimer == 1, 3000));
        assertTrue(canvas.shownHundredths < 40);
        assertTrue(Phone.waitFor(() -> canvas.bonusTimer == 2, 8000));
        assertEquals(10, canvas.shownSeconds);
        assertEquals(50, canvas.shownHundredths);
        // 10.50 s of 30 is under half the limit.
        assertEquals(GOLD, canvas.menuState);
        Phone.frames(3);
        assertEquals("the medal stays", 2, canvas.bonusTimer);
    }

    @Test
    public void theFirstKeySkipsTheCountUpAndTheSecondStartsTheExit() throws Exception {
        Course.finishLevel1();
        assertEquals("the header is still sliding in", 0, canvas.bonusTimer);
        assertTrue(Phone.press(Phone.FIRE, () -> canvas.bonusTimer == 2));
        // The medal shows as soon as the header has slid in, with no count-up before it.
        assertTrue(Phone.waitFor(() -> canvas.menuState != 0, 3000));
        Phone.frames(3);
        assertEquals(0, canvas.shownHundredths);
        assertEquals(0, canvas.shownSeconds);
        assertEquals(GOLD, canvas.menuState);

        assertTrue(Phone.press(Phone.FIRE, () -> canvas.exitPhase > 0));
        assertFalse("the ball's shadow is hidden", canvas.shadowMesh.isRenderingEnabled());
        // The camera goes round the goal once, then ball and goal rise for 53 frames.
        assertTrue(Phone.waitFor(() -> canvas.exitPhase > 1, 8000));
        assertEquals(12, GameCanvas.gameState);
        assertTrue(Phone.waitFor(() -> GameCanvas.gameState != 12, 8000));
        assertEquals(0, canvas.exitPhase);
        // The run beat the limit: a record.
        assertEquals(15, GameCanvas.gameState);
    }

    @Test
    public void theMedalIsSilverFromHalfTheLimit() throws Exception {
        Course.finishLevel1After(15, 0);
        assertTrue(Phone.press(Phone.FIRE, () -> canvas.bonusTimer == 2));
        assertTrue(Phone.waitFor(() -> canvas.menuState != 0, 3000));
        assertEquals(SILVER, canvas.menuState);
    }

    /**
     * A run of 20 s (two thirds of the limit: grey) is slower than the record of 18 s on level 1,
     * which is not the highest level unlocked (5): the next level loads with no name asked, the
     * record stays and no level is unlocked.
     */
    @Test
    public void aSlowerRunGetsTheGreyMedalKeepsTheRecordAndLoadsTheNextLevel() throws Exception {
        GameCanvas.bestTimes[1] = 18;
        GameCanvas.bestScores[1] = 42;
        GameCanvas.levelNames[1] = "BOBO";
        unlocked(5);
        Course.finishLevel1After(20, 0);
        assertTrue(Phone.press(Phone.FIRE, () -> canvas.bonusTimer == 2));
        assertTrue(Phone.waitFor(() -> canvas.menuState != 0, 3000));
        assertEquals(GREY, canvas.menuState);

        Phone.frames(2);
        assertTrue(Phone.press(Phone.FIRE, () -> canvas.exitPhase > 0));
        assertTrue(Phone.waitFor(() -> GameCanvas.gameState != 12, 15000));
        assertEquals(14, GameCanvas.gameState);
        Course.loaded();
        assertEquals(2, GameCanvas.levelNumber);
        assertEquals("", canvas.errorText);
        assertEquals(18, GameCanvas.bestTimes[1]);
        assertEquals(5, GameCanvas.maxUnlockedLevel);
        Progress saved = Progress.saved();
        assertEquals(18, saved.times[1]);
        assertEquals(42, saved.hundredths[1]);
        assertEquals("BOBO", saved.names[1]);
        assertEquals(5, saved.settings[1]);
    }

    /**
     * A record on the highest level unlocked: the name is spelt with up/down (letter) and
     * left/right (cursor, both wrapping), select takes it; it lands in level 1's slot with the time
     * and hundredths shown, level 2 is unlocked and loads, and all is saved.
     */
    @Test
    public void aRecordTakesTheNameSpeltAndIsSavedAsTheNextLevelLoads() throws Exception {
        unlocked(1);
        Course.finishLevel1();
        final int time = canvas.startSeconds - canvas.secondsLeft;
        final int hundredths = 99 - canvas.hundredthsLeft;
        Course.exitResults();
        assertEquals(15, GameCanvas.gameState);
        assertEquals("AAAA", canvas.nameEntry);

        letter(Phone.DOWN, "BAAA");
        letter(Phone.UP, "AAAA");
        letter(Phone.UP, "ZAAA");
        cursor(Phone.RIGHT, 1);
        letter(Phone.DOWN, "ZBAA");
        cursor(Phone.LEFT, 0);
        cursor(Phone.LEFT, 3);
        letter(Phone.DOWN, "ZBAB");
        cursor(Phone.RIGHT, 0);
        letter(Phone.UP, "YBAB");
        assertTrue(Phone.press(Phone.SELECT, () -> GameCanvas.gameState == 14));

        assertEquals("YBAB", GameCanvas.levelNames[1]);
        assertEquals(time, GameCanvas.bestTimes[1]);
        assertEquals(hundredths, GameCanvas.bestScores[1]);
        assertEquals(2, GameCanvas.maxUnlockedLevel);
        Course.loaded();
        assertEquals(2, GameCanvas.levelNumber);
        assertEquals("", canvas.errorText);
        Progress saved = Progress.saved();
        assertEquals("YBAB", saved.names[1]);
        assertEquals(time, saved.times[1]);
        assertEquals(hundredths, saved.hundredths[1]);
        assertEquals(2, saved.settings[1]);
    }

    /** Progress as a player who has unlocked the levels up to the given one has it. */
    private static void unlocked(int level) {
        GameCanvas.maxUnlockedLevel = (byte) level;
        GameCanvas.settings[1] = (byte) level;
    }

    private void letter(int key, final String name) throws Exception {
        assertTrue("to " + name, Phone.press(key, () -> name.equals(canvas.nameEntry)));
    }

    private void cursor(int key, final int position) throws Exception {
        final String name = canvas.nameEntry;
        assertTrue("to " + position, Phone.press(key, () -> canvas.cursorPos == position));
        assertEquals(name, canvas.nameEntry);
    }
}
