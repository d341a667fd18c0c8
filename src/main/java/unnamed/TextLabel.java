package unnamed;

import java.util.Hashtable;

/**
 * A widget showing text and an optional Image. Painting and default size are both handed to the
 * current Screen.
 */
public class TextLabel extends Widget {
    private String text = "";
    private Image icon;
    private int alignment = 1;
    private int padding = 2;
    private int margin = 3;
    private String styleName = "Label";
    private int gap = 2;

    // The following are used for blinking support
    private int offset = 0;
    private boolean blinking = false;
    private boolean blinkEnabled = true;
    private long lastBlinkTime;
    private long blinkInterval;
    private boolean blinkDirection;

    /**
     * Flag that indicates if a widget is visible. Defaulted to true unless set differently.
     */
    private boolean visible2 = true;

    /** Whether a text wider than the label breaks into lines, or ends in ".." where it is cut. */
    private boolean wrapping;
    private boolean truncated;

    /**
     * Creates a label with the given text
     *
     * @param text - the text for this label
     */
    public TextLabel(String text) {
        // The raw text is stored first because localizeText uses it as the lookup key. A
        // translated value then replaces it.
        this.text = text;
        // if there is a dictionary available find the translated text
        localizeText();
        // Labels are created with auto sizing off.
        setShouldRecalcSize(false);
        // A plain label does not take the focus.
        setFocusable(false);
    }

    /**
     * Creates a label with the given text and style
     * @param text
     * @param style
     */
    TextLabel(String text, String style){
        this.text = text;
        // if there is a dictionary available find the translated text
        localizeText();
        setShouldRecalcSize(false);

        // The style name is kept, so getStyleName returns it instead of "Label".
        this.styleName = style;
        Brush s = Platform.getInstance().getStyle(style);
        // The looked-up style takes over this widget's current base before it replaces the
        // widget's style.
        s.inherit(getStyle().getBase());
        setStyle(s);
        setAlignment(4);
    }

    /**
     * Creates an empty label
     */
    public TextLabel() {
        this("");
    }

    /**
     * Creates a label with the given icon
     *
     * @param icon - the icon for this label
     */
    public TextLabel(Image icon) {
        // this("") runs localization and disabling first. The icon is then set directly, with no
        // registerWithContainer or requestLayout, unlike setIcon.
        this("");
        this.icon = icon;
    }

    /**
     * Sets the label text
     *
     * @param text - the text to display
     */
    public final void setText(String text) {
        this.text = text;
        localizeText();
        // The size is marked stale before layout is requested, so the new text is measured.
        setShouldRecalcSize(true);
        requestLayout();
    }

    /**
     * Sets the label text by looking up the corresponding value in the localization hashtable (if
     * one exists)
     */
    private void localizeText() {
        // A missing table or null text leaves the text unchanged. The lookup is one level deep: a
        // translated value is not looked up again.
        Hashtable h = Platform.getInstance().getLookupTable();
        if (h != null && text != null) {

            Object obj = h.get(text);
            if (obj != null) {
                // A non-String table value throws ClassCastException.
                text = (String) obj;
            }
        }
    }

    /**
     * @inheritDoc
     */
    final void attach() {
        super.attach();
        // A grabbed label is taken off a Tracker screen after attaching.
        if (isGrabbed()) {
            Screen s = Platform.getInstance().getScreen();
            if (s instanceof Tracker) {
                ((Tracker) s).unregister(this);
            }
        }
    }

    /**
     * Retrieves the label text
     *
     * @return the label text
     */
    public final String getText() {
        return text;
    }

    /**
     * Sets the icon for this label
     *
     * @param icon - the icon
     */
    public final void setIcon(Image icon) {
        // The same reference, including null to null, returns early and skips recalculation and
        // relayout.
        if (this.icon == icon) {
            return;
        }
        this.icon = icon;
        setShouldRecalcSize(true);
        registerWithContainer();
        requestLayout();
    }

    /**
     * @inheritDoc
     */
    final void registerWithContainer() {
        super.registerWithContainer();
        // a paintable icon is registered with the parent form
        if (icon != null && icon.isPaintable()) {
            Root parent = getContainer();
            if (parent != null) {
                parent.addPaintable(this);
            }
        }
    }

    /**
     * Returns the icon of this label
     *
     * @return the icon
     */
    public final Image getIcon() {
        return icon;
    }


