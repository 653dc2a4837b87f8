package core;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/**
 * Starts core.Port3DMID once in MicroEmulator's headless device (176x208, record stores in
 * memory) and drives it as a player would: keys go through the canvas, and the MIDlet's own
 * thread runs the frames.
 */
final class Phone {

    static final int FIRE = -5;

    static GameCanvas canvas;

    static synchronized GameCanvas start() {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "176", "208", "--appclassloader", "system", "core.Port3DMID"});
            Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
            while (display.getCurrent() == null) {
                Thread.yield();
            }
            canvas = (GameCanvas) display.getCurrent();
        }
        return canvas;
    }

    /** Holds a key down until the condition holds (or the time runs out), then lets it go. */
    static boolean press(int keyCode, Condition until) throws InterruptedException {
        canvas.keyPressed(keyCode);
        boolean met = waitFor(until, 3000);
        canvas.keyReleased(keyCode);
        return met;
    }

    static boolean waitFor(Condition c, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }

    interface Condition {
        boolean holds();
    }
}
