// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
    int[] indices;

    IndexBuffer() {
    }
}
