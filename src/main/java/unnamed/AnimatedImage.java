package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Provides animated image capabilities.
 */
public final class AnimatedImage extends ImageBase implements Paintable {

	/** The frames of the animation. */
	private Frame[] frames;

	/** The current frame index. */
	private int frameIndex;

	/** The time the animation was started. */
	private long startTime;

	/** The total duration of the animation. */
	private int duration;

	/** True if the animation should loop forever, false if it should only play once. */
	private boolean looping;

	/**
	 * Creates a new instance.
	 *
	 * @param width The width of the image in pixels.
	 * @param height The height of the image in pixels.
	 * @param palette The palette of the image.
	 * @param pixels The pixel data of the base frame.
	 */
	private AnimatedImage(int width, int height, int[] palette, byte[] pixels) {
		super(width, height, palette, pixels);
	}

	/**
	 * Reads an animated image from a stream.
	 *
	 * @param in The stream to read from.
	 * @return The newly read image.
	 */
	public static AnimatedImage read(final DataInputStream in) throws IOException {
		// The palette size is one unsigned byte, so 0 to 255 colours; every pixel byte indexes
		// into it.
		final int pc = in.readByte() & 0xFF;
		final int[] palette = new int[pc];
		for (int i = 0; i < palette.length; i++) {
			palette[i] = in.readInt();
		}

		// Sizes are signed shorts, so anything above 32767 reads as negative and is rejected
		// below.
		final int width = in.readShort();
		final int height = in.readShort();
		if (width < 0 || height < 0) {
			throw new IOException("Invalid image size: " + width + "x" + height);
		}
		final int fc = in.readByte() & 0xFF;
		if (fc < 1) {
			throw new IOException("Invalid frame count: " + fc);
		}
		// Clamped to at least 1 because isActive takes the elapsed time modulo the duration.
		final int duration = Math.max(1, in.readInt());
		final boolean looping = in.readBoolean();

		// One byte per pixel, row by row: a 4x3 image is 12 bytes.
		final byte[] pixels = new byte[width * height];
		in.readFully(pixels);

		final AnimatedImage image = new AnimatedImage(width, height, palette, pixels);
		// The first frame is the base pixels held by the superclass, so only the remaining fc - 1
		// frames are stored here.
		image.frames = new Frame[fc - 1];
		image.duration = duration;
		image.looping = looping;

		// Frame times are cumulative: delays 100, 50, 200 give frames at 100, 150 and 350 ms.
		int time = 0;
		byte[] basePixels = pixels;
		Vector indexes = new Vector();
		Vector rows = new Vector();
		byte[] buffer;
		Integer row;

		for (int i = 1; i < fc; i++) {
			time += in.readInt();
			if (in.readBoolean()) {
				buffer = new byte[width * height];
				in.readFully(buffer);
				image.frames[i - 1] = new Frame(time, buffer);
				// A full frame becomes the base for the row frames that follow, so the collected
				// rows are cleared.
				basePixels = buffer;
				rows.removeAllElements(); // quick reset
				indexes.removeAllElements();
			} else {
				final boolean delta = in.readBoolean();
				// Rows are read until -1; a row index listed again replaces the earlier row so
				// each index appears once.
				for (int rowIndex = in.readShort(); rowIndex != -1; rowIndex = in.readShort()) {
					if (rowIndex < 0 || rowIndex >= height) {
						throw new IOException("Invalid row index: " + rowIndex);
					}
					buffer = new byte[width];
					in.readFully(buffer);

					row = new Integer(rowIndex);
					int index = indexes.indexOf(row);
					if (index > -1) {
						indexes.removeElementAt(index);
						rows.removeElementAt(index);
					}

					indexes.addElement(row);
					rows.addElement(buffer);
				}
				// Row frames copy the shared vectors, which keep changing while later frames
				// are read.
				image.frames[i - 1] = new Frame(time, basePixels, indexes, rows, delta);
			}
		}

		return image;
	}

	/**
	 * Checks if the current frame index was changed.
	 *
	 * @return True if the view has to be repainted.
	 */
	public final boolean isActive() {
		// A one-frame image (frame count 1) has no stored frames to change to.
		if (frames.length == 0) {
			return false;
		}
		// The first call only records the start time, so the clock starts when painting begins.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
			return false;
		}

		final long curTime = System.currentTimeMillis();
		// Elapsed milliseconds; once looping, the modulo keeps this below the duration.
		int time = (int) (curTime - startTime);

		if (looping) {
			time %= duration;
		} else if (time > duration) {
			return false;
		}

