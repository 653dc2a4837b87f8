package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The second start of ProgressKeptTest, which runs it in a JVM of its own on the file record store
 * the first start wrote (the system property record gives the name, seconds and hundredths set on
 * level 1). Not a test by itself: Maven does not pick it up.
 */
public class SecondStart {

    @Test
    public void theProgressOfTheFirstStartIsReadBackAndShown() throws Exception {
        String[] record = System.getProperty("record").split(",");
        Phone.recordStore = "file";
        Phone.start();
        assertTrue(Phone.waitFor(() -> GameCanvas.gameState == -2, 20000));
        for (int i = 0; i < 3 && GameCanvas.gameState == -2; i++) {
            Phone.press(Phone.FIRE, () -> GameCanvas.gameState == -22);
        }
        // No on the sound prompt keeps the hint flag as loaded (yes would set it to 7).
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 0));
        assertTrue(Phone.press(Phone.LEFT, () -> Phone.canvas.menu != null));
        assertTrue(Phone.waitFor(() -> GameCanvas.gameState == 3, 3000));

        assertEquals(98, GameCanvas.settings[2]);
        assertEquals(2, GameCanvas.maxUnlockedLevel);
        assertEquals(record[0], GameCanvas.levelNames[1]);
        assertEquals(Integer.parseInt(record[1]), GameCanvas.bestTimes[1]);
        assertEquals(Integer.parseInt(record[2]), GameCanvas.bestScores[1]);

        // The best-times table of world 1: level 1 shows the record (its best is not its limit),
        // level 2 shows " -- ".
        Phone.frames(2);
        Phone.select(2);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 4));
        Phone.select(0);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 9));
        assertEquals(1, GameCanvas.worldIndex);
        assertTrue(GameCanvas.bestTimes[1] < GameCanvas.timeLimits[1]);
        assertEquals(GameCanvas.timeLimits[2], GameCanvas.bestTimes[2]);
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 3));

        // Level 2, unlocked by the first start, can be played.
        Course.play(1, 2);
        assertEquals(2, GameCanvas.levelNumber);
    }
}
