// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int RGB = 99;
    public static final int RGBA = 100;

    int format;
    Image image;
    int width, height;

    /** format 96..100 (ALPHA, LUMINANCE, LUMINANCE_ALPHA, RGB, RGBA); image an lcdui Image. */
    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException("image is null");
        }
        if (format < 96 || format > 100 || !(image instanceof Image)) {
            throw new IllegalArgumentException("bad format or not an Image");
        }
        this.format = format;
        this.image = (Image) image;
        width = this.image.getWidth();
        height = this.image.getHeight();
    }
}
