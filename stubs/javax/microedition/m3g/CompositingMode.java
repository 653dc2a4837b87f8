// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;

    int blending = 68; // REPLACE
    float alphaThreshold;
    float depthOffsetFactor, depthOffsetUnits;

    public CompositingMode() {
    }

    /** 64..68: ALPHA, ALPHA_ADD, MODULATE, MODULATE_X2, REPLACE. */
    public void setBlending(int mode) {
        if (mode < 64 || mode > 68) {
            throw new IllegalArgumentException("bad blending mode");
        }
        blending = mode;
    }

    public void setAlphaThreshold(float threshold) {
        if (threshold < 0 || threshold > 1) {
            throw new IllegalArgumentException("threshold outside [0, 1]");
        }
        alphaThreshold = threshold;
    }

    public void setDepthOffset(float factor, float units) {
        depthOffsetFactor = factor;
        depthOffsetUnits = units;
    }
}
