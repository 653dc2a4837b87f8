package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * World 1 level 9: platform 0 (record 4, Script_info3 track 0) shuttles across the gap after the
 * second tile, from z 80 to z 160 and back.
 */
public class PlatformTest {

    private GameCanvas canvas;


    @After
    public void backOnTheMenu() throws Exception {
        Course.quit();
    }

    @Test
    public void thePlatformFollowsItsTrackAndCarriesTheBall() throws Exception {
        canvas = Levels.play(1, 9);
        final elems.Track track = canvas.elemsManager.tracks[0];

        // Set off as the platform turns back from the far end: a short push brings the ball onto
        // it while it waits at the near end.
        assertTrue(Levels.frames(() -> track.current.z > 159.5F, 200));
        assertTrue(Levels.frames(() -> track.current.z < 159, 100));
        assertTrue(Levels.holdUntil(Phone.DOWN, () -> canvas.player.position.z > 9, 30));
        assertTrue("the ball did not get onto the platform", Levels.frames(() -> canvas.contactRecord == 4, 80));
        assertTrue(Levels.frames(() -> track.current.z > 81, 40));
        float ball = canvas.player.position.z, from = track.current.z;

        for (int i = 0; i < 150 && track.current.z < 159.9F; i++) {
            Phone.frames(1);
            float[] mesh = new float[3];
            canvas.meshGroups[14].nodes[0].getTranslation(mesh);
            // The mesh follows the track: x and y stay, z moves between its two ends.
            assertEquals(0, mesh[0], 0.01F);
            assertEquals(0, mesh[1], 0.01F);
            assertTrue(mesh[2] >= 79.9F && mesh[2] <= 160.1F);
        }
        assertEquals(160, track.current.z, 0.1F);
        assertEquals("the ball did not stay on the platform", 4, canvas.contactRecord);
        // Carried the platform's way, plus what is left of its own slow roll.
        float carried = canvas.player.position.z - ball;
        assertTrue("the ball moved " + carried + " while the platform moved " + (160 - from),
                carried > 160 - from - 3 && carried < 160 - from + 15);
    }
}
