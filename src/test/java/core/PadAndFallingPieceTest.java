/*
 * Plays world 3 level 9 with held arrow keys and watches canvas.contactRecord to tell which record
 * the ball is on. The first test checks that the switch pad swaps between the two ball meshes once
 * per visit and that the heavy ball jumps higher. The other two tests roll over the falling piece
 * with crossThePiece and let it sink and vanish. assertRestored then checks the piece is back
 * after a fall and respawn, or after a time-up retry. The After method quits to the menu, so each
 * test loads the level afresh.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Mesh;

import org.junit.After;
import org.junit.Test;

/**
 * World 3 level 9, a world of the light ball: a spur leads left from the start tile over a switch
 * pad (record 12, surface 19) and a falling piece (record 13, type 27, falling piece 0) to the
 * tile of record 14.
 */
public class PadAndFallingPieceTest {

    private GameCanvas canvas;

    @After
    public void backOnTheMenu() throws Exception {
        Course.quit();
    }

    @Test
    public void thePadSwapsTheBallOncePerVisit() throws Exception {
        canvas = Levels.play(3, 9);
        // The level starts with altLayout set and the alt ball mesh showing, which is the ball the
        // test calls light.
        assertTrue(canvas.altLayout);
        assertTrue(canvas.altBallMesh.isRenderingEnabled());
        assertFalse(canvas.ballMesh.isRenderingEnabled());
        // The starting ball's jump height is kept to compare with the ball after the swap.
        float light = jump();

        // The ball rolls left until x is below -12 and then coasts onto the pad.
        assertTrue(Levels.holdUntil(Phone.LEFT, () -> canvas.player.position.x < -12, 60));
        assertTrue(Levels.frames(() -> canvas.contactRecord == 12, 40));
        // One more frame lets the swap take effect after contact.
        Phone.frames(1);
        assertFalse("the pad did not swap the ball", canvas.altLayout);
        assertTrue(canvas.ballMesh.isRenderingEnabled());
        assertFalse(canvas.altBallMesh.isRenderingEnabled());
        // Holding RIGHT brakes the leftward roll until velocity.x is above -1, so the ball comes
        // to rest on the pad.
        assertTrue(Levels.holdUntil(Phone.RIGHT, () -> canvas.player.velocity.x > -1, 30));
        // Ten frames spent on record 12 must not swap the ball again.
        for (int i = 0; i < 10; i++) {
            Phone.frames(1);
            assertEquals(12, canvas.contactRecord);
            assertFalse("the pad swapped back while the ball stayed on it", canvas.altLayout);
        }

        // Back on a plain tile the pad is armed again; the heavy ball jumps higher.
        assertTrue(Levels.holdUntil(Phone.RIGHT, () -> canvas.contactRecord == 0, 40));
        Phone.frames(1);
        assertFalse(canvas.active);
        assertTrue(Levels.holdUntil(Phone.LEFT, () -> canvas.player.velocity.x < 1, 30));
        float heavy = jump();
        // The heavy ball must rise more than 20 units higher than the light one.
        assertTrue("light ball " + light + ", heavy ball " + heavy, heavy > light + 20);

        // The second visit must swap the ball back to altLayout.
        assertTrue(Levels.holdUntil(Phone.LEFT, () -> canvas.contactRecord == 12, 60));
        Phone.frames(1);
        assertTrue("the second visit did not swap back", canvas.altLayout);
        assertTrue(canvas.altBallMesh.isRenderingEnabled());
    }

    @Test
    public void aFallingPieceSinksAfterTheBallPassesAndComesBackOnRespawn() throws Exception {
        Mesh piece = crossThePiece();

        // Rolling right off record 14 drops the ball; contact record 100 is the fall the test
        // waits for.
        assertTrue("the ball did not fall", Levels.holdUntil(Phone.RIGHT, () -> canvas.contactRecord == 100, 40));
        // The respawn must come within 150 frames, and the piece's progress in ballPositions[0]
        // must return to 0 right after it.
        assertTrue("no respawn", Levels.frames(() -> canvas.respawning, 150));
        assertTrue(Levels.frames(() -> canvas.ballPositions[0] == 0, 5));
        assertRestored(piece);
    }

    @Test
    public void aFallenPieceComesBackWhenTheLevelIsRetried() throws Exception {
        Mesh piece = crossThePiece();

        // Zero seconds brings the time-up state 16, and fire through states 20 and 14 retries the
        // level.
        canvas.secondsLeft = 0;
        assertTrue("no time up", Levels.frames(() -> GameCanvas.gameState == 16, 100));
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 20));
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 14));
        assertRestored(piece);
    }

    /** Rolls over the pad and the piece onto record 14 and waits until the piece is gone. */
    private Mesh crossThePiece() throws Exception {
        canvas = Levels.play(3, 9);
        // The piece is node 0 of mesh group 27; its timer starts at 270 (27 * 10) and its count is
        // its record, 13.
        Mesh piece = canvas.meshGroups[27].nodes[0];
        assertEquals(27 * 10, canvas.flashTimers[0]);
        assertEquals(13, canvas.flashCounts[0]);

        assertTrue(Levels.holdUntil(Phone.LEFT, () -> canvas.contactRecord == 12, 80));
        assertTrue(Levels.frames(() -> canvas.contactRecord == 13, 40));
        // Within 3 frames of touching the piece, its progress in ballPositions[0] must rise above
        // 0.
        assertTrue("the piece does not count", Levels.frames(() -> canvas.ballPositions[0] > 0, 3));
        assertTrue(Levels.frames(() -> canvas.contactRecord == 14, 40));
        assertTrue(Levels.holdUntil(Phone.RIGHT, () -> canvas.player.velocity.x > -1, 40));
        assertEquals(14, canvas.contactRecord);

        // At a progress of 99 or more, the piece has sunk below y = 3, its resting height; at 200,
        // it is hidden, cannot be picked and has scope 2.
        assertTrue("the piece did not sink", Levels.frames(() -> canvas.ballPositions[0] >= 99, 60));
        float[] at = new float[3];
        piece.getTranslation(at);
        assertTrue(at[1] < 3);
        assertTrue("the piece is not gone", Levels.frames(() -> canvas.ballPositions[0] == 200, 60));
        assertFalse(piece.isRenderingEnabled());
        assertFalse(piece.isPickingEnabled());
        assertEquals(2, piece.getScope());
        return piece;
    }

    private void assertRestored(Mesh piece) {
        // A restored piece is back at (-80, 3, 0) with progress 0, rendering and picking on, and
        // scope 1.
        assertEquals(0, canvas.ballPositions[0], 0);
        assertTrue(piece.isRenderingEnabled());
        assertTrue(piece.isPickingEnabled());
        assertEquals(1, piece.getScope());
        float[] at = new float[3];
        piece.getTranslation(at);
        assertEquals(-80, at[0], 0.01F);
        assertEquals(3, at[1], 0.01F);
        assertEquals(0, at[2], 0.01F);
    }

    /** Jumps from rest and returns how high the ball rises. */
    private float jump() throws Exception {
        // The helper holds FIRE for two frames, tracks the highest y over the next 30 frames and
        // returns the rise above the starting y.
        float from = canvas.player.position.y, top = from;
        Levels.hold(Phone.FIRE, 2);
        for (int i = 0; i < 30; i++) {
            Phone.frames(1);
            top = Math.max(top, canvas.player.position.y);
        }
        return top - from;
    }
}
