/*
 * Base class for on-screen widgets: it holds the widget's bounds relative to its parent, its
 * scroll offsets, style, focus and drag state, and paints itself inside the clips of its
 * ancestors. Painting enters through drawHierarchy, which adds up ancestor positions and clips,
 * can have paintAbsolute paint ancestor backgrounds, and then calls drawSelf for background,
 * content shifted by the scroll offsets, scrollbars and border. Drag moves fill a two-slot ring
 * buffer of positions and times. onDragEnd turns those samples into a velocity and starts an
 * Easing, and isActive polls that Easing frame by frame to move the offset. Layout invalidation
 * and container lookup travel up the parent chain, and writes to dirtyRect go through setDirtyRect
 * under lock.
 */
package unnamed;

/**
 * Subclasses shape behaviour by overriding getStyleName, paint,
 * isHorizontalScroll/isVerticalScroll, createDefaultSize, createContentSize and isClickable. As a
 * Paintable, isActive is the per-frame poll that moves snap and fling animations forward.
 */
public class Widget implements Paintable {

    /**
     * One of the three flags canTakeFocus requires. No setter in this class changes it.
     */
    private boolean interactive = true;

    private boolean visible = true;

    /**
     * Set through setDragAll. While true, focus callbacks for this child do nothing and
     * invalidateLayout stops propagating.
     */
    private boolean detached;

    /**
     * A frozen widget skips the ancestor walk in drawHierarchy, so its bounds act as absolute
     * coordinates. A frozen ancestor ends the walk of its descendants.
     */
    private boolean frozen;

    /**
     * Position relative to the parent, plus a size. The size object is changed in place by
     * setWidth, setHeight and setBoundsSize, so anyone holding getBounds() sees the change.
     */
    private Rect bounds = new Rect(0, 0, new Dimension(0, 0));

    /**
     * Scroll offsets. getAbsoluteX/Y subtract them, and setOffsetX/Y change them only along a
     * scrollable axis.
     */
    private int offsetX;

    private int offsetY;

    /**
     * Becomes true once setMinSize has run. After that, ensureMinSize never replaces minSize with
     * a fresh default.
     */
    private boolean originSet = false;

    private Dimension minSize;

    private boolean dirty = false;

    private Dimension contentSize;

    /**
     * Looked up by getStyleName in the constructor. hasBorder, getBorder and paintBackground read
     * it directly, so a style must be in place before painting.
     */
    private Brush style;

    private Callback parent;

    /**
     * Picks the border's active variant in getBorder, and the pressed colour in drawSelf while
     * layout is pending.
     */
    private boolean grabbed = false;

    /**
     * True until markLayoutDone runs. drawSelf uses the pressed colour only while this is still
     * true.
     */
    private boolean layoutPending = true;

    private ListenerList listeners = new ListenerList();

    private boolean selectable = false;

    /**
     * Consumed by ensureMinSize, which clears it after creating a default size.
     * setShouldRecalcSize sets it again.
     */
    private boolean autoSize = true;

    /**
     * Forces getContentSize to rebuild its cached value. It can be set only through
     * setShouldRecalcSize.
     */
    private boolean contentSizeStale = true;

    private boolean focusable = true;

    /**
     * Cleared by hideScrollbars, the only writer shown. When false, drawSelf skips scrollbars and
     * the bar-size getters return 0.
     */
    private boolean scrollbarsShown = true;

    /**
     * Exposed through isFlinging. It gates drag scrolling and decides whether scrollToVisible
     * animates.
     */
    private boolean selected;

    /**
     * Read once from the screen at construction. It is the duration of the linear snap animation
     * in scrollToVisible.
     */
    private int scrollDuration;

    /**
     * Linear animation toward snapTarget, created by scrollToVisible and advanced by isActive.
     */
    private Easing offsetAnimator;

    /**
     * Accelerating fling started by onDragEnd and cleared by onDragStart.
     */
    private Easing flingAnimator;

    /**
     * True from the first scrolling drag move until onDragEnd has started the fling.
     */
    private boolean flinging;

    /**
     * -1 means no snap is in progress. isActive resets snapTarget to -1 once offsetY reaches it.
     */
    private int snapFrom = -1;

    private int snapTarget = -1;

    private int lastPos;

    private int prevPos;

    /**
     * Two-slot ring buffers of drag samples. sampleIndex is the slot written next, so the other
     * slot always holds the newest sample.
     */
    private long[] timestamps = new long[2];

    private int[] positions = new int[2];

    private int sampleIndex = 0;

    private boolean attached;

    /**
     * Region waiting to be redrawn. null means nothing is pending, or requestLayout has replaced
     * it with a full layout pass.
     */
    private Rect dirtyRect = null;

    /**
     * Guards the read-merge-write of dirtyRect in invalidate and each write in setDirtyRect.
     */
    private Object lock = new Object();

