package unnamed;

import java.util.Hashtable;

/**
 * Base font class for all fonts.
 *
 */
public abstract class FontBase {

    private static FontBase defaultFont;
    private static Hashtable fonts = new Hashtable();

    protected FontBase() {
    }

    public static FontBase get(String name)
    {
        return (FontBase)fonts.get(name);
    }

    public void setMode(byte mode) {
    }

    public static FontBase register(String name, Image img, int[] cutOffsets, int[] charWidths, String lookupString)
    {
        ImageFont font = new ImageFont(img, cutOffsets, charWidths, lookupString);
        fonts.put(name, font);
        return font;
    }

    /**
     * Returns a new native font for the given face, style and size.
     *
     * @return the font
     */
    public static FontBase get(int face, int style, int size) {

        return new NativeFont(face, style, size);
    }

     /**
     * Gets the total pixel width of the given <code>char</code> array. The
     * width and offset are the number of characters to consider,
     * everything else is ignored.
     *
     * @param ch the array of <code>char</code>s
     * @param offset an initial offset into the array
     * @param length the total number of <code>char</code>s to sum the width
     * @return the integer width in pixels of the characters
     */
    public int charsWidth(char[] ch, int offset, int length) {
        int width = 0;
        for (int i = 0; i < length; i++) {
            // Reads ch[offset] through ch[offset+length-1]; those must lie inside the array.
            width += charWidth(ch[i+offset]);
        }
        return width;
    }

    /**
     * Gets the total pixel width of <code>length</code> characters
     * of the given <code>String</code> from <code>offset</code> on.
     *
     * @param s the string
     * @param offset the index of the first character to measure
     * @param length the total number of <code>char</code>s to sum the width
     * @return the integer width in pixels of the characters
     */
    public int stringWidthRange(String s, int offset, int length) {
        return charsWidth(s.toCharArray(), offset, length);
    }

    /**
     * Gets the total pixel width of the given <code>String</code>
     *
     * @param s the string
     * @return the integer width in pixels of the characters
     */
    public int stringWidth(String s) {
        // Null and empty strings measure 0 without calling charWidth.
        if(s == null || s.length() == 0) {
            return 0;
        }
        return stringWidthRange(s, 0, s.length());
    }

    /**
     * Returns the width of a char.
     * @param ch the char
     * @return the integer width in pixels of the char
     */
    public abstract int charWidth(char ch);

    /**
     * Returns the height of any char.
     * @return the integer height in pixels of the char
     */
    public abstract int getHeight();

    abstract void drawChar(Painter2 g, char c, int x, int y);

    public static FontBase getDefault() {
        if (defaultFont == null) {
            // Set lazily once, then the same instance is returned every time.
            defaultFont = NativeFont.EMPTY;
        }
        return defaultFont;
    }

    // draws the first length chars of data; offset is not used
    void drawChars(Painter2 g, char[] data, int offset, int length, int x, int y)
    {
        char c;
        for(int iter = 0 ; iter < length ; iter++) {
            // Always starts at data[0], ignoring offset.
            c = data[iter];
            drawChar(g, c, x, y);
            // Each character advances x by its own width, so glyphs sit edge to edge.
            x += charWidth(c);
        }
    }
}
