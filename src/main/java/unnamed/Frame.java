package unnamed;

import java.util.Vector;

/**
 * One frame of an {@link AnimatedImage} after its base frame: either a full set of pixels or
 * a base set of pixels with the rows that differ from it.
 */
final class Frame {

	/** The time the frame starts, in milliseconds from the start of the animation. */
	private final int time;

	/** The full pixels, or the base pixels of a row frame. */
	private final byte[] pixels;

	/** The indexes of the own rows, null for a full frame. */
	private final int[] rowIndexes;

	/** The own rows, in the order of the indexes. */
	private final byte[][] rows;

	/** The first changed row. */
	int start;

	/** One past the last changed row. */
	int end;

	/**
	 * Creates a full frame.
	 *
	 * @param time The start time of the frame.
	 * @param pixels All pixels of the frame.
	 */
	Frame(int time, byte[] pixels) {
		this.time = time;
		this.pixels = pixels;
		this.rowIndexes = null;
		this.rows = null;
		// Every row changes; the height is not known here, so the range runs to the largest
		// image height (sizes are signed shorts).
		this.start = 0;
		this.end = Short.MAX_VALUE;
	}

	/**
	 * Creates a row frame. The vectors are copied, as the reader keeps changing them.
	 *
	 * @param time The start time of the frame.
	 * @param basePixels The pixels of the rows the frame does not hold.
	 * @param rowIndexes The indexes of the rows, as Integers.
	 * @param rows The rows, byte arrays one image width long.
	 * @param delta True if the frame differs from the one before only in its rows, so only their
	 *            range has to be redrawn; false if the whole image has to be redrawn.
	 */
	Frame(int time, byte[] basePixels, Vector rowIndexes, Vector rows, boolean delta) {
		this.time = time;
		this.pixels = basePixels;
		final int count = rowIndexes.size();
		this.rowIndexes = new int[count];
		this.rows = new byte[count][];
		// Start high and end low so the min and max over the rows give their range: rows 4 and 9
		// give start 4 and end 10.
		this.start = Short.MAX_VALUE;
		this.end = 0;
		for (int i = 0; i < count; i++) {
			final int y = ((Integer) rowIndexes.elementAt(i)).intValue();
			this.rowIndexes[i] = y;
			this.rows[i] = (byte[]) rows.elementAt(i);
			start = Math.min(start, y);
			end = Math.max(end, y + 1);
		}
		// A frame that is not a delta, or has no own rows, redraws the whole image, like a full
		// frame.
		if (!delta || count == 0) {
			start = 0;
			end = Short.MAX_VALUE;
		}
	}

	/**
	 * Creates a scaled copy of a frame.
	 *
	 * @param time The start time of the frame.
	 * @param scaledBasePixels The source frame's pixels, already scaled to the new size.
	 * @param source The frame to scale.
	 * @param wr The width ratio, old over new, in 16.16 fixed point.
	 * @param hr The height ratio, old over new, in 16.16 fixed point.
	 * @param width The new width.
	 * @param height The new height.
	 */
	Frame(int time, byte[] scaledBasePixels, Frame source, int wr, int hr, int width, int height) {
		this.time = time;
		this.pixels = scaledBasePixels;
		// A full source frame stays full, and its changed range is the whole new height.
		if (source.rows == null) {
			this.rowIndexes = null;
			this.rows = null;
			this.start = 0;
			this.end = height;
			return;
		}

		final Vector indexes = new Vector();
		final Vector scaled = new Vector();
		// A new row gets an own row only when its source row is an own row of the source; the
		// others come from the scaled base pixels.
		for (int y = 0; y < height; y++) {
			// Maps a new row to its source row: hr 0x20000 (halving) maps new row 3 to source row
			// 6.
			final byte[] row = getRow(source, (y * hr) >> 16);
			if (row != null) {
				final byte[] dst = new byte[width];
				for (int x = 0; x < width; x++) {
					dst[x] = row[(x * wr) >> 16];
				}
				indexes.addElement(new Integer(y));
				scaled.addElement(dst);
			}
		}
		this.rowIndexes = new int[indexes.size()];
		this.rows = new byte[indexes.size()][];
		this.start = 0;
		this.end = height;
		for (int i = 0; i < rowIndexes.length; i++) {
			rowIndexes[i] = ((Integer) indexes.elementAt(i)).intValue();
			rows[i] = (byte[]) scaled.elementAt(i);
		}
		// A frame that redraws only its rows keeps doing so: the range of the scaled rows.
		if (source.end != Short.MAX_VALUE && rowIndexes.length > 0) {
			this.start = rowIndexes[0];
			this.end = rowIndexes[rowIndexes.length - 1] + 1;
		}
	}

	int getTime() {
		return time;
	}

	/**
	 * Returns the full pixels of a frame, or the base pixels of a row frame.
	 */
	static byte[] getPixels(Frame frame) {
		return frame.pixels;
	}

	/**
	 * Returns the frame's own row y, or null if the row comes from its pixels.
	 */
	static byte[] getRow(Frame frame, int y) {
		// A linear search; a full frame holds no own rows, so every row comes from its pixels.
		if (frame.rowIndexes != null) {
			for (int i = 0; i < frame.rowIndexes.length; i++) {
				if (frame.rowIndexes[i] == y) {
					return frame.rows[i];
				}
			}
		}
		return null;
	}
}
