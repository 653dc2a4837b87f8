// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    VertexArray positions, normals;
    float positionScale = 1;
    float[] positionBias = new float[3];
    VertexArray[] texCoords = new VertexArray[2];
    float[] texCoordScale = new float[2];
    float[][] texCoordBias = new float[2][];
    int defaultColor = 0xFFFFFFFF;

    public VertexBuffer() {
    }

    /** Each position is scale * value + bias; a null bias is (0, 0, 0). */
    public void setPositions(VertexArray positions, float scale, float[] bias) {
        // Unlike M3G, which throws IllegalArgumentException when a new array's vertex count
        // differs from that of the arrays already set, this stub never compares vertex counts,
        // here or in setNormals and setTexCoords.
        if (positions != null && positions.numComponents != 3 || bias != null && bias.length < 3) {
            throw new IllegalArgumentException("positions need 3 components and a 3-value bias");
        }
        this.positions = positions;
        positionScale = scale;
        positionBias = bias == null ? new float[3] : new float[] { bias[0], bias[1], bias[2] };
    }

    public void setNormals(VertexArray normals) {
        if (normals != null && normals.numComponents != 3) {
            throw new IllegalArgumentException("normals need 3 components");
        }
        this.normals = normals;
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        if (texCoords != null && (texCoords.numComponents > 3
                || bias != null && bias.length < texCoords.numComponents)) {
            throw new IllegalArgumentException("bad texture coordinates");
        }
        this.texCoords[index] = texCoords;
        texCoordScale[index] = scale;
        texCoordBias[index] = bias == null ? null : bias.clone();
    }

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }

    double[] position(int i) {
        double[] p = positions.vector(i);
        for (int k = 0; k < 3; k++) {
            p[k] = p[k] * positionScale + positionBias[k];
        }
        return p;
    }

    Object3D findRef(int id) {
        Object3D o = findIn(positions, id);
        if (o == null) {
            o = findIn(normals, id);
        }
        for (int i = 0; o == null && i < texCoords.length; i++) {
            o = findIn(texCoords[i], id);
        }
        return o;
    }

    void copied() {
        texCoords = texCoords.clone();
        texCoordScale = texCoordScale.clone();
        texCoordBias = texCoordBias.clone();
    }
}
