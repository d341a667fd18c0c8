/*
 * Implements the drawing, font and input backend on MIDP. Each drawing call casts its target to a
 * Graphics and forwards it; only fillRect does extra work, blending a translucent fill by building
 * an ARGB image. A full-screen canvas, made in the constructor, is the screen target, and the
 * static on-methods turn key, pointer and size events into KeyMapper dispatches. editText records
 * the area and form, then swaps the display to a TextBox whose commands go to one shared
 * CommandHandler; the static accessors expose that state. setTextBox(owner, null) shows the canvas
 * again. Until setDisplay binds a display, screen switches are skipped.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDP backend: draws with a {@link Graphics}, measures with MIDP fonts, paints on a full
 * screen {@link GameCanvasView} whose keys and pointer go to the current form, and edits text
 * in a native {@link TextBox}.
 */
final class StorageImpl implements Storage {
    /** The editor's OK command, labelled from the localisation table on first use. */
    private static Command okCommand;
    /**
     * Places every string, image and copied area by its top left corner, so x and y mean the same
     * point in all drawing calls.
     */
    private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;

    /**
     * Made once in the constructor and used for the backend's whole life as the screen, its target
     * and its size.
     */
    private final GameCanvasView canvas;
    /**
     * One listener, built with this backend, is attached to every editor that editText opens.
     */
    private final CommandHandler handler;
    /**
     * Null until setDisplay; while null, showCanvas, editText and closing the editor change
     * nothing on screen.
     */
    private Display display;
    /**
     * Starts opaque so fillRect uses the plain Graphics fill until setAlpha lowers it; only
     * fillRect reads it.
     */
    private int alpha = 255;

    /** The native editor while one is open, the area it edits and the form of the area. */
    private TextBox textBox;
    /**
     * Set by editText and left in place when the editor closes, since setTextBox clears only
     * textBox.
     */
    private TextArea target;
    private Root root;

    /**
     * Full-screen mode makes the canvas's width and height, which getScreenWidth and
     * getScreenHeight report, cover the whole display.
     */
    StorageImpl() {
        canvas = new GameCanvasView(this);
        canvas.setFullScreenMode(true);
        handler = new CommandHandler(this);
    }

    // ---------------------------------------------------------------- the statics the canvas and the editor's handler call

    static Command getOkCommand() {
        // Made on the first call and shared by every backend, because the field is static; the
        // label is looked up only then and stays fixed afterwards.
        if (okCommand == null) {
            okCommand = new Command(Root.text("CMD_OK", "OK"), Command.OK, 1);
        }
        return okCommand;
    }

    static TextBox getTextBox(StorageImpl owner) {
        return owner.textBox;
    }

    /**
     * Sets the open editor; null closes it and shows the canvas again.
     */
    static void setTextBox(StorageImpl owner, TextBox box) {
        // Setting a box here does not show it, since editText does that; clearing it brings back
        // the canvas only when a display is bound.
        owner.textBox = box;
        if (box == null && owner.display != null) {
            owner.display.setCurrent(owner.canvas);
        }
    }

    static TextArea getTarget(StorageImpl owner) {
        return owner.target;
    }

    static Root getRoot(StorageImpl owner) {
        return owner.root;
    }

    /**
     * Keys pass their code as the first value and 0 as the second; the owner argument is not read
     * by any of these forwarders.
     */
    static void onKeyPressed(StorageImpl owner, int keyCode) {
        KeyMapper.getInstance().dispatch(KeyMapper.KEY_PRESSED, keyCode, 0);
    }

    static void onKeyReleased(StorageImpl owner, int keyCode) {
        KeyMapper.getInstance().dispatch(KeyMapper.KEY_RELEASED, keyCode, 0);
    }

    /**
     * Pointer events pass the x and y coordinates as the two values.
     */
    static void onPointerPressed(StorageImpl owner, int x, int y) {
        KeyMapper.getInstance().dispatch(KeyMapper.POINTER_PRESSED, x, y);
    }

    static void onPointerDragged(StorageImpl owner, int x, int y) {
        KeyMapper.getInstance().dispatch(KeyMapper.POINTER_DRAGGED, x, y);
    }

