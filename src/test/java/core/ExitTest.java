package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Confirming exit ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {

    @Test
    public void yesOnExitReleasesTheGameAndEndsTheMidlet() throws Exception {
        final GameCanvas canvas = Phone.toMainMenu();
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue(midlet instanceof Port3DMID);
        // A jukebox preview leaves its player allocated after it stops.
        Phone.Speaker preview = new Phone.Speaker();
        canvas.musicPlayer = preview;

        Thread frameLoop = (Thread) Phone.field(Port3DMID.class, midlet, "gameThread");

        Phone.select(5);
        assertTrue(Phone.press(Phone.FIRE, () -> GameCanvas.gameState == 11));
        assertTrue(Phone.press(Phone.SELECT, () -> Port3DMID.exiting));
        frameLoop.join(3000);
        assertFalse("the frame loop ends", frameLoop.isAlive());

        // notifyDestroyed hands the device back to MicroEmulator's launcher.
        assertTrue(Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 3000));
        assertEquals(Player.CLOSED, preview.getState());
        assertNull(canvas.musicPlayer);
        assertNull(GameCanvas.bestTimes);
        assertNull(GameCanvas.bestScores);
        assertEquals("", canvas.errorText);
    }
}
