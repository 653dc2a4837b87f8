// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    int[] stripLengths;

    /** Explicit indices: the strips take the first sum(stripLengths) of them, in order. */
    public TriangleStripArray(int[] indices, int[] stripLengths) {
        int n = total(stripLengths);
        if (indices.length < n) {
            throw new IllegalArgumentException("fewer indices than the strips need");
        }
        this.indices = new int[n];
        System.arraycopy(indices, 0, this.indices, 0, n);
    }

    /** Implicit indices firstIndex, firstIndex + 1, ... */
    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        int n = total(stripLengths);
        indices = new int[n];
        for (int i = 0; i < n; i++) {
            indices[i] = firstIndex + i;
        }
    }

    private int total(int[] lengths) {
        if (lengths.length == 0) {
            throw new IllegalArgumentException("no strips");
        }
        int n = 0;
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] < 3) {
                throw new IllegalArgumentException("strip shorter than 3");
            }
            n += lengths[i];
        }
        stripLengths = lengths.clone();
        return n;
    }
}
