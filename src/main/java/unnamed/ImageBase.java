package unnamed;

/**
 * An indexed image: one byte per pixel, row by row, each an index into an ARGB palette.
 */
public class ImageBase extends Image {

	/** The ARGB colours the pixel bytes index. */
	protected int[] palette;

	/** The pixel indexes, row by row. */
	protected byte[] pixels;

	/** One row of ARGB colours, reused while drawing. */
	protected int[] buffer;

	private int width;

	private int height;

	ImageBase(int width, int height, int[] palette, byte[] pixels) {
		// No platform image: size and drawing come from the fields of this class.
		super(null);
		this.width = width;
		this.height = height;
		this.palette = palette;
		this.pixels = pixels;
	}

	public int getSize() {
		return width << 16 | height;
	}

	void drawOn(Painter2 painter, int x, int y) {
		renderFrame(painter, x, y);
	}

	/**
	 * Draws the pixels through the palette, one row per call.
	 *
	 * @param g The painter.
	 * @param ox The x position where to draw the image, in pixels.
	 * @param oy The y position where to draw the image, in pixels.
	 */
	void renderFrame(Painter2 g, int ox, int oy) {
		// The row buffer only grows and is reused for every row and call.
		if (buffer == null || buffer.length < width) {
			buffer = new int[width];
		}
		// Only the rows inside the clip are drawn.
		final int startRow = Math.max(0, g.getClipY() - oy);
		final int endRow = Math.min(height, g.getClipY() + g.getClipHeight() - oy);
		for (int y = startRow; y < endRow; y++) {
			final int yw = y * width;
			for (int x = 0; x < width; x++) {
				// Masked so indexes 128 to 255 are not read as negative.
				buffer[x] = palette[pixels[x + yw] & 0xFF];
			}
			g.drawPixels(buffer, 0, ox, oy + y, width, 1, true);
		}
	}

	/**
	 * Scales the pixels in place to the given size.
	 */
	public void resizeTo(int width, int height) {
		// scalePixels reads the fields as the current size, so they are updated only after it.
		pixels = scalePixels(pixels, width, height);
		this.width = width;
		this.height = height;
	}

	/**
	 * Scales pixels of the current size to the given size by nearest neighbour.
	 *
	 * @param src Pixels of the current width and height.
	 * @return The new pixels, <code>width * height</code> bytes.
	 */
	byte[] scalePixels(byte[] src, int width, int height) {
		final byte[] dst = new byte[width * height];
		// Ratios in 16.16 fixed point, current size over new size.
		final int wr = (this.width << 16) / width;
		final int hr = (this.height << 16) / height;
		for (int y = 0; y < height; y++) {
			final int sy = ((y * hr) >> 16) * this.width;
			for (int x = 0; x < width; x++) {
				dst[y * width + x] = src[sy + ((x * wr) >> 16)];
			}
		}
		return dst;
	}
}