		// Index frames.length means the last stored frame is showing; frame 0 is the base image.
		if (frameIndex == frames.length) {
			if (time >= duration || time < frames[frames.length - 1].getTime()) {
				frameIndex = 0;
				return true;
			}
		} else if (time >= frames[frameIndex].getTime()) {
			frameIndex++;
			if (frameIndex > frames.length + 1) {
				frameIndex = 0;
			}
			return true;
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void paint(Painter2 g) {
		renderFrame(g, 0, 0);
	}

	/**
	 * Paints the image to the given painter.
	 *
	 * @param g The painter.
	 * @param ox The x position where to draw the image, in pixels.
	 * @param oy The y position where to draw the image, in pixels.
	 */
	final void renderFrame(Painter2 g, int ox, int oy) {
		// Index 0 draws the base image held by the superclass.
		if (frameIndex == 0) {
			super.renderFrame(g, ox, oy);
			return;
		}

		final int width = getWidth();
		if (buffer == null || buffer.length < width) {
			buffer = new int[width];
		}

		final int clipHeight = g.getClipHeight();
		final int clipBottom = g.getClipY() + clipHeight;
		int startRow = 0, endRow = getHeight();
		if (g.getClipY() > oy) {
			startRow = g.getClipY() - oy;
		}
		if (clipBottom < oy + getHeight()) {
			endRow = clipBottom - oy;
		}

		// Frame index n maps to frames[n - 1] because the base frame is not stored in the array.
		final Frame frame = frames[frameIndex - 1];
		final byte[] basePixels = Frame.getPixels(frame);
		final int[] palette = this.palette;
		for (int y = startRow; y < endRow; y++) {
			// A row stored in the frame takes priority; otherwise the row comes from that frame's
			// base pixels.
			byte[] row = Frame.getRow(frame, y);
			if (row != null) {
				for (int x = 0; x < width; x++) {
					final int index = row[x] & 0xFF;
					buffer[x] = palette[index];
				}
			} else {
				final int yw = y * width;
				for (int x = 0; x < width; x++) {
					final int index = basePixels[x + yw] & 0xFF;
					buffer[x] = palette[index];
				}
			}
			// One row is drawn per call, reusing a buffer that holds width colours.
			g.drawPixels(buffer, 0, ox, oy + y, width, 1, true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final void resizeTo(int width, int height) {
		// The scaled copy is built before the superclass resize, because getScaled reads the
		// current width and height.
		final AnimatedImage image = (AnimatedImage) getScaled(width, height);
		super.resizeTo(width, height);
		frames = image.frames;
	}

	/**
	 * {@inheritDoc}
	 */
	public final Image getScaled(final int width, final int height) {
		final int oldWidth = getWidth();
		final int oldHeight = getHeight();

		if (oldWidth == width && oldHeight == height) {
			return this;
		}

		byte[] basePixels = pixels;
		final AnimatedImage image = new AnimatedImage(width, height, palette, scalePixels(pixels, width, height));
		image.looping = looping;
		image.duration = duration;
		image.startTime = startTime;
		image.frameIndex = frameIndex;
		image.frames = new Frame[frames.length];

		byte[] fp = image.pixels;
		byte[] fbp;
		// Ratios in 16.16 fixed point: scaling 100 rows to 50 gives (100 << 16) / 50 = 131072,
		// which is 2.0.
		final int hr = (oldHeight << 16) / height;
		final int wr = (oldWidth << 16) / width;
		for (int i = 0; i < frames.length; i++) {
			// Frames that share one base array are scaled only once, and the result is shared
			// again.
			if ((fbp = Frame.getPixels(frames[i])) != basePixels) {
				basePixels = fbp;
				fp = scalePixels(fbp, width, height);
			}
			image.frames[i] = new Frame(frames[i].getTime(), fp, frames[i], wr, hr, width, height);
		}

		return image;
	}

	/**
	 * Checks if playing the animation is allowed.
	 *
	 * @return True if the animation is allowed.
	 */
	public final boolean isAnimated() {
		return true;
	}

	/**
	 * Returns the region that has to be redrawn for the current frame.
	 *
	 * @return The area.
	 */
	final Rect getFrameBounds() {
		if (frameIndex == 0) {
			return null;
		}
		// The last frame reuses the bounds stored in frames[0].
		final int fi = (frameIndex == frames.length) ? 0 : frameIndex;
		return new Rect(0, frames[fi].start, new Dimension(getWidth(), frames[fi].end - frames[fi].start));
	}
}
