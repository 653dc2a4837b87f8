package core;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * World 2 level 7: behind the gate that the switch at the end of the first straight opens, the
 * spur to the left ends at the barrel wall 2 (x -142, z -122 to -218), which runs along the
 * tiles of records 14 to 16.
 */
public class BarrelTest {

    private GameCanvas canvas;

    @After
    public void backOnTheMenu() throws Exception {
        Course.quit();
    }

    @Test
    public void aBarrelWallPushesTheBallBack() throws Exception {
        canvas = Levels.play(2, 7);
        // Up to the switch (its cut opens the gate on the spur), then left to the spur's end.
        assertTrue(Levels.holdUntil(Phone.UP, () -> canvas.player.position.z < -12, 40));
        assertTrue(Levels.frames(() -> canvas.alpha == 0, 80));
        assertTrue(Levels.frames(() -> canvas.alpha == 100 && canvas.player.velocity.z == 0, 150));
        assertTrue(Levels.holdUntil(Phone.LEFT, () -> canvas.player.position.x < -40, 60));
        assertTrue(Levels.frames(() -> canvas.player.position.x < -143, 80));
        assertTrue(Levels.holdUntil(Phone.RIGHT, () -> canvas.player.velocity.x > -3, 40));
        assertTrue(Levels.frames(() -> canvas.player.velocity.x == 0, 80));
        final float x = canvas.player.position.x;
        assertTrue("the ball stopped at x " + x, x > -152 && x < -142);

        // Up towards the wall's end: the barrel pushes the ball back.
        float nearest = 0;
        boolean back = false;
        canvas.keyPressed(Phone.UP);
        for (int i = 0; i < 30; i++) {
            Phone.frames(1);
            nearest = Math.min(nearest, canvas.player.position.z);
            back |= nearest < -105 && canvas.player.velocity.z >= 0;
        }
        canvas.keyReleased(Phone.UP);
        assertTrue("the ball came to z " + nearest, nearest > -122);
        assertTrue("the ball was not pushed back", back);
        assertTrue(canvas.contactRecord != 100);
    }
}