    static void onPointerReleased(StorageImpl owner, int x, int y) {
        KeyMapper.getInstance().dispatch(KeyMapper.POINTER_RELEASED, x, y);
    }

    /**
     * A size change passes the new width and height as the two values.
     */
    static void onSizeChanged(StorageImpl owner, int width, int height) {
        KeyMapper.getInstance().dispatch(KeyMapper.SIZE_CHANGED, width, height);
    }

    // ---------------------------------------------------------------- drawing

    public final void setColor(Object target, int rgb) {
        ((Graphics) target).setColor(rgb);
    }

    /**
     * A null font sets the device default font, through font().
     */
    public final void setFont(Object target, Object font) {
        ((Graphics) target).setFont(font(font));
    }

    public final int getClipX(Object target) {
        return ((Graphics) target).getClipX();
    }

    public final int getClipY(Object target) {
        return ((Graphics) target).getClipY();
    }

    public final int getClipWidth(Object target) {
        return ((Graphics) target).getClipWidth();
    }

    public final int getClipHeight(Object target) {
        return ((Graphics) target).getClipHeight();
    }

    public final void clipRect(Object target, int x, int y, int width, int height) {
        ((Graphics) target).clipRect(x, y, width, height);
    }

    public final void setClip(Object target, int x, int y, int width, int height) {
        ((Graphics) target).setClip(x, y, width, height);
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public final int getAlpha() {
        return alpha;
    }

    /**
     * Full or greater opacity takes the direct Graphics fill; zero or negative alpha, or an empty
     * rectangle, draws nothing.
     */
    public final void fillRect(Object target, int x, int y, int width, int height) {
        Graphics g = (Graphics) target;
        if (alpha >= 255) {
            g.fillRect(x, y, width, height);
        } else if (alpha > 0 && width > 0 && height > 0) {
            // Builds one ARGB value per pixel: alpha in the top byte over the current colour's
            // RGB, e.g. alpha 128 with colour 0x336699 gives 0x80336699. The array holds width *
            // height values and is made on each call.
            int[] pixels = new int[width * height];
            int argb = (alpha << 24) | (g.getColor() & 0xffffff);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            drawPixels(target, pixels, 0, x, y, width, height, true);
        }
    }

    /**
     * Both corner arcs are fixed at 6 pixels wide and high.
     */
    public final void drawRoundRect(Object target, int x, int y, int width, int height) {
        ((Graphics) target).drawRoundRect(x, y, width, height, 6, 6);
    }

    public final void drawString(Object target, String text, int x, int y) {
        ((Graphics) target).drawString(text, x, y, ANCHOR);
    }

    public final void drawObject(Object target, Object image, int x, int y) {
        ((Graphics) target).drawImage((Image) image, x, y, ANCHOR);
    }

    public final void drawObject(Object target, Object image, int x, int y, int width) {
        Image img = (Image) image;
        ((Graphics) target).drawRegion(img, 0, 0, Math.min(width, img.getWidth()), img.getHeight(), 0, x, y, ANCHOR);
    }

    /**
     * Draws through an image made of the pixels, which keeps their transparency and the clip.
     */
    public final void drawPixels(Object target, int[] pixels, int offset, int x, int y, int width, int height, boolean alpha) {
        int[] rgb = pixels;
        // createRGBImage reads from index 0 with rows width apart, so a non-zero offset copies
        // width * height values starting there into a new array; with offset 0, the caller's array
        // is passed as it is.
        if (offset != 0) {
            rgb = new int[width * height];
            System.arraycopy(pixels, offset, rgb, 0, rgb.length);
        }
        ((Graphics) target).drawImage(Image.createRGBImage(rgb, width, height, alpha), x, y, ANCHOR);
    }

    public final void fillGradient(Object target, int x, int y, int width, int height, int color, int anchor, boolean alpha) {
        Graphics g = (Graphics) target;
        // Draws one horizontal line per row, each channel scaled by (height - j) / height. With
        // height 4 and a red channel of 200, the rows get 200, 150, 100 and 50; a height of 0
        // draws nothing.
        for (int j = 0; j < height; j++) {
            int f = height - j;
            g.setColor((((color >> 16) & 0xff) * f / height) << 16 | (((color >> 8) & 0xff) * f / height) << 8
                    | (color & 0xff) * f / height);
            g.drawLine(x, y + j, x + width - 1, y + j);
        }
    }

    public final void fillTriangle(Object target, int x1, int y1, int x2, int y2, int x3, int y3) {
        ((Graphics) target).fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public final void drawArc(Object target, int x, int y, int width, int height, int startAngle, int arcAngle) {
        ((Graphics) target).drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public final void fillArc(Object target, int x, int y, int width, int height, int startAngle, int arcAngle) {
        ((Graphics) target).fillArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * Fills the same arc as fillArc.
     */
    public final void fillArcRange(Object target, int x, int y, int width, int height, int startAngle, int arcAngle) {
        ((Graphics) target).fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public final void drawLine(Object target, int x1, int y1, int x2, int y2) {
        ((Graphics) target).drawLine(x1, y1, x2, y2);
    }

    public final void copyArea(Object target, int xSrc, int ySrc, int x, int y, int width, int height) {
        ((Graphics) target).copyArea(xSrc, ySrc, width, height, x, y, ANCHOR);
    }

    // ---------------------------------------------------------------- fonts

    private static Font font(Object font) {
        // Maps a null font handle to the device default, so every font method can be called
        // without one.
        return font == null ? Font.getDefaultFont() : (Font) font;
    }

    public final Object createFont(int face, int style, int size) {
        // The arguments are MIDP face, style and size constants; the Font is returned as a plain
        // handle.
        return Font.getFont(face, style, size);
    }

    public final int charWidth(Object font, char ch) {
        return font(font).charWidth(ch);
    }

    public final int charsWidth(Object font, char[] ch, int offset, int length) {
        return font(font).charsWidth(ch, offset, length);
    }

    public final int stringWidth(Object font, String text) {
        return font(font).stringWidth(text);
    }

    public final int getFontHeight(Object font) {
        return font(font).getHeight();
    }

    // ---------------------------------------------------------------- screen and input

    public final void setDisplay(Object midlet) {
        // The argument must be a MIDlet, since the cast throws ClassCastException otherwise.
        display = Display.getDisplay((MIDlet) midlet);
    }

    public final void showCanvas() {
        if (display != null) {
            display.setCurrent(canvas);
        }
    }

    public final Object getScreenTarget() {
        return canvas.getGraphics();
    }

    public final void flushScreen() {
        canvas.flushGraphics();
    }

    /**
     * Reports the canvas's size in full-screen mode, set in the constructor.
     */
    public final int getScreenWidth() {
        return canvas.getWidth();
    }

    public final int getScreenHeight() {
        return canvas.getHeight();
    }

    public final int getGameAction(int keyCode) {
        // MIDP throws IllegalArgumentException for a code that is not a valid key; that case
        // returns 0, the interface's value for no action.
        try {
            return canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // not a key of the device
            return 0;
        }
    }

    public final void editText(TextArea area, Root form, int maxLength, String text) {
        // The area and form are stored before the editor appears, so the static accessors already
        // return them when its commands arrive.
        target = area;
        root = form;
        // The maximum size is the larger of maxLength and the text's length, because a TextBox
        // rejects starting text longer than its maximum; maxLength 10 with a 15-character text
        // gives 15. The text must not be null.
        TextBox box = new TextBox("", text, Math.max(maxLength, text.length()), TextField.ANY);
        box.addCommand(getOkCommand());
        // The OK command is shared by all editors, while a new Cancel command is made each time.
        box.addCommand(new Command(Root.text("CMD_CANCEL", "Cancel"), Command.CANCEL, 2));
        box.setCommandListener(handler);
        // Stored before the display switches, so getTextBox returns the box as soon as it is
        // shown.
        textBox = box;
        if (display != null) {
            display.setCurrent(box);
        }
    }
}
