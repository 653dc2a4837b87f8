// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
    Image2D image;

    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException("image is null");
        }
        this.image = image;
    }

    Object3D findRef(int id) {
        return image.find(id);
    }
}
