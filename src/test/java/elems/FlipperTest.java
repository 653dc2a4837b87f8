package elems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.Vector3;

public class FlipperTest {

    /** A flat jet blowing along +z covers 70 ahead of its pivot, 40 to each side at the far end. */
    @Test
    public void aFlatJetPushesABallOverItsFarHalfAndStaysWhereItWasSet() {
        Flipper jet = new Flipper();
        jet.setup(new Vector3(0, 0, 0), new Vector3(0, 0, 1), true, 10, 19);
        Vector3 push = jet.resolveCollision(new Vector3(20, 2, 60), false);
        assertTrue(jet.hit);
        assertEquals(19 * 10 / 70f, push.z, 1e-4);
        assertEquals("the pivot keeps its height", 0, jet.position.y, 0);
    }
}
