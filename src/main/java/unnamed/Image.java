package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.game.Sprite;

/**
 * An image of the toolkit: wraps a platform image and draws it through a {@link Painter2}.
 * Subclasses that hold their pixels themselves pass a null platform image.
 */
public class Image {

    /** The wrapped platform image, null for images that hold their own pixels. */
    private javax.microedition.lcdui.Image image;

    /**
     * A null image works only in subclasses that override the methods using it.
     */
    protected Image(javax.microedition.lcdui.Image image) {
        this.image = image;
    }

    /**
     * Creates a mutable image to draw into.
     */
    public static Image create(int width, int height) {
        return new Image(javax.microedition.lcdui.Image.createImage(width, height));
    }

    /**
     * Decodes an image from encoded bytes (PNG).
     */
    public static Image decode(byte[] data, int offset, int length) {
        return new Image(javax.microedition.lcdui.Image.createImage(data, offset, length));
    }

    /**
     * Reads an encoded image (PNG) from a stream.
     */
    public static Image load(InputStream in) throws IOException {
        return new Image(javax.microedition.lcdui.Image.createImage(in));
    }

    /**
     * Returns a painter that draws into this image; the image must be mutable.
     */
    public Painter2 getGraphics() {
        // The platform throws IllegalStateException for an immutable image.
        return new Painter2(image.getGraphics());
    }

    public Painter2 getPainter() {
        return getGraphics();
    }

    /**
     * Returns the size packed as <code>width &lt;&lt; 16 | height</code>.
     */
    public int getSize() {
        // Each side must fit in 16 bits: 240 by 320 packs to 0x00F00140.
        return image.getWidth() << 16 | image.getHeight();
    }

    public int getWidth() {
        // The unsigned shift keeps widths up to 65535 from reading as negative.
        return getSize() >>> 16;
    }

    public int getHeight() {
        return getSize() & 0xFFFF;
    }

    void drawOn(Painter2 painter, int x, int y) {
        painter.drawObject(image, x, y, 0);
    }

    /**
     * Draws ARGB pixels into this image, <code>width</code> per row, with a sprite transform
     * and an anchor as the platform's graphics takes them.
     */
    void drawPixels(int[] pixels, int transform, int width, int x, int y, int anchor) {
        // Pixels past the last full row are ignored.
        final int height = pixels.length / width;
        // True keeps the alpha of the pixels.
        final javax.microedition.lcdui.Image rgb = javax.microedition.lcdui.Image.createRGBImage(pixels, width, height, true);
        image.getGraphics().drawRegion(rgb, 0, 0, width, height, transform, x, y, anchor);
    }

    public final void drawImage(Painter2 painter, int x, int y) {
        drawOn(painter, x, y);
    }

    /**
     * A plain image has one frame: itself.
     */
    public Image getFrame(int frame) {
        return this;
    }

    public int getFrameCount() {
        return 1;
    }

    /**
     * Returns a copy turned clockwise by 90, 180 or 270 degrees; other angles give an unturned
     * copy.
     */
    public Image getRotated(int degrees) {
        int transform;
        // Brings negative angles into 0..359, so -90 turns like 270.
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                transform = Sprite.TRANS_ROT90;
                break;
            case 180:
                transform = Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = Sprite.TRANS_ROT270;
                break;
            default:
                transform = Sprite.TRANS_NONE;
        }
        return transformed(transform);
    }

    /**
     * Returns a mirrored copy: axis 0 mirrors left to right, any other axis top to bottom.
     */
    public Image getMirrored(int axis) {
        // A mirror turned 180 degrees flips top to bottom.
        return transformed(axis == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_MIRROR_ROT180);
    }

    private Image transformed(int transform) {
        return new Image(javax.microedition.lcdui.Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform));
    }

    /**
     * Returns a copy scaled to exactly the given size, or this image when it has that size.
     */
    public Image getScaled(int width, int height) {
        // Returns this image itself, not a copy, so resizing the result also resizes this one.
        if (width == getWidth() && height == getHeight()) {
            return this;
        }
        return new Image(scale(image, width, height));
    }

    /**
     * Resizes this image in place by <code>scaleNum / scaleMul</code>.
     */
    public void setScale(int scaleNum, int scaleMul) {
        // Multiplies before dividing to keep precision: width 100 by 3/2 gives 150.
        resizeTo(getWidth() * scaleNum / scaleMul, getHeight() * scaleNum / scaleMul);
    }

    /**
     * Resizes this image in place.
     */
    public void resizeTo(int width, int height) {
        image = scale(image, width, height);
    }

    /**
     * Scales a platform image by nearest neighbour, keeping its transparency.
     */
    private static javax.microedition.lcdui.Image scale(javax.microedition.lcdui.Image src, int width, int height) {
        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();
        final int[] srcPixels = new int[srcWidth * srcHeight];
        src.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);

        final int[] pixels = new int[width * height];
        // Ratios in 16.16 fixed point, source size over target size.
        final int wr = (srcWidth << 16) / width;
        final int hr = (srcHeight << 16) / height;
        for (int y = 0; y < height; y++) {
            // Offset of the source row that the target row samples.
            final int sy = ((y * hr) >> 16) * srcWidth;
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = srcPixels[sy + ((x * wr) >> 16)];
            }
        }
        return javax.microedition.lcdui.Image.createRGBImage(pixels, width, height, true);
    }

    public boolean isAnimated() {
        return false;
    }

    /**
     * Whether no pixel of the image is transparent or translucent.
     */
    public boolean isOpaque() {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // The unsigned shift yields the alpha as 0..255; anything under 255 lets the
            // background show through.
            if ((pixels[i] >>> 24) < 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the image is also a {@link Paintable}, that is it animates and asks for repaints.
     */
    public boolean isPaintable() {
        return this instanceof Paintable;
    }
}
