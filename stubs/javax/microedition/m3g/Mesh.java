// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class Mesh extends Node {
    VertexBuffer vertices;
    IndexBuffer[] submeshes;
    Appearance[] appearances;

    /**
     * Only M3G's single-submesh constructor exists in this stub, so every Mesh here has exactly
     * one submesh, unlike M3G, which also takes arrays.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        if (vertices == null || submesh == null) {
            throw new NullPointerException("vertices or submesh is null");
        }
        this.vertices = vertices;
        submeshes = new IndexBuffer[] { submesh };
        appearances = new Appearance[] { appearance };
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    public IndexBuffer getIndexBuffer(int index) {
        return submeshes[index];
    }

    Object3D findRef(int id) {
        Object3D o = findIn(vertices, id);
        for (int i = 0; o == null && i < submeshes.length; i++) {
            o = findIn(submeshes[i], id);
            if (o == null) {
                o = findIn(appearances[i], id);
            }
        }
        return o;
    }

    /** A copy shares the VertexBuffer, IndexBuffers and Appearances. */
    void copied() {
        super.copied();
        submeshes = submeshes.clone();
        appearances = appearances.clone();
    }
}
