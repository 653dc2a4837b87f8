// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int CULL_BACK = 160;
    public static final int CULL_NONE = 162;

    int culling = CULL_BACK;

    public PolygonMode() {
    }

    /** 160..162: CULL_BACK, CULL_FRONT, CULL_NONE. */
    public void setCulling(int mode) {
        if (mode < CULL_BACK || mode > CULL_NONE) {
            throw new IllegalArgumentException("bad culling mode");
        }
        culling = mode;
    }
}
