package unnamed;

/**
 * The drawing, font and input backend of the toolkit. A drawing target is the platform's
 * graphics object and a font handle the platform's font; both pass through as plain objects.
 * <p>
 * {@link #clipRect} narrows the clip to a rectangle and {@link #setClip} sets it;
 * {@link #fillRect} fills it, blended with the current alpha.
 */
public interface Storage {

    // ---------------------------------------------------------------- drawing

    public void setColor(Object target, int rgb);

    /**
     * Takes a handle from createFont. The MIDP backend maps a null font to the platform default.
     */
    public void setFont(Object target, Object font);

    /**
     * Together the four clip getters give the current clip rectangle. Since clipRect only narrows,
     * save it with these before narrowing and put it back with setClip.
     */
    public int getClipX(Object target);

    public int getClipY(Object target);

    public int getClipWidth(Object target);

    public int getClipHeight(Object target);

    /** Narrows the clip to the rectangle. */
    public void clipRect(Object target, int x, int y, int width, int height);

    /** Sets the clip to the rectangle. */
    public void setClip(Object target, int x, int y, int width, int height);

    /** Sets the opacity, 0 to 255, that fills are blended with. */
    public void setAlpha(int alpha);

    /**
     * The opacity is held by the backend, not by a target. It stays in force for every later fill
     * on any target until it is set again; 255 is opaque.
     */
    public int getAlpha();

    /** Fills the rectangle with the current colour and opacity. */
    public void fillRect(Object target, int x, int y, int width, int height);

    /**
     * The corner rounding is fixed by the backend, since there are no arc arguments.
     */
    public void drawRoundRect(Object target, int x, int y, int width, int height);

    public void drawString(Object target, String text, int x, int y);

    /** Draws a platform image with its top left corner at the point. */
    public void drawObject(Object target, Object image, int x, int y);

    /** Draws the left <code>width</code> columns of a platform image. */
    public void drawObject(Object target, Object image, int x, int y, int width);

    /** Draws ARGB pixels, <code>width</code> per row. */
    public void drawPixels(Object target, int[] pixels, int offset, int x, int y, int width, int height, boolean alpha);

    /** Fills the rectangle from the given colour at the top to black at the bottom. */
    public void fillGradient(Object target, int x, int y, int width, int height, int color, int anchor, boolean alpha);

    public void fillTriangle(Object target, int x1, int y1, int x2, int y2, int x3, int y3);

    public void drawArc(Object target, int x, int y, int width, int height, int startAngle, int arcAngle);

    public void fillArc(Object target, int x, int y, int width, int height, int startAngle, int arcAngle);

    /**
     * Takes the same arguments as fillArc.
     */
    public void fillArcRange(Object target, int x, int y, int width, int height, int startAngle, int arcAngle);

    public void drawLine(Object target, int x1, int y1, int x2, int y2);

    /** Copies an area of the target to another place on it. */
    public void copyArea(Object target, int xSrc, int ySrc, int x, int y, int width, int height);

    // ---------------------------------------------------------------- fonts

    /** Returns the platform font of the face, style and size. */
    public Object createFont(int face, int style, int size);

    public int charWidth(Object font, char ch);

    /**
     * Measures length characters starting at offset, in pixels of the given font.
     */
    public int charsWidth(Object font, char[] ch, int offset, int length);

    public int stringWidth(Object font, String text);

    /**
     * The height of one line of the font; label lines are stacked by this amount.
     */
    public int getFontHeight(Object font);

    // ---------------------------------------------------------------- screen and input

    /** Binds the backend to the application's display. */
    public void setDisplay(Object midlet);

    /** Makes the drawing canvas the current screen. */
    public void showCanvas();

    /** The drawing target of the screen. */
    public Object getScreenTarget();

    /** Shows what was drawn on the screen target. */
    public void flushScreen();

    public int getScreenWidth();

    public int getScreenHeight();

    /** Returns the game action of a key code, 0 for none. */
    public int getGameAction(int keyCode);

    /** Opens the native text editor on the text of the widget. */
    public void editText(TextArea target, Root root, int maxLength, String text);
}
