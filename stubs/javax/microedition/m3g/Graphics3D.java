// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Draws no 3D: render only fills the bound Graphics' clip with the background colour. */
public class Graphics3D {
    private static Graphics3D instance;
    private Graphics target;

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
    }

    public void releaseTarget() {
        target = null;
    }
}