    /**
     * Sets the text alignment within the label; only 1, 3 and 4 are accepted.
     *
     * @param alignment - the alignment
     */
    public final void setAlignment(int alignment) {
        // On a rejected value the exception leaves the previous alignment in place.
        if (alignment == 4 || alignment == 3 || alignment == 1) {
            this.alignment = alignment;
        } else {
            throw new IllegalArgumentException("Alignment can't be set to " + alignment);
        }
    }

    /**
     * Sets the padding between the icon and the label; the padding is always set to 4, the
     * argument is ignored.
     *
     * @param padding - the padding in pixels
     */
    public final void setPadding(int padding) {
        this.padding = 4;
    }

    /**
     * Returns the padding between the icon and the label
     *
     * @return - the padding in pixels
     */
    public final int getPadding() {
        return padding;
    }
    
    public final int getAlignment() {
        return alignment;
    }

    public final int getMargin() {
        return margin;
    }

    public final int getGap() {
        return gap;
    }

    /**
     * @inheritDoc
     */
    protected String getStyleName() {
        // A null style name falls back to "Label".
        return styleName == null ? "Label" : styleName;
    }

    /**
     * @inheritDoc
     */
    protected String describeState() {
        StringBuffer desc = new StringBuffer().append(super.describeState());
        desc.append(", text = ").append(text).append(", gap = ").append(gap);
        return desc.toString();
    }

    /**
     * @inheritDoc
     */
    public void paint(Painter2 graphics) {
        Screen scr = Platform.getInstance().getScreen();
        scr.paint(graphics, this);
    }

    /**
     * @inheritDoc
     */
    protected Dimension createDefaultSize() {
        Screen scr = Platform.getInstance().getScreen();
        return scr.measure(this);
    }

    /**
     * This method is only relevant for blinking label support, but notice that its possible to use it
     * without the blinking effect to slide the contents of the text.
     *
     * @return the pixel offset of the text in the label
     */
    public final int getOffset() {
        return offset;
    }

    /**
     * Sets a pixel offset for scrolling messages etc.
     *
     * @param offset the offset in pixels where to paint the text in the label
     */
    public final void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Makes the label start blinking.
     * <p>Blinking starts immediately after this method is invoked</p>
     *
     * @param duration the interval between blink steps in milliseconds
     * @param blinkStyle not used
     */
    public final void startBlink(long duration, boolean blinkStyle) {
        if (!blinkEnabled) return;
        // A detached label only records the blink state. An attached label without a parent Root
        // throws.
        if (!isDetached()) {
            final Root parentContainer = getContainer();
            if (parentContainer != null) {
                parentContainer.addPaintable(this);
            } else {
                throw new IllegalArgumentException("This method cannot be called before the Label is fully initialized");
            }
        }
        // The first step comes one full interval after this call, not immediately.
        lastBlinkTime = System.currentTimeMillis();
        blinkInterval = duration;
        blinking = true;
        blinkDirection = true;
    }

    /**
     * Stops the blinking on this label if the label was blinking, otherwise this method has no effect.
     */
    public final void stopBlink() {
        blinking = false;
        // The offset returns to 0 so the text is painted unshifted again.
        offset = 0;
    }

    /**
     * @return true while the label is blinking
     */
    public final boolean isBlinking() {
        return blinking;
    }

    /**
     * Hides the label; the argument is ignored.
     *
     * @param visible not used
     */
    public final void setVisible2(boolean visible) {
        this.visible2 = false;
    }

    public final boolean isVisible2() {
        return visible2;
    }

    public final void setWrapping(boolean wrapping) {
        this.wrapping = wrapping;
        setShouldRecalcSize(true);
    }

    public final boolean isWrapping() {
        return wrapping;
    }

    public final void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public final boolean isTruncated() {
        return truncated;
    }

    /**
     * @inheritDoc
     */
    public boolean isActive() {
        boolean ret = false;
        // The strict comparison means that with lastBlinkTime 1000 and interval 500, the first
        // step is at 1501. While blinkDirection is true, each step moves the offset by -2, so
        // three steps give -6.
        if (blinking && (lastBlinkTime + blinkInterval < System.currentTimeMillis())) {
            lastBlinkTime = System.currentTimeMillis();
            if (blinkDirection) {
                offset -= 2;
            } else {
                offset += 2;
            }
            ret = true;
        }
        // The cast relies on isPaintable implying that the icon implements Paintable.
        ret |= (icon != null && icon.isPaintable() && ((Paintable) icon).isActive());
        // super.isActive is always evaluated, even when a blink step already made ret true.
        boolean superActive = super.isActive();
        return (ret || superActive);
    }
}
