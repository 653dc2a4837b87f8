package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.ParticleState;
import com.Vector3;

/**
 * World 1 level 8: the switch on the second tile (trigger 0, not shared) opens gate 1, and the
 * camera cuts to the gate for 40 frames.
 */
public class SwitchTest {

    private GameCanvas canvas;

    @After
    public void backOnTheMenu() throws Exception {
        Course.quit();
    }

    @Test
    public void aSwitchFiresOnceOpensItsGateAndPlaysItsCameraCut() throws Exception {
        canvas = Levels.play(1, 8);
        final ParticleState sw = canvas.levelData.waypoints[0];
        final elems.Slider gate = canvas.emitters[1];
        final float shut = gate.position.y;
        assertTrue(canvas.meshGroups[37].nodes[0].isRenderingEnabled());

        assertTrue("the ball did not reach the switch", Levels.holdUntil(Phone.UP, () -> canvas.alpha == 0, 40));
        Phone.frames(1);
        assertTrue(sw.active);
        assertFalse("the switch light stays on", canvas.meshGroups[37].nodes[0].isRenderingEnabled());

        // The cut: the camera watches from the switch's shot for 40 frames while the ball waits;
        // the gate rises meanwhile.
        Vector3 ball = new Vector3(canvas.player.position);
        int frames = 0;
        while (canvas.alpha == 0 && frames < 60) {
            Phone.frames(1);
            frames++;
            Vector3 shot = canvas.camera.getPosition();
            if (canvas.alpha == 0) {
                // The shot turns the camera to its heading about a point 1 unit ahead.
                assertTrue(Levels.dist2(shot, sw.cameraPosition) < 4);
                assertTrue(Levels.dist2(canvas.player.position, ball) < 0.01F);
            }
        }
        assertTrue("the cut lasted " + frames + " more frames", frames >= 37 && frames <= 40);
        assertEquals(100, canvas.alpha);
        assertTrue(Levels.dist2(canvas.camera.getPosition(), sw.cameraPosition) > 100);
        assertEquals(shut + 60, gate.position.y, 0.01F);

        // Rolling back over the switch and onto it again does not fire it a second time.
        assertTrue(Levels.holdUntil(Phone.DOWN, () -> canvas.player.position.z > -20, 60));
        assertTrue(Levels.holdUntil(Phone.UP, () -> canvas.player.position.z < -45, 90));
        for (int i = 0; i < 20; i++) {
            Phone.frames(1);
            assertEquals(100, canvas.alpha);
        }
        assertEquals(shut + 60, gate.position.y, 0.01F);
    }
}
