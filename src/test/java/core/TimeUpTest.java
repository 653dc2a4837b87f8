package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.TextDraw;

/**
 * Time running out on world 1 level 1 (30 timer seconds, each about 1.5 s of play, so each
 * test waits some 47 s): time up (16), then the retry prompt (20) and its two answers.
 */
public class TimeUpTest {

    private GameCanvas canvas;

    @Before
    public void onTheMainMenu() throws Exception {
        canvas = Phone.toMainMenu();
    }

    @After
    public void backOnTheMainMenu() throws Exception {
        PauseTest.toMainMenu(canvas);
    }

    @Test
    public void timeUpStopsTheMusicAndRetryRestartsTheLevelFromItsCardWithItsObjectsReset() throws Exception {
        PauseTest.play(canvas);
        final Player music = canvas.musicPlayer;
        canvas.keyPressed(Phone.UP);
        boolean taken = Phone.waitFor(() -> canvas.crateStates[0] == 200, 5000);
        canvas.keyReleased(Phone.UP);
        assertTrue("the time pickup", taken);

        runOutOfTime();
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 20));
        assertEquals(Player.PREFETCHED, music.getState());
        assertEquals(TextDraw.getText(104), canvas.menu.items[0]);

        // A short press: the card's any-key check reads the key still held, and the loading left
        // after a retry takes two frames, which the card does not pace (a few ms), so a press held
        // longer starts the level at once. The key comes up as soon as the retry has begun.
        canvas.keyPressed(Phone.FIRE);
        long end = System.currentTimeMillis() + 3000;
        while (GameCanvas.gameState != 14 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        canvas.keyReleased(Phone.FIRE);
        assertEquals(14, GameCanvas.gameState);
        assertTrue(Phone.waitFor(() -> Course.loadStep() == 10, 3000));
        Phone.frames(10);
        assertEquals("the card waits for a key", 14, GameCanvas.gameState);
        assertEquals("the pickup is back", 0, canvas.crateStates[0]);
        assertTrue(canvas.meshGroups[56].nodes[0].isRenderingEnabled());
        assertEquals(0, canvas.player.position.x, 0.01);
        assertEquals(0, canvas.player.position.z, 0.01);
        assertEquals(30, canvas.secondsLeft);
        assertEquals(0, canvas.stateTime, 0);

        PauseTest.leaveCard(canvas);
        assertTrue("the music plays again", Phone.waitFor(() -> canvas.musicPlayer != null
                && canvas.musicPlayer.getState() == Player.STARTED, 3000));
    }

    /** The pause's sound popup, opened before the time ran out, must not claim Options' sound menu. */
    @Test
    public void leavingAfterTimeUpClearsTheLevelForTheBestTimesTable() throws Exception {
        PauseTest.play(canvas);
        assertTrue(Phone.press(PauseTest.MENU, () -> GameCanvas.gameState == 10));
        Phone.select(1);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 22));
        Phone.select(2);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 10));
        Phone.select(0);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 2));
        PauseTest.roll(canvas, Phone.UP, 3);

        runOutOfTime();
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 20));
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 9));
        assertEquals(1, GameCanvas.worldIndex);
        assertEquals(1, GameCanvas.activeLevel);
        assertEquals(0, GameCanvas.levelNumber);
        assertEquals("the level's pieces are out of the scene", 0, canvas.sceneGroup.getChildCount());

        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 3));
        Phone.select(3);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 8));
        Phone.select(0);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 22));
        Phone.select(2);
        assertTrue("back to options", Phone.press(Phone.FIRE, () -> GameCanvas.gameState != 22));
        assertEquals(8, GameCanvas.gameState);
        Phone.select(4);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 3));
    }

    /**
     * World 2 level 1 (the 11th): time up sets the clock back to that level's limit, not world 1's,
     * and leaving from the retry prompt swaps world 2's mesh pools back out of world 1's slots.
     */
    @Test
    public void timeUpOnAWorld2LevelSetsTheClockBackToItsOwnLimit() throws Exception {
        GameCanvas.maxUnlockedLevel = 11;
        Course.play(2, 1);
        Course.skipFlyOver();
        assertTrue(Phone.waitFor(() -> canvas.stateTime > 1.1F, 3000));
        PauseTest.roll(canvas, Phone.UP, 3);
        assertTrue(canvas.actionDone);
        // The last second: the game's own tick may overwrite the first setting.
        for (int i = 0; i < 3 && GameCanvas.gameState != 16; i++) {
            canvas.secondsLeft = 0;
            Phone.waitFor(() -> GameCanvas.gameState == 16, 3000);
        }
        assertEquals(16, GameCanvas.gameState);
        assertEquals(GameCanvas.timeLimits[11], canvas.secondsLeft);

        Phone.frames(8);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 20));
        assertTrue(Phone.press(Phone.ACTION, () -> GameCanvas.gameState == 9));
        assertEquals("world 1's pool in its own slot", 0, canvas.meshGroups[0].id);
    }

    /** The clock runs once the ball has been pushed; it ends at -1, some 31 timer seconds on. */
    private void runOutOfTime() throws Exception {
        assertTrue(canvas.actionDone);
        assertTrue("time up", Phone.waitFor(() -> GameCanvas.gameState == 16, 60000));
        assertFalse(canvas.ready);
        Phone.frames(8);
        assertEquals(16, GameCanvas.gameState);
    }
}
