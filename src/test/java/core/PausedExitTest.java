package core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The platform ends the MIDlet while it is paused, so it runs in a JVM of its own. */
public class PausedExitTest {

    @Test
    public void destroyWhilePausedEndsTheFrameLoop() throws Exception {
        Phone.toMainMenu();
        Port3DMID midlet = (Port3DMID) MIDletBridge.getCurrentMIDlet();
        Thread frameLoop = (Thread) Phone.field(Port3DMID.class, midlet, "gameThread");

        midlet.pauseApp();
        assertTrue(Port3DMID.paused);
        midlet.destroyApp(true);
        frameLoop.join(3000);
        assertFalse("the frame loop ends", frameLoop.isAlive());
    }
}
