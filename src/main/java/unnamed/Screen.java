package unnamed;

/**
 * The look of the toolkit: paints and measures each kind of widget and the scroll bars, and
 * sets the time that animations take.
 */
public abstract class Screen {
    /**
     * Both bar sizes return this one value, so a horizontal bar is as high as a vertical bar is
     * wide. The list measure adds it to the list's width.
     */
    private static final int BAR_SIZE = 4;
    private static final int SCROLL_DURATION = 200;

    private boolean border;

    /**
     * The height of a horizontal scroll bar.
     */
    public static int getHorizontalBarHeight() {
        return BAR_SIZE;
    }

    /**
     * The width of a vertical scroll bar.
     */
    public static int getVerticalBarWidth() {
        return BAR_SIZE;
    }

    /**
     * The time in milliseconds that scroll animations take.
     */
    public final int getScrollDuration() {
        return SCROLL_DURATION;
    }

    /**
     * Whether styles made from now on frame the focused widget.
     */
    public final void setBorder(boolean border) {
        this.border = border;
    }

    /**
     * Returns the flag that setBorder last set; it is false until then.
     */
    public final boolean hasBorder() {
        return border;
    }

    /**
     * A widget was attached to a shown form; the look keeps no list of them.
     */
    public final void addWidget(Widget widget) {
    }

    /**
     * A new style with the default values, used by no widget yet.
     */
    public final Brush getDefaultStyle() {
        // Looked up by the name "Default" on every call; it is not kept in a field.
        return Platform.getInstance().getStyle("Default");
    }

    public abstract void paint(Painter2 g, TextLabel label);

    public abstract Dimension measure(TextLabel label);

    public abstract void paint(Painter2 g, RadioButton button);

    public abstract Dimension getPreferredSize(RadioButton button);

    public abstract void drawCheckBox(Painter2 g, CheckBox box);

    public abstract Dimension measureCheckBox(CheckBox box);

    public abstract void paintText(Painter2 g, TextArea area);

    /**
     * @param preferred true for the preferred size, false for the size of the whole text
     */
    public abstract Dimension measure(TextArea area, boolean preferred);

    public abstract Dimension measure(ListBox list);

    /**
     * Paints the vertical scroll bar of a widget.
     *
     * @param start the part of the content above the view, 0 to 1
     * @param length the part of the content in the view, 0 to 1
     */
    public abstract void paintScrollbar(Painter2 g, Widget widget, float start, float length);

    /**
     * Takes the same start and length, each 0 to 1, as paintScrollbar.
     */
    public abstract void drawScrollbar(Painter2 g, TextArea area, float start, float length);
}
