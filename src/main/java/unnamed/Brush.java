package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The style of a widget: colours, opacity, font, background image, margins, paddings, alignment,
 * the background painter and the border. A value that is not set is taken from the base style.
 * <p>
 * Sides are numbered 0 top, 1 left, 2 bottom and 3 right.
 */
public final class Brush {
    /**
     * Holds only the values set on this style; a missing key falls through to base.
     */
    private final Hashtable values = new Hashtable();
    private Brush base;
    private Painter painter;
    private Border border;
    private Image image;
    private boolean scaled;
    /**
     * The widgets told when a notifying setter changes a value.
     */
    private final Vector widgets = new Vector();

    public Brush() {
    }

    /**
     * Builds a style from the theme entries <code>name.key=value</code>: colours as hexadecimal
     * RGB (fgColor, bgColor, color for a focused background, fillColor, pressedColor,
     * borderColor), opacity 0 to 255, margin and padding as one number or four (top, left,
     * bottom, right), font as face,style,size and align as 1 left, 3 right or 4 centre.
     */
    Brush(String name, Hashtable theme, Brush base) {
        this.base = base;
        String prefix = name + ".";
        String[] keys = {"fgColor", "bgColor", "color", "fillColor", "pressedColor", "borderColor"};
        for (int i = 0; i < keys.length; i++) {
            String v = (String) theme.get(prefix + keys[i]);
            if (v != null) {
                // Hexadecimal with no prefix: "ff0000" gives 0xff0000. A malformed value throws
                // NumberFormatException out of the constructor.
                values.put(keys[i], new Integer(Integer.parseInt(v.trim(), 16)));
            }
        }
        String v = (String) theme.get(prefix + "opacity");
        if (v != null) {
            values.put("opacity", new Integer(Integer.parseInt(v.trim())));
        }
        v = (String) theme.get(prefix + "align");
        if (v != null) {
            values.put("align", new Integer(Integer.parseInt(v.trim())));
        }
        putSides("margin", (String) theme.get(prefix + "margin"));
        putSides("padding", (String) theme.get(prefix + "padding"));
        v = (String) theme.get(prefix + "font");
        if (v != null) {
            int[] f = parseNumbers(v);
            // Needs at least three numbers; fewer throw ArrayIndexOutOfBoundsException.
            values.put("font", FontBase.get(f[0], f[1], f[2]));
        }
    }

    private void putSides(String key, String v) {
        if (v != null) {
            int[] n = parseNumbers(v);
            // Any count other than four uses the first number for every side. "2" gives 2,2,2,2,
            // and "1,2" gives 1,1,1,1.
            values.put(key, n.length == 4 ? n : new int[] {n[0], n[0], n[0], n[0]});
        }
    }

    private static int[] parseNumbers(String v) {
        Vector parts = new Vector();
        int start = 0;
        // The loop runs to length inclusive so the part after the last comma is taken too. "1, 2"
        // gives 1 and 2; an empty part throws NumberFormatException.
        for (int i = 0; i <= v.length(); i++) {
            if (i == v.length() || v.charAt(i) == ',') {
                parts.addElement(v.substring(start, i).trim());
                start = i + 1;
            }
        }
        int[] n = new int[parts.size()];
        for (int i = 0; i < n.length; i++) {
            n[i] = Integer.parseInt((String) parts.elementAt(i));
        }
        return n;
    }

    /**
     * A copy with the same values and base, used by no widget yet.
     */
    final Brush copy() {
        Brush b = new Brush();
        for (java.util.Enumeration e = values.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            // Values are shared by reference, including the margin and padding arrays. The painter
            // and the widget list are not carried over.
            b.values.put(key, values.get(key));
        }
        b.base = base;
        b.border = border;
        b.image = image;
        b.scaled = scaled;
        return b;
    }

    private Object get(String key) {
        Object v = values.get(key);
        if (v == null && base != null) {
            // Walks the base chain until a style has the value or has no base.
            return base.get(key);
        }
        return v;
    }

    private int getInt(String key, int defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : ((Integer) v).intValue();
    }

