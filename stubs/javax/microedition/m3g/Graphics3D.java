// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * Draws no 3D: render only fills the bound Graphics' clip with the background colour. Rendering a
 * scene takes a phone of the game's time about a frame of 50 ms, and the game's physics steps once
 * a frame, so render also lets at least that long pass between two frames.
 */
public class Graphics3D {
    private static final long FRAME_MILLIS = 50;
    private static Graphics3D instance;
    private Graphics target;
    private long lastFrame;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** Takes a javax.microedition.lcdui.Graphics; binding again replaces the target. */
    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException("target is null");
        }
        if (!(target instanceof Graphics)) {
            throw new IllegalArgumentException("target is not a Graphics");
        }
        this.target = (Graphics) target;
    }

    public void render(World world) {
        if (world == null) {
            throw new NullPointerException("world is null");
        }
        Graphics g = target;
        if (g == null) {
            return;
        }
        int rgb = world.background == null ? 0 : world.background.color & 0xFFFFFF;
        int old = g.getColor();
        g.setColor(rgb);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.setColor(old);
        long wait = lastFrame + FRAME_MILLIS - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
        }
        lastFrame = System.currentTimeMillis();
    }

    public void releaseTarget() {
        target = null;
    }
}
