// Stand-in for the JSR 184 (M3G) API, written for this project; it holds only what the project calls.
package javax.microedition.m3g;

public class Background extends Object3D {
    public static final int REPEAT = 33;

    /**
     * This stub has no setColor, so the colour stays 0 (transparent black), unlike M3G's
     * Background, which has setColor.
     */
    int color; // 0x00000000
    Image2D image;
    int modeX = 32, modeY = 32; // BORDER
    int cropX, cropY, cropWidth, cropHeight;

    public Background() {
    }

    public void setImage(Image2D image) {
        if (image != null && image.format != Image2D.RGB && image.format != Image2D.RGBA) {
            throw new IllegalArgumentException("background image must be RGB or RGBA");
        }
        this.image = image;
        if (image != null) {
            setCrop(0, 0, image.width, image.height);
        }
    }

    /** 32 BORDER or 33 REPEAT. */
    public void setImageMode(int modeX, int modeY) {
        if (modeX < 32 || modeX > 33 || modeY < 32 || modeY > 33) {
            throw new IllegalArgumentException("bad image mode");
        }
        this.modeX = modeX;
        this.modeY = modeY;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("negative crop size");
        }
        this.cropX = cropX;
        this.cropY = cropY;
        cropWidth = width;
        cropHeight = height;
    }

    Object3D findRef(int id) {
        return findIn(image, id);
    }
}
