package core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LeaveLevelTest {

    /**
     * Quitting leaves the level loaded; the next level picked in the menus releases it before it
     * loads, whatever its own number.
     */
    @Test
    public void aLevelLeftByQuittingIsReleasedWhenAnotherStarts() throws Exception {
        GameCanvas canvas = Phone.toMainMenu();
        GameCanvas.maxUnlockedLevel = 30;
        Course.play(2, 1);
        Course.quit();
        Course.play(2, 10);
        Course.skipFlyOver();
        assertEquals("", canvas.errorText);
    }
}
