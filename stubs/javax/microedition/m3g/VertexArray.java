// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    int numVertices, numComponents, componentSize;
    short[] values;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException("bad vertex array size");
        }
        this.numVertices = numVertices;
        this.numComponents = numComponents;
        this.componentSize = componentSize;
        values = new short[numVertices * numComponents];
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        check(firstVertex, numVertices, values.length, 2);
        System.arraycopy(values, 0, this.values, firstVertex * numComponents, numVertices * numComponents);
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        check(firstVertex, numVertices, values.length, 1);
        for (int i = 0; i < numVertices * numComponents; i++) {
            this.values[firstVertex * numComponents + i] = values[i];
        }
    }

    private void check(int first, int n, int length, int size) {
        if (size != componentSize) {
            throw new IllegalStateException("wrong component size");
        }
        if (n < 0 || length < n * numComponents) {
            throw new IllegalArgumentException("too few values");
        }
        if (first < 0 || first + n > numVertices) {
            throw new IndexOutOfBoundsException("vertex range");
        }
    }

    /** The first three components of vertex i. */
    double[] vector(int i) {
        int p = i * numComponents;
        return new double[] { values[p], values[p + 1], numComponents > 2 ? values[p + 2] : 0 };
    }

    void copied() {
        values = values.clone();
    }
}
