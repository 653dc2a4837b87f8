package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.Vector3;

/**
 * World 1 level 6: a crate (actor A 0, record 12) stands left of the start, with a hold switch
 * (trigger 0, shared) beyond it at x -80 that keeps the gate before the goal (emitter 0) open.
 * Standing on record 5, right of the start, brings back a crate that fell (ballMaxCount 5). The
 * level's door hangs over the tile at z -200.
 */
public class CrateTest {

    private static final Vector3 SWITCH = new Vector3(-80, 10, 0);

    private GameCanvas canvas;
    private elems.Crate crate;

    @After
    public void backOnTheMenu() throws Exception {
        Course.quit();
    }

    @Test
    public void theBallPushesTheCrateOntoTheHoldSwitchAndTheCrateHoldsTheGateOpen() throws Exception {
        pushTheCrateOntoTheSwitch();
        assertTrue(Levels.dist2(crate.position, SWITCH) < 300);
        assertTrue("the ball stands on the switch itself", Levels.dist2(canvas.player.position, SWITCH) > 400);
        final elems.Slider gate = canvas.emitters[0];
        assertTrue(Levels.frames(() -> gate.position.y >= 60, 80));
        for (int i = 0; i < 20; i++) {
            Phone.frames(1);
            assertTrue(canvas.levelData.waypoints[0].held);
            assertEquals(60, gate.position.y, 0.01F);
        }
    }

    @Test
    public void aCrateThatFellComesBackWhenTheBallStandsOnItsPad() throws Exception {
        pushTheCrateOntoTheSwitch();
        assertTrue("the crate did not fall", Levels.holdUntil(Phone.LEFT, () -> crate.position.y < 0, 80));
        assertTrue(Levels.frames(() -> crate.position.y < canvas.baseLine + 15, 60));

        // Passing the switch on the way plays its cut; then to the pad right of the start.
        assertTrue(Levels.holdUntil(Phone.RIGHT, () -> canvas.contactRecord == 5, 200));
        assertTrue("the crate did not come back", Levels.frames(() -> crate.position.y > 0, 5));
        assertEquals(-40, crate.position.x, 0.01F);
        assertEquals(0, crate.position.z, 0.01F);
        assertTrue(canvas.meshGroups[21].nodes[0].isRenderingEnabled());
    }

    @Test
    public void theDoorPushesAJumpingBallBackDown() throws Exception {
        canvas = Levels.play(1, 6);
        float free = jump();
        assertTrue("a jump in the open rose only to " + free, free > 50);

        assertTrue(Levels.holdUntil(Phone.UP, () -> canvas.player.position.z < -170, 80));
        float underTheDoor = jump();
        assertTrue("under the door the ball rose to " + underTheDoor, underTheDoor < 35);
    }

    /** Pushes the crate twice to the left, the second time far enough to stop on the switch. */
    private void pushTheCrateOntoTheSwitch() throws Exception {
        canvas = Levels.play(1, 6);
        crate = canvas.actorsA[0];
        assertTrue(Levels.holdUntil(Phone.LEFT, () -> crate.position.x < -40.5F, 40));
        assertTrue(Levels.frames(() -> canvas.player.velocity.x == 0 && crate.body.velocity.x == 0, 100));
        assertTrue("the ball went past the crate", canvas.player.position.x > crate.position.x + 19);
        float first = crate.position.x;
        assertTrue(first < -45);

        assertTrue(Levels.holdUntil(Phone.LEFT, () -> crate.position.x < first - 1, 60));
        // The switch's cut holds the ball for 40 frames on the way.
        assertTrue(Levels.frames(() -> canvas.alpha == 100 && canvas.player.velocity.x == 0 && crate.body.velocity.x == 0, 200));
        assertTrue("the ball went past the crate", canvas.player.position.x > crate.position.x + 19);
        assertTrue("the switch is not held", canvas.levelData.waypoints[0].held);
    }

    /** Jumps and returns the highest point the ball reaches. */
    private float jump() throws Exception {
        float top = canvas.player.position.y;
        Levels.hold(Phone.FIRE, 2);
        for (int i = 0; i < 30; i++) {
            Phone.frames(1);
            top = Math.max(top, canvas.player.position.y);
        }
        return top;
    }
}
