package unnamed;

import java.util.Vector;

/**
 * A container: holds widgets and places them with its layout.
 */
public class Callback extends Widget {
    private final Vector widgets = new Vector();
    private Layout layout;
    private boolean scrollable;

    public Callback() {
        this(new Layout());
    }

    public Callback(Layout layout) {
        this.layout = layout;
        setFocusable(false);
    }

    protected String getStyleName() {
        return "Container";
    }

    public final void setLayout(Layout layout) {
        this.layout = layout;
        setShouldRecalcSize(true);
    }

    public final void add(Widget widget) {
        // The widget tree is changed under KeyMapper.LOCK, the same lock layout holds.
        synchronized (KeyMapper.LOCK) {
            widgets.addElement(widget);
            widget.setParent(this);
            // A widget added to a container already attached is attached at once. Otherwise it is
            // attached along with the container.
            if (isAttached()) {
                widget.attach();
            }
            setShouldRecalcSize(true);
            focusChanged();
        }
    }

    /**
     * Adds the widget to a region of the layout, such as "North".
     */
    public final void addRegion(String region, Widget widget) {
        layout.setRegion(widget, region);
        add(widget);
    }

    public final void removeAll() {
        synchronized (KeyMapper.LOCK) {
            for (int i = 0; i < widgets.size(); i++) {
                Widget w = (Widget) widgets.elementAt(i);
                // Each widget is detached and unparented before the list is emptied.
                w.detach();
                w.setParent(null);
            }
            widgets.removeAllElements();
            setShouldRecalcSize(true);
            focusChanged();
        }
    }

    private void focusChanged() {
        Root root = getContainer();
        if (root != null) {
            // Marks the root so it takes account of the changed widgets.
            root.markDirty();
        }
    }

    public final int getWidgetCount() {
        return widgets.size();
    }

    public final Widget getWidgetAt(int index) {
        return (Widget) widgets.elementAt(index);
    }

    /**
     * Places the widgets, and those of the containers inside, within the current size; a
     * scrollable container places them within its whole content.
     */
    public void layout() {
        synchronized (KeyMapper.LOCK) {
            // The real height is kept so it can be restored after layout.
            int height = getHeight();
            if (scrollable) {
                // A scrollable container is laid out at least as tall as its content. A 100-high
                // container with 300 of content lays out over 300.
                setHeight(Math.max(height, getContentSize().getHeight()));
            }
            layout.layoutContainer(this);
            // Restored so the container still shows only its own height.
            setHeight(height);
            for (int i = 0; i < widgets.size(); i++) {
                Object w = widgets.elementAt(i);
                // Nested containers are laid out after this one has set their sizes.
                if (w instanceof Callback) {
                    ((Callback) w).layout();
                }
            }
        }
    }

    /**
     * Measures and places the widgets again and repaints.
     */
    public final void relayout() {
        setShouldRecalcSize(true);
        layout();
        Root root = getContainer();
        if (root != null) {
            root.flush();
        }
    }

    /**
     * Content such as an icon has been loaded: lays out and repaints.
     */
    public final void onLoaded() {
        relayout();
    }

    /**
     * Marks the sizes of the content to be measured again.
     */
    public final void invalidateContent() {
        setShouldRecalcSize(true);
    }

    public final void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isVerticalScroll() {
        return scrollable && getContentSize().getHeight() > getHeight();
    }

    protected Dimension createDefaultSize() {
        return layout.getPreferredSize(this);
    }

    public void paint(Painter2 painter) {
        // Children are painted with the painter moved by this container's position, and it is
        // moved back afterwards.
        painter.translate(getX(), getY());
        for (int i = 0; i < widgets.size(); i++) {
            ((Widget) widgets.elementAt(i)).drawSelf(painter, false);
        }
        painter.translate(-getX(), -getY());
    }

    void attach() {
        super.attach();
        for (int i = 0; i < widgets.size(); i++) {
            ((Widget) widgets.elementAt(i)).attach();
        }
    }

    void detach() {
        super.detach();
        for (int i = 0; i < widgets.size(); i++) {
            ((Widget) widgets.elementAt(i)).detach();
        }
    }

    /**
     * The innermost widget at the screen point, or null.
     */
    final Widget widgetAt(int x, int y) {
        // Searched from the last widget added, since later widgets paint over earlier ones.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Widget w = (Widget) widgets.elementAt(i);
            if (w.isVisible() && w.contains(x, y)) {
                Widget inner = w instanceof Callback ? ((Callback) w).widgetAt(x, y) : null;
                // The innermost hit wins; a point in a container's empty space returns the
                // container.
                return inner != null ? inner : w;
            }
        }
        return null;
    }

    /**
     * Adds the widgets that can take the focus, in order.
     */
    final void collectFocusables(Vector out) {
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = (Widget) widgets.elementAt(i);
            // A container is never a focus target itself; its children are collected in its place.
            if (w instanceof Callback) {
                ((Callback) w).collectFocusables(out);
            } else if (w.canTakeFocus()) {
                out.addElement(w);
            }
        }
    }
}
