// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    CompositingMode compositingMode;
    PolygonMode polygonMode;
    Texture2D[] textures = new Texture2D[2];

    public Appearance() {
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    /**
     * Unlike M3G's Appearance, this stub holds no Material or Fog, so find searches only the
     * compositing mode, the polygon mode and the textures.
     */
    Object3D findRef(int id) {
        Object3D o = findIn(compositingMode, id);
        if (o == null) {
            o = findIn(polygonMode, id);
        }
        for (int i = 0; o == null && i < textures.length; i++) {
            o = findIn(textures[i], id);
        }
        return o;
    }

    void copied() {
        textures = textures.clone();
    }
}