    private int getSide(String key, int side) {
        Object v = get(key);
        // side must be 0 to 3; a side with no value set is 0.
        return v == null ? 0 : ((int[]) v)[side];
    }

    private void set(String key, Object value, String property) {
        values.put(key, value);
        if (property != null) {
            // Only setters that pass a property name notify. The colour and alignment setters
            // change the value without telling the widgets.
            for (int i = 0; i < widgets.size(); i++) {
                ((Widget) widgets.elementAt(i)).styleChanged(property);
            }
        }
    }

    // ---------------------------------------------------------------- widgets

    public final void addWidget(Widget widget) {
        // A widget is listed once, so it is told of each change only once.
        if (!widgets.contains(widget)) {
            widgets.addElement(widget);
        }
    }

    public final void removeWidget(Widget widget) {
        widgets.removeElement(widget);
    }

    // ---------------------------------------------------------------- base

    public final Brush getBase() {
        return base;
    }

    /**
     * Takes the unset values from the given style from now on.
     */
    public final void inherit(Brush base) {
        this.base = base;
    }

    // ---------------------------------------------------------------- colours

    public final int getFgColor() {
        return getInt("fgColor", 0x000000);
    }

    public final void setFgColor(int rgb) {
        set("fgColor", new Integer(rgb), null);
    }

    public final int getBgColor() {
        return getInt("bgColor", 0xffffff);
    }

    public final void setBgColor(int rgb) {
        set("bgColor", new Integer(rgb), null);
    }

    /**
     * The background of a focused widget.
     */
    public final int getColor() {
        return getInt("color", 0xc0c0ff);
    }

    public final int getFillColor() {
        return getInt("fillColor", 0x808080);
    }

    public final int getPressedColor() {
        return getInt("pressedColor", 0x0000ff);
    }

    public final int getBorderColor() {
        return getInt("borderColor", 0x404040);
    }

    /**
     * The opacity of the background: 0 transparent, -1 (255) opaque.
     */
    public final byte getOpacity() {
        // Stored as 0 to 255; the byte cast turns 255 into -1 and 128 into -128.
        return (byte) getInt("opacity", 0);
    }

    /**
     * Sets the opacity of the background in percent.
     *
     * @param percent 0 to 100
     * @param notify whether the widgets are told
     */
    public final void setOpacity(int percent, boolean notify) {
        set("opacity", new Integer(percent * 255 / 100), notify ? "opacity" : null);
    }

    // ---------------------------------------------------------------- text

    public final FontBase getFont() {
        Object f = get("font");
        return f == null ? FontBase.getDefault() : (FontBase) f;
    }

    public final void setFont(FontBase font) {
        set("font", font, "font");
    }

    public final int getAlignment() {
        // The default alignment is 1, left.
        return getInt("align", 1);
    }

    public final void setAlignment(int alignment) {
        set("align", new Integer(alignment), null);
    }

    // ---------------------------------------------------------------- spacing

    public final int getMargin(int side) {
        return getSide("margin", side);
    }

    public final int getPadding(int side) {
        return getSide("padding", side);
    }

    /**
     * Sets the padding of all sides.
     */
    public final void setPadding(int padding) {
        set("padding", new int[] {padding, padding, padding, padding}, "padding");
    }

    /**
     * The margin and padding of a side together.
     */
    public final int getInset(int side) {
        // Example: top margin 2 and top padding 3 give inset 5.
        return getMargin(side) + getPadding(side);
    }

    // ---------------------------------------------------------------- background and border

    public final Painter getPainter() {
        return painter;
    }

    public final void setPainter(Painter painter) {
        this.painter = painter;
    }

    public final Image getImage() {
        return image;
    }

    /**
     * @param image the background image
     * @param scaled true to stretch it over the background, false to repeat it
     */
    public final void setImage(Image image, boolean scaled) {
        this.image = image;
        this.scaled = scaled;
    }

    public final boolean isScaled() {
        return scaled;
    }

    public final Border getBorder() {
        return border;
    }

    public final void setBorder(Border border) {
        this.border = border;
    }
}
