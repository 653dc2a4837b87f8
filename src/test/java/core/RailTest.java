/*
 * Plays world 1 level 4 and checks the rail. Holding up engages the spawner on the rail collider
 * and pins the ball near the first vertex. The ball then crosses the gap without sinking and is
 * let go before the last vertex onto the far tile. Going back past the rail's end must not engage
 * it. Each test quits to the menu afterwards.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.Vector3;

/**
 * World 1 level 4: a straight rail (RailTrack group 0, vertices 0 and 1) spans the gap after the
 * rail collider, record 4; the tile after the gap is record 5.
 */
public class RailTest {

    private GameCanvas canvas;

    @After
    public void backOnTheMenu() throws Exception {
        // Quitting here lets the next test start its level from the menu.
        Course.quit();
    }

    @Test
    public void theRailTakesTheBallAcrossTheGapFromOneEndToTheOther() throws Exception {
        canvas = Levels.play(1, 4);
        final Vector3 start = vertex(0), end = vertex(1);

        assertTrue("up did not bring the ball onto the rail",
                Levels.holdUntil(Phone.UP, () -> canvas.spawner.engaged, 80));
        assertEquals("it engages standing on the rail collider", 4, canvas.contactRecord);
        assertTrue(canvas.player.pinned);
        // A bound of 121 keeps the ball close to the first vertex when the ride starts.
        assertTrue(Levels.dist2(canvas.player.position, start) < 121);

        boolean overTheGap = false;
        float lowest = canvas.player.position.y;
        // The loop is capped at 60 frames, so a ride that never ends fails the assertion below
        // instead of hanging.
        for (int i = 0; i < 60 && canvas.spawner.engaged; i++) {
            Phone.frames(1);
            // A contact record of 100 is taken as being over the gap.
            overTheGap |= canvas.contactRecord == 100;
            lowest = Math.min(lowest, canvas.player.position.y);
        }
        assertFalse("the ride did not end", canvas.spawner.engaged);
        assertTrue("the ride did not cross the gap", overTheGap);
        // The ball may drop at most 6 units below the first vertex during the ride.
        assertTrue("the ball sank on the way, to y " + lowest, lowest > start.y - 6);
        assertFalse(canvas.player.pinned);
        assertTrue("released before the last vertex", canvas.player.position.z < end.z);
        assertTrue(Levels.frames(() -> canvas.contactRecord == 5, 10));
    }

    @Test
    public void onlyARailColliderLetsTheBallOn() throws Exception {
        canvas = Levels.play(1, 4);
        assertTrue(Levels.holdUntil(Phone.UP, () -> canvas.spawner.engaged, 80));
        assertTrue(Levels.frames(() -> !canvas.spawner.engaged && canvas.contactRecord == 5, 80));

        // Back from the far tile (record 5, a plain tile) past the rail's last vertex: no ride.
        final float end = vertex(1).z;
        boolean taken = false;
        canvas.keyPressed(Phone.DOWN);
        // Down is held until the ball reaches record 100 or 80 frames pass. Any engagement seen on
        // the way is noted in taken.
        for (int i = 0; i < 80 && canvas.contactRecord != 100; i++) {
            Phone.frames(1);
            taken |= canvas.spawner.engaged;
        }
        canvas.keyReleased(Phone.DOWN);
        assertTrue("the ball did not come back past the rail's end", canvas.player.position.z > end);
        // Falling below y -20 shows the ball dropped into the gap rather than being carried.
        assertTrue(Levels.frames(() -> canvas.player.position.y < -20, 60));
        assertFalse(taken || canvas.spawner.engaged);
    }

    private Vector3 vertex(int i) throws Exception {
        // Reads RailTrack's private vertices by reflection, so canvas.spawner must be a RailTrack
        // when this is called.
        java.lang.reflect.Field f = elems.RailTrack.class.getDeclaredField("vertices");
        f.setAccessible(true);
        return ((Vector3[]) f.get(canvas.spawner))[i];
    }
}