    protected Widget() {
        super();
        // getStyleName is overridable and runs here before subclass field initialisers, so
        // overrides must not depend on their own fields.
        this.style = Platform.getInstance().getStyle(this.getStyleName());
        if (this.style != null) {
            style.addWidget(this);
            // Unlike setStyle, the constructor installs a TiledPainter even if the style already
            // has a painter.
            this.style.setPainter(new TiledPainter(this));
        }
        this.scrollDuration = Platform.getInstance().getScreen().getScrollDuration();
    }

    public final int getX() {
        return bounds.getX();
    }

    public final int getY() {
        return bounds.getY();
    }

    public final boolean isVisible() {
        return visible;
    }

    public final Rect getDirtyRect() {
        return dirtyRect;
    }

    public final void setDirtyRect(Rect rect) {
        synchronized (lock) {
            this.dirtyRect = rect;
        }
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public final int getWidth() {
        return bounds.getSize().getWidth();
    }

    public final int getHeight() {
        return bounds.getSize().getHeight();
    }

    public final void setX(int pos) {
        bounds.setX(pos);
    }

    public final void setY(int pos) {
        bounds.setY(pos);
    }

    public final void setMinSize(Dimension size) {
        // The first ensureMinSize call may create a default size. Its values are then overwritten,
        // and originSet stops any later replacement.
        ensureMinSize().setWidth(size.getWidth());
        ensureMinSize().setHeight(size.getHeight());
        originSet = true;
    }

    public final Dimension getMinSize() {
        // Returns the live object, so callers that change it change this widget's minimum size.
        return ensureMinSize();
    }

    public final Dimension getContentSize() {
        // The content size is recomputed only when missing or marked stale, and
        // setShouldRecalcSize(true) is the path that marks it stale.
        if (contentSize == null || contentSizeStale) {
            contentSize = createContentSize();
            contentSizeStale = false;
        }
        return contentSize;
    }

    protected Dimension createContentSize() {
        return createDefaultSize();
    }

    /**
     * Reads the minimum size, not getContentSize. A subclass's createDefaultSize result therefore
     * drives these values.
     */
    public final int getContentWidth() {
        return ensureMinSize().getWidth();
    }

    public final int getContentHeight() {
        return ensureMinSize().getHeight();
    }

    public final void setWidth(int width) {
        bounds.getSize().setWidth(width);
    }

    public final void setHeight(int height) {
        bounds.getSize().setHeight(height);
    }

    public final void setBoundsSize(Dimension size) {
        // Copies the values into the existing size object rather than replacing it, so references
        // to bounds stay valid.
        Dimension _size = bounds.getSize();
        _size.setWidth(size.getWidth());
        _size.setHeight(size.getHeight());
    }

    protected String getStyleName() {
        return null;
    }

    public final Callback getParent() {
        return parent;
    }

    final void setParent(Callback parent) {
        this.parent = parent;
    }

    public final void addListener(FocusListener l) {
        listeners.addListener(l);
    }

    protected void fireSelection() {
    }

    protected boolean isClickable() {
        return false;
    }

    /**
     * Runs in this order: listeners, then the onFocusGained hook, then a select command for
     * clickable widgets if a container is reachable.
     */
    final void focusGained(Widget child) {
        if (child.detached) {
            return;
        }
        listeners.notifyFocus(child);
        onFocusGained();
        if (isClickable()) {
            Root container = getContainer();
            if (container != null) {
                container.addSelectCommand();
            }
        }
    }

    /**
     * Mirrors focusGained in reverse order: the select command is removed before listeners and the
     * onFocusLost hook run.
     */
    final void focusLost(Widget child) {
        if (child.detached) {
            return;
        }
        if (isClickable()) {
            Root container = getContainer();
            if (container != null) {
                container.removeSelectCommand();
            }
        }
        listeners.notifyFocus(child);
        onFocusLost();
    }

    void onClick() {
    }

    void onFocusGained() {
    }

    void onFocusLost() {
    }

    public final void paintAbsolute(Painter2 canvas) {

        // Paints ancestor backgrounds, starting at the parent, in absolute screen coordinates.
        Rect target = new Rect(getAbsoluteX(), getAbsoluteY(),
                getWidth(), getHeight());

        drawAncestors(canvas, parent, this, target);

    }

    /**
     * Gets the absolute x-ordinate of the widget's upper left corner
     * in screen coordinates.
     *
     * @return the absolute x-ordinate
     */
    public final int getAbsoluteX() {
        // Recursive sum up the parent chain, with each level's own scroll offset subtracted.
        // Example: bounds x 10, offsetX 4, parent absolute x 100 gives 106.
        int x = bounds.getX() - offsetX;
        if (parent != null) {
            return x + parent.getAbsoluteX();
        }
        return x;
    }

    /**
     * Gets the absolute y-ordinate of the widget's upper left corner
     * in screen coordinates.
     *
     * @return the absolute y-ordinate
     */
    public final int getAbsoluteY() {
        int y = bounds.getY() - offsetY;
        if (parent != null) {
            return y + parent.getAbsoluteY();
        }
        return y;
    }

    final void drawSelf(Painter2 canvas, boolean ancestors) {

        // Invisible widgets paint nothing, including border and scrollbars.
        if (!visible) {
            return;
        }

        int clipX = canvas.getClipX();
        int clipY = canvas.getClipY();
        int clipWidth = canvas.getClipWidth();
        int clipHeight = canvas.getClipHeight();

        // Work happens only when the bounds meet the current clip. The clip is narrowed to the
        // bounds and restored at the end of this block.
        if (bounds.intersects(clipX, clipY, clipWidth, clipHeight)) {

            canvas.clipRect(bounds.getX(), bounds.getY(),
                    getWidth(), getHeight());

            Border border;

            this.paintBackground(canvas);

            // scrolled content is painted shifted by the scroll offsets
            if (isScrollable()) {
                int offx = offsetX;
                int offy = offsetY;
                canvas.translate(-offx, -offy);
                paint(canvas);
                canvas.translate(offx, offy);

                if (scrollbarsShown) {

                    if (isHorizontalScroll()) {

                        // The thumb start and length are fractions of the content width. Example:
                        // content 400, width 100, offsetX 100 gives start 0.25 and length 0.25 of
                        // the bar width.
                        float canvasWidth = getContentSize().getWidth();
                        float barStart = offsetX / canvasWidth;
                        float barEnd = getWidth() / canvasWidth;

                        int x = bounds.getX();
                        int y = bounds.getY() +
                                getHeight() - Screen.getHorizontalBarHeight();
                        int width = getWidth();
                        int height = Screen.getHorizontalBarHeight();

                        // The scrollbar style is looked up by the name "Scroll" on every paint.
                        Brush scrollbar = Platform.getInstance().getStyle("Scroll");

                        canvas.setColor(scrollbar.getFillColor());

                        Painter painter;
                        if ((painter = scrollbar.getPainter()) != null) {
                            painter.paint(canvas, new Rect(x, y, width, height));
                        } else {
                            canvas.fillRect(x, y, width, height,
                                    scrollbar.getOpacity());
                        }

                        canvas.setColor(scrollbar.getBorderColor());
                        // The track outline is drawn first, then the thumb in the fill colour over
                        // it.
                        canvas.drawArc(x + 1, y, width - 2, height, 10, 10);

                        canvas.setColor(scrollbar.getFillColor());
                        canvas.drawArc(x +
                                (int) (width * barStart),
                                y,
                                (int) (width * barEnd),
                                height,
                                10,
                                10
                        );
                    }

                    if (isVerticalScroll()) {
                        // Vertical bars go through the overridable drawScrollbar, while the
                        // horizontal bar is drawn inline above.
                        drawScrollbar(canvas);
                    }
                }
            } else {
                paint(canvas);
            }


            if (hasBorder() &&
                    (border = getBorder()) != null) {

                // The pressed colour applies only while layout is pending and the widget is
                // grabbed. Every other case uses the fill colour.
                if (layoutPending) {
                    if (grabbed) {
                        canvas.setColor(style.getPressedColor());
                    } else {
                        canvas.setColor(style.getFillColor());
                    }
                } else {
                    canvas.setColor(style.getFillColor());
                }

                border.paintAfter(canvas, this);
            }


            if (ancestors && !(parent == null)) {

                Widget p = parent;

                int offx = 0;
                int offy = 0;


                offx = canvas.getX() ;
                offy = canvas.getY() ;

                canvas.translate(-offx, -offy);

                while (p != null) {
                    canvas.translate(p.getAbsoluteX() + p.offsetX,
                            p.getAbsoluteY() + p.offsetY);

                    canvas.translate(-p.getAbsoluteX() - p.offsetX,
                            -p.getAbsoluteY() - p.offsetY);

                    p = p.parent;
                }

                canvas.translate(offx, offy);

            }

            // restore the original clip
            canvas.setClip(clipX, clipY, clipWidth, clipHeight);
        }

    }

    protected void drawScrollbar(Painter2 canvas) {

        // Same fraction scheme as the horizontal bar, using the content height and offsetY. The
        // screen draws the bar from these fractions.
        float canvasHeight = getContentSize().getHeight();
        float barStart = offsetY / canvasHeight;
        float barEnd = getHeight() / canvasHeight;

        Screen screen = Platform.getInstance().getScreen();

        screen.paintScrollbar(canvas, this, barStart, barEnd);
    }

    /**
     * Saves the current clip and restores it at the end, so callers see no clip change after
     * painting.
     */
    public final void drawHierarchy(Painter2 canvas, boolean ancestors) {

        int width = canvas.getClipWidth();
        int height = canvas.getClipHeight();
        int x = canvas.getClipX();
        int y = canvas.getClipY();

        Widget parent = this.parent;
        int offx = 0;
        int offy = 0;

        // For a non-frozen widget, each ancestor's position minus its scroll offset is added along
        // the scrolled axes, and the clip is narrowed to each ancestor's rectangle. Example:
        // parent at (20,30), vertically scrolled with offsetY 10 and no further parent, gives offx
        // 20 and offy 20.
        if (! frozen) {
            while (parent != null) {

                offx += parent.getX();
                offy += parent.getY();

                if (parent.isHorizontalScroll()) {
                    offx -= parent.offsetX;
                }
                if (parent.isVerticalScroll()) {
                    offy -= parent.offsetY;
                }

                canvas.clipRect(parent.getAbsoluteX() + parent.offsetX,
                        parent.getAbsoluteY() + parent.offsetY,
                        parent.getWidth(),
                        parent.getHeight());

                // a frozen ancestor is positioned absolutely
                if (parent.frozen) {
                    // These lines replace the running totals rather than adding to them, so
                    // ancestors above the frozen one have no effect.
                    offx = parent.bounds.getX();
                    offy = parent.bounds.getY();
                    canvas.clipRect(parent.bounds.getX(), parent.bounds.getY(),
                        parent.getWidth(), parent.getHeight());
                    break;
                }

                parent = parent.parent;
            }
        }

        // Example continued: a widget at (5,50) is clipped to a rectangle starting at (25,70).
        canvas.clipRect(offx + bounds.getX(), offy + bounds.getY(),
                getWidth(), getHeight());

        if (ancestors) {
            paintAbsolute(canvas);
        }

        // drawSelf works in parent coordinates, so the accumulated offset is applied around it and
        // then removed.
        canvas.translate(offx, offy);
        drawSelf(canvas, true);
        canvas.translate(-offx, -offy);

        // draw the container's overlay painter
        Root container;
        Painter overlay;
        if (((container = getContainer()) != null) &&
                ((overlay = container.getOverlayPainter()) != null)) {

            // The overlay paints after the widget, over the whole container bounds, so it sits on
            // top.
            overlay.paint(canvas, container.getBounds());
        }

        canvas.setClip(x, y, width, height);

    }

    private void drawAncestors(Painter2 canvas, Widget widget,
        Widget child, Rect target) {

        if (widget == null) {
            return;
        }

        Widget parent = widget;
        // Ancestors whose opacity is not -1 are painted outermost first by recursing before this
        // level paints.
        if (parent.style.getOpacity() != -1) {
            // The walk recurses to the next ancestor only while this one's style opacity is not
            // -1. The outermost ancestor therefore paints first, and a -1 ancestor ends the chain.
            drawAncestors(canvas, parent.parent, parent, target);
        }

        // The ancestor's own offset is added back to cancel the subtraction in getAbsoluteX, so
        // painting starts at its unscrolled screen origin.
        int x = parent.getAbsoluteX() + parent.offsetX;
        int y = parent.getAbsoluteY() + parent.offsetY;

        canvas.translate(x, y);

        Border border;
        // A border that needs an offset paints both its before and after parts and replaces the
        // style painter. The three translations add up to zero, so the canvas is restored before
        // the return.
        if (parent.hasBorder() &&
                (border = parent.getBorder()).needsOffset()) {

            // need to translate to the origin for the border to
            // paint properly
            canvas.translate(-parent.bounds.getX(), -parent.bounds.getY());

            border.paintBefore(canvas, parent);
            border.paintAfter(canvas, parent);

            // translate back to the widget's relative screen coordinates
            canvas.translate(parent.bounds.getX() - x,
                    parent.bounds.getY() - y);
            return;
        }

        Painter painter;
        if ((painter = parent.style.getPainter()) != null) {
            // The painter gets a rectangle at the origin because the canvas is already translated
            // to the ancestor.
            painter.paint(canvas, new Rect(0, 0, parent.getWidth(), parent.getHeight()));
        }

        canvas.translate(-x, -y);
    }

    /**
     * Returns null when the style has no border. When grabbed and a border exists, the active
     * variant is returned instead.
     */
    protected Border getBorder() {
        Border border = style.getBorder();

        if (grabbed) {
            if (border != null) {
                return border.getActiveBorder();
            }
        } else {
            return border;
        }

        return border;
    }

    protected void paintBackground(Painter2 canvas) {

        Border border;

        // A border that needs an offset paints the background itself, and the style painter is
        // skipped.
        if (hasBorder() &&
                (border = getBorder()) != null &&
                border.needsOffset()) {

            border.paintBefore(canvas, this);
            return;
        }

        if (style.getPainter() != null) {
            Painter painter = style.getPainter();

            // Uses bounds coordinates, which match the parent-space translation drawSelf runs
            // under.
            painter.paint(canvas,
                new Rect(bounds.getX(), bounds.getY(), getWidth(), getHeight()));
        }

    }

    public void paint(Painter2 canvas) {
    }

    protected final boolean isScrollable() {
        if ( isHorizontalScroll() ||
            isVerticalScroll() ) {
            return true;
        }
        return false;
    }

    public boolean isHorizontalScroll() {
        return false;
    }

    public boolean isVerticalScroll() {
        return false;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    protected final void setOffsetX(int offset) {
        // Ignored when that axis is not scrollable. Each accepted change requests a layout pass.
        if (isHorizontalScroll()) {
            offsetX = offset;
            requestLayout();
        }
    }

    protected final void setOffsetY(int offset) {
        if (isVerticalScroll()) {
            offsetY = offset;
            requestLayout();
        }
    }

    public final int getHorizontalBarHeight() {
        if (isHorizontalScroll() && scrollbarsShown) {
            return Screen.getHorizontalBarHeight();
        }
        return 0;
    }

    public final int getVerticalBarWidth() {
        if (isVerticalScroll() && scrollbarsShown) {
            return Screen.getVerticalBarWidth();
        }
        return 0;
    }

    public final boolean contains(int xp, int yp) {

        // Adding offsetX back cancels the subtraction in getAbsoluteX, so the test uses the
        // unscrolled screen rectangle. The right and bottom edges are exclusive: x 100 with width
        // 50 accepts 100 to 149.
        int x = getAbsoluteX() + offsetX;
        int y = getAbsoluteY() + offsetY;

        if (xp >= x &&
                xp < (x + this.getWidth()) &&
                yp >= y &&
                yp < (y + this.getHeight())) {

            return true;
        }

        return false;
    }

    protected Dimension createDefaultSize() {
        return new Dimension(0, 0);
    }

    private Dimension ensureMinSize() {
        // A default size is created only while no origin is set and either autoSize is on or
        // nothing exists yet. Clearing autoSize keeps later calls returning the same object until
        // setShouldRecalcSize(true) turns autoSize on again.
        if (!originSet && (autoSize || minSize == null)) {
            autoSize = false;
            minSize = createDefaultSize();
        }
        return minSize;
    }

    protected final Rect getBounds() {
        return bounds;
    }

    public final boolean canTakeFocus() {
        if (focusable && interactive && visible) {
            return true;
        }
        return false;
    }

    public final void setFocusable(boolean focusable) {
        this.focusable = focusable;

        Root container = getContainer();
        if (container != null) {
            // The container is told about the change so that it can update its focus bookkeeping.
            container.markDirty();
        }
    }

    protected void setShouldRecalcSize(boolean recalc) {
        // This first step can set the stale flag but never clear it.
        if (!this.contentSizeStale) {
            this.contentSizeStale = recalc;
        }

        // Example: with autoSize false, recalc true sets autoSize and stale and passes true to the
        // parent. A parent whose autoSize is already true marks itself stale and stops the chain
        // there. recalc false while autoSize is true clears both flags.
        if (recalc != autoSize) {
            this.autoSize = recalc;
            this.contentSizeStale = recalc;

            if (recalc) {
                if (parent != null) {
                    this.autoSize = recalc;
                    parent.setShouldRecalcSize(recalc);
                }
            }
        }
    }

    public final boolean isLayoutPending() {
        return this.layoutPending;
    }

    public final void markLayoutDone(boolean dirty) {
        // Its argument is not read. The call only ends the pending state.
        this.layoutPending = false;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public final boolean isGrabbed() {
        return grabbed;
    }

    public final void setGrabbed(boolean grabbed) {
        this.grabbed = grabbed;
    }

    public Root getContainer() {
        Root container = null;
        Callback parent = this.parent;
        if (parent != null) {
            // Resolved through the parent chain. It is null for a widget not yet placed under a
            // container.
            container = parent.getContainer();
        }
        return container;
    }

    void invalidateLayout(Widget widget) {
        // Zero-sized or detached widgets do not trigger layout. Otherwise the original widget is
        // forwarded upward unchanged.
        if (!detached && widget.getWidth() > 0 &&
                widget.getHeight() > 0) {

            if (parent != null) {
                parent.invalidateLayout(widget);
            }
        }
    }

    public void requestLayout() {
        // A full layout invalidation supersedes any pending partial redraw region.
        if (dirtyRect != null) {
            setDirtyRect(null);
        }
        invalidateLayout(this);
    }

    /**
     * Mark the specified region within the widget as needing
     * to be redrawn.
     *
     * @param x the x-ordinate of the upper-left corner of the region
     * @param y the y-ordinate of the upper-left corner of the region
     * @param w the width of the dirty rectangle
     * @param h the height of the dirty rectangle
     */
    public final void invalidate(int x, int y, int w, int h) {

        // The merge works on a copy, so the Rect already published is replaced, never mutated.
        Rect dirtyRect = null;

        synchronized (lock) {
            if (this.dirtyRect == null) {
                dirtyRect = new Rect(x, y, w, h);
            } else {

                // make the current dirty rectangle
                // encompass the new bounds
                dirtyRect = new Rect(this.dirtyRect);
                Dimension size = dirtyRect.getSize();

                // Union of both rectangles. Example: existing (10,10,20,20) with new (25,5,10,10)
                // gives x 10, y 5, right 35, bottom 30, so the result is (10,5,25,25).
                int newX = Math.min(dirtyRect.getX(), x);
                int newY = Math.min(dirtyRect.getY(), y);

                int newWidth = Math.max(x + w,
                        dirtyRect.getX() + size.getWidth());
                int newHeight = Math.max(y + h,
                        dirtyRect.getY() + size.getHeight());

                dirtyRect.setX(newX);
                dirtyRect.setY(newY);

                size.setWidth(newWidth - newX);
                size.setHeight(newHeight - newY);

                setDirtyRect(dirtyRect);
            }
        }

        setDirtyRect(dirtyRect);
        invalidateLayout(this);
    }

    public void onKeyDown(int keyCode) {
    }

    public void onKeyUp(int keyCode) {
    }

    public void dispatchKey(int keyCode) {
        int action;
        // Only the direction keys are forwarded, and each one produces a down and an up
        // call at once.
        if (((action = KeyMapper.getInstance().getGameAction(keyCode)) == KeyMapper.DOWN)
                || (action == KeyMapper.UP) ||
                (action == KeyMapper.LEFT) ||
                (action == KeyMapper.RIGHT)) {

            // Game actions other than the four directions are dropped.
            onKeyDown(keyCode);
            onKeyUp(keyCode);
        }
    }

    public int getScrollDuration() {
        return scrollDuration;
    }

    public boolean isFlinging() {
        // Reports the selected state, not the fling field, which isFlingingState exposes.
        return selected;
    }

    /**
     * Sets the selected state of the widget
     */
    public void setSelected(boolean selected) {
        this.selected = selected;

        Root container = getContainer();
        if (container != null) {
            // Only a selected scrollable widget is registered as a paintable, so isActive is
            // polled for its animations. Any other state removes it.
            if (selected && isScrollable()) {
                container.addPaintable(this);
            } else {
                container.removePaintable(this);
            }
        }
    }

    public void onLayoutChange(int[] xpos, int[] ypos) {
    }

    public void onDragMove(int xpos, int ypos) {

        // Drags scroll only when the widget is scrollable and selected. Otherwise the event is
        // handed to the parent unless that parent is a Root.
        if (isScrollable() && isFlinging()) {

            int pos = xpos;
            if (isVerticalScroll()) {
                pos = ypos;
            }

            // The first move of a drag seeds both positions with the current coordinate, so its
            // delta is zero. It also needs a container for beginDrag.
            if (!flinging) {
                flinging = true;
                lastPos = prevPos = pos;
                getContainer().beginDrag(this);
            }

            long time = System.currentTimeMillis();

            // record the sample in the ring buffer of recent positions
            if (time != timestamps[(sampleIndex + timestamps.length + 1) %
                timestamps.length]) {

                    timestamps[sampleIndex] = System.currentTimeMillis();
                    positions[sampleIndex] = pos;
                    sampleIndex = (sampleIndex + 1) % timestamps.length;

            }

            prevPos = lastPos;
            lastPos = pos;

            if (!isVerticalScroll()) {
                // Moving the pointer left or up by 5 raises the offset by 5. A move that would
                // leave the range from 0 up to (content minus view) is dropped, not clamped.
                int offx = offsetX + (prevPos - pos);

                if (offx >= 0 && offx < getContentSize().getWidth() - getWidth()) {
                    setOffsetX(offx);
                }

            } else {
                int offy = offsetY + (prevPos - pos);
                if (offy >= 0 && offy <
                    getContentSize().getHeight() - getHeight()) {

                        setOffsetY(offy);
                }
            }

        } else {
            Widget parent = this.parent;
            if (!(parent instanceof Root)) {
                parent.onDragMove(xpos, ypos);
            }
        }

    }

    public void onDragStart(int xpos, int ypos) {
        // Any running fling stops as soon as a new drag starts.
        flingAnimator = null;
    }

    /**
     * Called when the user stops dragging the pointer over
     * the widget.
     *
     * @param xpos the absolute x-ordinate of the drag end event
     * @param ypos the absolute y-ordinate of the drag end event
     */
    public void onDragEnd(int xpos, int ypos) {
        if (flinging) {

            long endTimestamp = System.currentTimeMillis();

            if (!isVerticalScroll()) {
                // For horizontal scrolling the x coordinate is copied into ypos, so one variable
                // carries the scroll-axis position below.
                ypos = xpos;
            }

            if (endTimestamp != timestamps[(sampleIndex + timestamps.length + 1) %
                timestamps.length]) {

                    timestamps[sampleIndex] = System.currentTimeMillis();
                    positions[sampleIndex] = ypos;
                    sampleIndex = (sampleIndex + 1) % timestamps.length;

            }

            // Both indices are the slot after sampleIndex, which holds the newest sample.
            // sampleIndex itself now points at the older one.
            int startIndex = (sampleIndex + positions.length + 1) %
            positions.length;

            int endIndex = (sampleIndex + timestamps.length + 1) %
            timestamps.length;

            float dispDiff = (float) (positions[sampleIndex] - positions[startIndex]);
            float timeDiff = (float) (timestamps[sampleIndex] - timestamps[endIndex]);

            // Example: older sample at position 100, time 1000; newest at 80, time 1020. The
            // differences are 20 and -20, so velocity is 1 pixel per ms, and a drag toward lower
            // positions raises the offset.
            float velocity = -(dispDiff / timeDiff);

            if (isVerticalScroll()) {
                // The fling starts from the current offset on the scrolled axis with the computed
                // velocity.
                flingAnimator = Easing.createAccelerate(offsetY, 
                        velocity, 0.0004f);
            } else {
                flingAnimator = Easing.createAccelerate(offsetX, 
                        velocity, 0.0004f);
            }

            flingAnimator.start();
            flinging = false;
        }
    }

    public final Brush getStyle() {
        return style;
    }

    public void setStyle(Brush style) {

        // The old style is unregistered first, so the widget is never attached to both styles.
        if (this.style != null) {
            this.style.removeWidget(this);
        }

        this.style = style;
        this.style.addWidget(this);

        // The existing painter of the new style is kept. A TiledPainter is added only when it has
        // none.
        if (this.style.getPainter() == null) {
            this.style.setPainter(new TiledPainter(this));
        }

        // A new style can change metrics, so the size is marked stale (which also propagates
        // upward), and animated-image registration is repeated.
        setShouldRecalcSize(true);
        registerWithContainer();
    }

    /**
     * Notifies the root container that this widget has changed.
     */
    public final void notifyContainerChanged() {
        Root container = getContainer();
        if (container != null) {
            container.onWidgetChanged(this);
        }
    }

    /**
     * Gets a string representation of this <code>Widget</code> instance.
     */
    public String toString() {
        String className = getClass().getName();
        // Keeps only the simple class name. Example: a plain Widget gives "Widget[x=0 y=0 width=0
        // height=0]".
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "[" + describeState() + "]";
    }

    protected String describeState() {
        return "x=" + bounds.getX() + " y=" + bounds.getY() +
            " width=" + getWidth() + " height=" + getHeight();
    }

    final boolean isFlingingState() {
        return flinging;
    }

    void registerWithContainer() {
        Image image;
        Root container;
        // Registration happens only for an animated style image when a container is reachable.
        if (((image = style.getImage()) != null) && image.isAnimated() &&
                ((container = getContainer()) != null)) {

            container.addPaintable(this);
        }
    }

    public boolean isActive() {
        Image image = style.getImage();
        // The image's own activity is computed first but returned only if neither animation below
        // is running.
        boolean result = (image != null) && image.isAnimated() &&
        ((Paintable) image).isActive();

        // The snap takes precedence: offsetY follows the linear animation until it equals
        // snapTarget, which then resets to -1.
        if (offsetAnimator != null && snapTarget != -1 &&
            snapTarget != offsetY) {

                offsetY = offsetAnimator.getValue();
                if (snapTarget == offsetY) {
                    snapTarget = -1;
                }

                return true;

        }

        // Fling values are applied only inside the scrollable range. Once a value falls outside
        // it, the fling no longer moves the offset, and the result comes from the image.
        if (flingAnimator != null && !flingAnimator.isFinished()) {
            int val = flingAnimator.getValue();

            if (isVerticalScroll()) {
                if (val >= 0 && val <= getContentSize().getHeight() - getHeight()) {
                    offsetY = val;
                    return true;
                }
            } else {
                if (val >= 0 && val <= getContentSize().getWidth() - getWidth()) {
                    offsetX = val;
                    return true;
                }
            }
        }

        if (result &&
                image instanceof AnimatedImage) {

            Rect bounds;
            // Frame bounds are moved to screen space: x is replaced by the absolute x, and y is
            // shifted by the absolute y. setDirtyRect runs even when the frame bounds are null.
            if ((bounds = ((AnimatedImage) image).getFrameBounds()) != null) {
                bounds.setX(getAbsoluteX());
                bounds.setY(getAbsoluteY() + bounds.getY());
            }
            setDirtyRect(bounds);
        }

        return result;
    }

    final void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    protected final void scrollToVisible(Rect clip, Widget listener) {

        int viewHeight, viewWidth;

        if (isScrollable()) {

            int targetY = offsetY;

            // subtract the widget's insets
            viewWidth = getWidth() - style.getInset(1) -
            style.getInset(3);

            viewHeight = getHeight() - style.getInset(0) -
            style.getInset(2);

            Rect viewport = new Rect(offsetX, offsetY, viewWidth, viewHeight);

            int x = clip.getX();
            int y = clip.getY();

            Widget parent = null;
            // The clip is taken to be in the coordinates of the listener's parent. A null listener
            // leaves parent null, so the raw clip is used.
            if (listener != null) {
                parent = listener.parent;
            }

            if (parent != this) {

                // accumulate the requester's position relative to
                // this widget's coordinate system
                while (parent != this) {

                    // If the chain never reaches this widget, the accumulated sums are discarded
                    // and the raw clip coordinates are used.
                    if (parent == null) {
                        x = clip.getX();
                        y = clip.getY();
                        break;
                    }

                    x += parent.bounds.getX();
                    y += parent.bounds.getY();

                    parent = parent.parent;
                }

                if (viewport.encloses(x, y,
                        clip.getSize().getWidth(),
                        clip.getSize().getHeight())) {

                    // the clip rect is already within the viewport
                    return;
                }

            } else {

                if (viewport.encloses(clip)) {
                    // the clip rect is already within the viewport
                    return;
                }

            }


            if (isHorizontalScroll()) {
                // First the view scrolls back so the clip's left edge is visible. If its right
                // edge lies past the view, the offset grows until that edge aligns with the view's
                // end.
                if (offsetX > x) {
                    setOffsetX(x);
                }

                int diff = x +
                    clip.getSize().getWidth();

                if (offsetX + viewWidth < diff) {
                    setOffsetX(offsetX + (diff - (offsetX + viewWidth)));
                } else {
                    if (offsetX > x) {
                        setOffsetX(x);
                    }
                }
            }

            if (isVerticalScroll()) {

                if (offsetY > y) {
                    targetY = y;
                }

                int diff = y +
                    clip.getSize().getHeight();

                // Example: offsetY 0, view height 100, clip y 150 with height 30 gives diff 180,
                // so targetY becomes 80.
                if (offsetY + viewHeight < diff) {
                    targetY = offsetY + (diff - (offsetY + viewHeight));
                } else {
                    if (offsetY > y) {
                        targetY = y;
                    }
                }

                // When selected, the vertical change is animated from the current offset to the
                // target over getScrollDuration() instead of jumping, and isActive() applies it.
                if (isFlinging()) {
                    snapFrom = offsetY;
                    snapTarget = targetY;

                    offsetAnimator = Easing.createLinear(snapFrom,
                            snapTarget, getScrollDuration());
                    offsetAnimator.start();
                } else {
                    setOffsetY(targetY);
                }
            }

            // Runs whenever the widget is scrollable, even if neither offset changed.
            requestLayout();

        }
    }

    private boolean hasBorder() {
        return (style.getBorder() != null);
    }

    public void setDragAll(boolean detached) {
        // Sets detached, which blocks focus callbacks and layout propagation for this widget.
        this.detached = detached;
    }

    final boolean isDetached() {
        return detached;
    }

    public final void hideScrollbars(boolean dirty) {
        // Its argument is not read. Scrollbars stay hidden since no shown method turns them back
        // on.
        this.scrollbarsShown = false;
    }

    /**
     * Called when the widget is bound to the root container.
     */
    void attach() {
        // The attached flag makes repeated calls do nothing. A selected scrollable widget needs a
        // container here, since addPaintable is called without a null check.
        if (!attached) {
            attached = true;

            if (isFlinging() && isScrollable()) {
                Root container = getContainer();
                container.addPaintable(this);
            }

            Screen screen = Platform.getInstance().getScreen();
            screen.addWidget(this);

            registerWithContainer();
            onAttach();
        }
    }

    /**
     * Remove the widget from the bound the root container.
     */
    void detach() {

        if (attached) {
            // Only a widget that is still attached clears its flag and its pending dirty region.
            attached = false;
            this.setDirtyRect(null);
        }

    }

    protected void onAttach() {
    }

    protected final boolean isAttached() {
        return attached;
    }

    // ----------------------------------------------------------
    // Style Methods
    // ----------------------------------------------------------

    /**
     * Updates the layout state based on the name of the propety that
     * has been modified.
     * 
     * @param propertyName the property to query
     */
    public final void styleChanged(String propertyName) {
        // By operator precedence, a font change matters only when autoSize is off, while margin
        // and padding changes always apply. A matching change marks the size stale and asks the
        // parent to lay out again.
        if ((!autoSize && propertyName.equals("font")) ||
            propertyName.equals("margin") ||
            propertyName.equals("padding")) {

                setShouldRecalcSize(true);
                if (parent != null) {
                    parent.relayout();
                }
        }
    }

    /**
     * Called with the name of a style property; does nothing by default.
     * 
     * @param propertyName the property to query
     */
    void onStyleSet(String propertyName) {
    }

    public final boolean isInteractive() {
        return interactive;
    }
}
