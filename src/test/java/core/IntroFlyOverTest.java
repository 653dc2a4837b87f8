/*
 * Checks the opening camera fly-over of world 1 level 1 against the curve the canvas holds in
 * levelInfo. One test steps a frame at a time while canvas.ready is set, checking that the camera
 * sits on the current or previous sample and that the ball stays put, then that play begins and
 * the ball drops. The other test presses fire part-way through and checks that the fly-over ends
 * within a few points. Each test starts from the main menu through Levels.start, and the After
 * method quits back to the menu.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.Vector3;

/**
 * World 1 level 1: when play starts, the camera flies along the level's path (/BSScript101.txt, 4
 * control points, 80 frames) while the ball waits; fire cuts it short.
 */
public class IntroFlyOverTest {

    private GameCanvas canvas;

    @After
    public void backOnTheMenu() throws Exception {
        Course.quit();
    }

    @Test
    public void theFlyOverFollowsTheLevelsCameraPathAndThenPlayBegins() throws Exception {
        canvas = Levels.start(1, 1);
        final com.BSplineCurve path = canvas.levelInfo;
        assertEquals(80, path.sampleCount);
        // dist2 is a squared distance, so a limit of 0.01 allows 0.1 units of error on the first
        // and last of the 80 samples.
        assertEquals(0, Levels.dist2(new Vector3(-57, 63, 123), path.positions[0]), 0.01F);
        assertEquals(0, Levels.dist2(new Vector3(23, 63, -25), path.positions[79]), 0.01F);
        Vector3 ball = new Vector3(canvas.player.position);

        int frames = 0;
        // The loop is capped at 120 frames so that a fly-over that never clears ready fails the
        // check below instead of hanging the test.
        while (canvas.ready && frames < 120) {
            int at = canvas.frameIndex;
            Vector3 camera = canvas.camera.getPosition();
            if (canvas.ready && at > 0 && at < path.sampleCount) {
                // The frame in progress may have moved the camera on by one point.
                assertTrue("camera off the path at point " + at,
                        Levels.dist2(camera, path.positions[at - 1]) < 0.01F || Levels.dist2(camera, path.positions[at]) < 0.01F);
            }
            assertEquals("the ball moved during the fly-over", 0, Levels.dist2(canvas.player.position, ball), 0);
            Phone.frames(1);
            frames++;
        }
        assertFalse(canvas.ready);
        // With 80 samples, the window 75 to 82 leaves a few frames of slack on either side of the
        // moment ready clears.
        assertTrue("the fly-over took " + frames + " frames", frames >= 75 && frames <= 82);
        // Once play begins, the ball must fall more than 5 units below where it waited within 40
        // frames.
        assertTrue(Levels.frames(() -> canvas.stateTime > 0.5F && canvas.player.position.y < ball.y - 5, 40));
    }

    @Test
    public void fireSkipsTheFlyOver() throws Exception {
        canvas = Levels.start(1, 1);
        assertTrue(Levels.frames(() -> canvas.frameIndex >= 10, 20));
        assertTrue(Phone.press(Phone.FIRE, () -> !canvas.ready));
        // The press came at point 10 or later, so a value under 20 shows that fire ended the
        // fly-over within a few frames instead of letting it run on.
        assertTrue("skipped at point " + canvas.frameIndex, canvas.frameIndex < 20);
        assertTrue(Levels.frames(() -> canvas.stateTime > 0.5F, 40));
    }
}
