// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class Light extends Node {
    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;

    int mode = DIRECTIONAL;
    float intensity = 1;

    public Light() {
    }

    /** 128..131: AMBIENT, DIRECTIONAL, OMNI, SPOT. */
    public void setMode(int mode) {
        if (mode < 128 || mode > 131) {
            throw new IllegalArgumentException("bad light mode");
        }
        this.mode = mode;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
