package unnamed;

import java.util.Vector;

/**
 * A control for choosing one item from a list of options.
 *
 * <p>Items are turned into widgets by a plug-in {@link CellRenderer}.  The
 * default renderer is a {@link ChoiceItem}.
 */
public class ListBox extends Widget {
    /**
     * Layout and scrolling mode of the list.
     */
    private int scrollMode;

    /**
     * Data model of the list.
     */
    private ListModel model;

    /**
     * Converts items into widgets.
     */
    private CellRenderer cellRenderer = new ChoiceItem();

    private int lastIndex = 0;

    /**
     * Event handlers which are notified when the selection changes.
     */
    private ListenerList selectionListeners = new ListenerList();

    /**
     * Cached size of an unselected item.
     */
    private Dimension cachedItemSize;

    /**
     * Cached size of the selected item.
     */
    private Dimension cachedSelectedItemSize;

    /**
     * Whether gaining the focus makes the list selectable; cleared by
     * {@link #disableAutoScroll(boolean)}.
     */
    private boolean autoScrollPending = true;

    /**
     * Whether the digit keys 1 to 9 select the item with the corresponding
     * index.
     */
    private boolean keyNavEnabled = true;

    /**
     * Whether the selection highlight is painted before the items rather than
     * after them.
     */
    private boolean paintSelectedFirst = true;

    /**
     * Number of columns.
     */
    private int columnCount = 1;

    /**
     * Vertical gap between items, in pixels.
     */
    private int itemGap = 2;

    /**
     * Forwards model changes to this list.
     */
    private ForwardingListener modelChangeHandler;

    /**
     * Offset of the painted items during kinetic scrolling, driven by
     * {@link #scroller}.
     */
    private int pixelOffset;

    /**
     * Total distance of the current scroll animation.
     */
    private int dragDistance;

    /**
     * Animation for kinetic scrolling.
     */
    private Easing scroller;

    /**
     * When this flag is on, releasing the pointer on an item always fires a
     * selection; otherwise only when the already selected item is released
     * on again.
     */
    private boolean fireOnSelect = true;

    /**
     * The y coordinate of the pointer when dragging started.
     */
    private int dragStartY;

    /**
     * The selected index when dragging started.
     */
    private int dragStartIndex;

    public ListBox(Vector elements) {
        this(new ListModel(elements));
    }

    public ListBox() {
        this(new ListModel());
    }

    /**
     * Creates a list box backed by the given model.
     *
     * @param newListModel model used to populate the list
     */
    public ListBox(ListModel newListModel) {
        setModel(newListModel);
        setStyle(Platform.getInstance().getScreen().getDefaultStyle());
    }

    /**
     * Resets the view and adds a handler which listens for changes to the
     * model.
     */
    final void attach() {
        super.attach();
        // The view is reset before listening, so layout starts from the current model.
        resetView(0, 0);
        attachModelListener();
    }

    /**
     * Removes the handler which listens for changes to the model.
     */
    final void detach() {
        super.detach();

        // The same handler was registered under both listener types, so it must be removed under
        // both.
        if (modelChangeHandler != null) {
            model.removeListener((Node) modelChangeHandler);
            model.removeListener((Cell) modelChangeHandler);
            modelChangeHandler = null;
        }
    }

    /**
     * When the list is selected, adds it to the container's paint list.
     */
    protected final void onAttach() {
        if (isFlinging()) {
            getContainer().addPaintable(this);
        }
    }

    /**
     * Tells whether the scrollbar should be drawn.
     */
    public final boolean isVerticalScroll() {
        return
                (getContentSize().getHeight() > getHeight())
                        && scrollMode < 9;
    }

    public final boolean isHorizontalScroll() {
        getContentSize();
        return false;
    }

    /**
     * Gets the number of columns in the list.
     */
    public final int getColumnCount() {
        return columnCount;
    }

    /**
     * Get the number of items stored in this list by querying its model.
     *
     * @return the number of elements stored in the list.
     */
    private int getItemCount() {
        return model.size();
    }

    /**
     * Find out which item is currently selected. Equivalent to {@code
     * model.getSelectedIndex()}.
     */
    private int getSelectedIndex() {
        return model.getSelectedIndex();
    }

    /**
     * Sets the selection to a given index.
     *
     * @param index the selection index.
     */
    public void setSelectedIndex(int index) {
        selectIndex(index, true);
    }

    /**
     * Sets the selection to a given index.
     *
     * @param index     the new selected index
     * @param selectNow true means scroll the list to the selection now
     */
    public void selectIndex(int index, boolean selectNow) {
        if (index < 0) {
            throw new IllegalArgumentException("Selection index is negative:"
                    + index);
        }

        model.setSelectedIndex(index);

        if (selectNow) {
            Dimension size = getItemSize(false);
            // Unselected rows are stacked at a fixed step: index 4 with height 20 and gap 2
            // scrolls to y 88.
            scrollToRect(new Rect(getX(),
                    (size.getHeight() + itemGap) * Math.max(0, index), size));
        }
    }

    /**
     * Get the selected item's value from the model.
     *
     * @return the currently selected item, or null if the selection is out
     * of range.
     */
    public final Object getSelectedItem() {
        int selectedIndex = model.getSelectedIndex();

        // A selection past the end gives null.
        return selectedIndex < model.size()
                ? model.getItem(selectedIndex)
                : null;
    }

    /**
     * Gets the model behind this list.
     *
     * @return the model last passed to {@link #setModel(ListModel)}.
     */
    public final ListModel getModel() {
        return model;
    }

    /**
     * Invalidates the cached item sizes, keeps the selection within the
     * model and requests a new layout.
     */
    final void resetView(int rowCount, int colCount) {
        setShouldRecalcSize(true);
        cachedItemSize = null;
        cachedSelectedItemSize = null;

        // Keeps the selection inside the model: a shrunken list selects its last item and an empty
        // one selects 0.
        if (getSelectedIndex() >= model.size()) {
            setSelectedIndex(Math.max(model.size() - 1, 0));
        }

        requestLayout();
    }

    /**
     * Attaches the list's event handler to its model if it isn't done yet.
     */
    private void attachModelListener() {
        if (modelChangeHandler == null) {
            modelChangeHandler = new ForwardingListener(this);
            model.addListener((Node) modelChangeHandler);
            model.addListener((Cell) modelChangeHandler);
        }
    }

    /**
     * Sets a new model for this list, replacing the current one.
     *
     * @param newModel new data source behind the list.
     */
    public void setModel(ListModel newModel) {
        // The model is null only on the first call from a constructor. The old model's listeners
        // are removed before it is replaced, and modelChangeHandler is cleared so
        // attachModelListener() builds a new one.
        if (model != null) {
            setShouldRecalcSize(true);
            model.removeListener((Node) modelChangeHandler);
            model.removeListener((Cell) modelChangeHandler);
            model = newModel;
            modelChangeHandler = null;

            // Offsets that would leave empty space past the new content are reset to 0.
            if (getContentSize().getHeight() < getOffsetY() + getHeight()) {
                setOffsetY(0);
            }

            if (getContentSize().getWidth() < getOffsetX() + getWidth()) {
                setOffsetX(0);
            }
        }

        model = newModel;

        // A detached list gets its model listener from attach() instead.
        if (isAttached()) {
            attachModelListener();
        }

        requestLayout();
    }

    /**
     * Sets the bridge between data items and their widget representations.
     *
     * @param cellRenderer the factory converting data items to widgets.
     */
    public final void setCellRenderer(CellRenderer cellRenderer) {
        // The cached sizes came from the old renderer, so they are dropped.
        if (this.cellRenderer != null) {
            cachedItemSize = null;
            cachedSelectedItemSize = null;
            setShouldRecalcSize(true);
        }

        this.cellRenderer = cellRenderer;
    }

    /**
     * Gets the CellRenderer.
     *
     * @return The CellRenderer last set by the list owner.
     */
    public final CellRenderer getCellRenderer() {
        return cellRenderer;
    }

    /**
     * Scrolls so that the given rectangle, extended by the item gap, is
     * visible.  Does nothing in modes 9 and above.
     *
     * @param rectangle the rectangle to be made visible
     */
    private void scrollToRect(Rect rectangle) {
        if (scrollMode < 9) {
            // The current horizontal offset is kept, and the height is extended by the gap so the
            // space below the item is shown too.
            super.scrollToVisible(
                    new Rect(getOffsetX(),
                            rectangle.getY(),
                            rectangle.getSize().getWidth(),
                            rectangle.getSize().getHeight() + itemGap),
                    this);
        }
    }

    /**
     * Updates the selectability state; the list stays selectable while its
     * container is drag locked.
     *
     * @param newVal new selectability state.
     */
    public void setSelectable(boolean newVal) {
        Root container = getContainer();

        if (container != null) {
            // A drag-locked container keeps the list selectable whatever is requested.
            super.setSelectable(newVal || container.isDragLocked());
        } else {
            super.setSelectable(newVal);
        }
    }

    /**
     * Updates the selectability state without consulting the container.
     */
    final void setShownDirect(boolean newVal) {
        super.setSelectable(newVal);
    }

    /**
     * Toggles the selectability; leaving the selected state fires a
     * selection.
     */
    protected final void onClick() {
        boolean wasSelectable = isSelectable();
        this.setSelectable(!wasSelectable);

        if (wasSelectable) {
            fireSelection();
        }

        this.requestLayout();
    }

    /**
     * Returns true.
     *
     * @return true
     */
    protected final boolean isClickable() {
        return true;
    }

    /**
     * Handles released keys.  Fire (game action 8) toggles the selectability;
     * the numeric keys 1 to 9 select the item with the corresponding index.
     *
     * @param keyCode A keyboard-specific keyCode identifying a key which was
     *                released.
     */
    public void onKeyUp(int keyCode) {
        int gameAction;
        int targetIndex;

        gameAction = KeyMapper.getInstance().getGameAction(keyCode);

        // Fire toggles focus. Losing focus fires a selection through fireSelection() when the
        // list is interactive.
        if (gameAction == KeyMapper.FIRE) {
            boolean wasSelectable = isSelectable();
            this.setSelectable(!wasSelectable);

            if (wasSelectable) {
                fireSelection();
            }

            this.requestLayout();
            return;
        }

        if (keyNavEnabled && gameAction != KeyMapper.RIGHT && gameAction != KeyMapper.DOWN
                && gameAction != KeyMapper.LEFT && gameAction != KeyMapper.UP
                && keyCode >= '1' && keyCode <= '9'
                && (targetIndex = keyCode - '1') < model.size()) {
            setSelectedIndex(targetIndex);
            fireSelection();
        }
    }

    /**
     * Handles pressed keys.  Up (game action 1) and down (6) move the
     * selection; left (2) and right (5) leave the list.
     *
     * @param keyCode A keyboard-specific keyCode identifying a key which was
     *                pressed.
     */
    public void onKeyDown(int keyCode) {
        // If the widget isn't selectable, it's not taking input.
        if (!isSelectable()) {
            return;
        }

        int gameAction = KeyMapper.getInstance().getGameAction(keyCode);

        // Left and right only give up focus. The selection index is not changed, so nothing else
        // happens below.
        if (gameAction == KeyMapper.LEFT || gameAction == KeyMapper.RIGHT) {
            setSelectable(false);
        }

        int newIndex = model.getSelectedIndex();

        if (gameAction == KeyMapper.UP) {
            newIndex--;

            if (newIndex < 0) {
                // Modes 0 and 2 stop at the ends and hand focus away. All other modes wrap from
                // the first item to the last and back.
                if (scrollMode != 0 && scrollMode != 2) {
                    newIndex = getItemCount() - 1;
                } else {
                    setSelectable(false);
                    newIndex = 0;
                }
            }
        } else if (gameAction == KeyMapper.DOWN) {
            newIndex++;

            if (newIndex >= getItemCount()) {
                if (scrollMode != 0 && scrollMode != 2) {
                    newIndex = 0;
                } else {
                    setSelectable(false);
                    newIndex = getItemCount() - 1;
                }
            }
        }

        if (newIndex != model.getSelectedIndex()) {
            model.setSelectedIndex(newIndex);

            int sign = (gameAction == KeyMapper.DOWN) ? 1 : -1;

            // Start a kinetic scroll of one item height.
            if (pixelOffset == 0 && isFlinging()) {
                pixelOffset += sign * getItemSize(false).getHeight();
                dragDistance = Math.abs(pixelOffset);
                scroller = Easing.createEase(0, dragDistance, getScrollDuration());
                scroller.start();
            }

            if (scrollMode == 0 || scrollMode == 1) {
                scrollToIndex(newIndex);
            }

            // Mode 2 scrolls to the row beyond the new selection, clamped to the list, so the next
            // item stays visible.
            if (scrollMode == 2) {
                if (KeyMapper.DOWN == gameAction) {
                    scrollToIndex(Math.min(newIndex + 1,
                            model.size() - 1));
                } else {
                    scrollToIndex(Math.max(newIndex - 1, 0));
                }
            }
        }

        requestLayout();
    }

    /**
     * Scrolls a list item into view.
     *
     * @param index the index of the item.
     */
    private void scrollToIndex(int index) {
        Dimension size = getItemSize(false);
        scrollToRect(new Rect(getX(),
                (size.getHeight() + itemGap) * index,
                getItemSize(true)));
    }

    /**
     * Sizes and positions a single item in the list.
     *
     * @param index         the item index
     * @param availableSize the total available width for the item
     * @param result        the rectangle to fill in
     * @param itemSize      the unselected item size
     * @param selectedSize  the selected item size
     * @param atOrAbove     true if the item's index is at most the selected
     *                      index.
     */
    private void layoutItem(int index,
                            int availableSize,
                            Rect result,
                            Dimension itemSize,
                            Dimension selectedSize,
                            boolean atOrAbove) {
        Brush style = getStyle();
        int yPosition = 0;
        int topMargin = style.getMargin(0);
        int rightMargin = style.getMargin(1);
        int bottomMargin = style.getMargin(2);
        int selectedIndex = getSelectedIndex();
        Dimension targetSize = result.getSize();
        int paddedItemHeight = itemSize.getHeight();
        int paddedSelectedHeight = selectedSize.getHeight();
        int verticalPadding = paddedSelectedHeight - paddedItemHeight;
        int maxAvailableSize = getHeight() - topMargin - bottomMargin;
        // One row step: item height plus gap. With height 20, gap 2 and selected height 30, the
        // step is 22, verticalPadding is 10 and ten items give totalContentSize 22 * 10 + 10 =
        // 230.
        int rowStep = itemGap + paddedItemHeight;
        int totalContentSize = rowStep * model.size()
                + verticalPadding;

        result.setX(rightMargin);

        targetSize.setHeight(paddedItemHeight);
        targetSize.setWidth(availableSize);

        // Compute position of the item.
        switch (scrollMode) {
            // The selected row is centred in the area inside the margins. With 200 pixels
            // available and the sizes above, the selected row starts at 100 - 32 / 2 = 84. The
            // next row starts at 84 + 22 + 10 = 116, because rows the caller marks as not at or
            // above get the extra selected height.
            case 12:
                // Keep the selection centered.
                yPosition = maxAvailableSize / 2
                        - (rowStep + verticalPadding) / 2
                        + (index - selectedIndex) * rowStep;

                if (!atOrAbove) {
                    yPosition += verticalPadding;
                }

                yPosition = clampPosition(yPosition, totalContentSize,
                        maxAvailableSize, rowStep);
                break;
            // Mode 11 starts from the bottom slot and falls into mode 10, which starts from 0. So
            // mode 10 keeps the selection at the top and mode 11 at the bottom. With 200
            // available, the selected row in mode 11 starts at 200 - 22 - 10 = 168.
            case 11:
                // Keep the selection at the bottom.
                yPosition = maxAvailableSize - rowStep
                        - verticalPadding;
                // Fall through.
            case 10:
                yPosition += (index - selectedIndex)
                        * (paddedItemHeight + itemGap);

                // Items after the selection are pushed down by the extra
                // height of the selected item.
                if (index - selectedIndex > 0) {
                    yPosition += verticalPadding;
                }

                yPosition = clampPosition(yPosition, totalContentSize,
                        maxAvailableSize, rowStep);
                break;
            // Modes below 10 stack rows from 0. The view scrolls by offset, not by moving rows:
            // index 3 starts at 66, or 76 once it is below a taller selection.
            default:
                yPosition = index * rowStep;

                // Positions below the selection are pushed down to
                // reflect a larger selection.
                if (!atOrAbove) {
                    yPosition += verticalPadding;
                }

                break;
        }

        result.setY(yPosition + topMargin);

        if (index == selectedIndex) {
            targetSize.setHeight(targetSize.getHeight() + verticalPadding);
        }
    }

    /**
     * Wraps positions around the ends of the list so that the list appears
     * circular.
     */
    private int clampPosition(int yPosition, int totalContentSize,
                              int maxAvailableSize, int rowStep) {
        // Items below the visible area wrap to the top.
        if (yPosition + (pixelOffset % rowStep)
                > maxAvailableSize) {
            yPosition -= totalContentSize;
        }
        // Items entirely above the visible area wrap to the bottom.
        else if (yPosition + (pixelOffset % rowStep)
                < 1 - rowStep) {
            yPosition += totalContentSize;
        }

        return yPosition;
    }

    /**
     * Paints the list items and the selection.
     *
     * @param graphics the graphics port.
     */
    public void paint(Painter2 graphics) {
        Brush style = getStyle();
        int rightMargin = style.getMargin(1);
        int leftMargin = style.getMargin(3);
        int itemWidth = getWidth() - leftMargin - rightMargin
                - getVerticalBarWidth();
        getContentSize();
        int modelSize = model.size();

        if (modelSize == 0) {
            return;
        }

        int xOffset = this.getX();
        int yOffset = this.getY();

        graphics.translate(xOffset, yOffset);

        Rect paintedElemRect = new Rect();
        Widget currentElement;
        Dimension element = getItemSize(false);
        Dimension elementSize;
        int selIdx = model.getSelectedIndex();
        Object dataItem;
        boolean cached = false;

        // In wrapping modes every row, the selected one included, slides by pixelOffset while
        // animating. selIdx -1 is safe because the selected row is drawn at the end only when
        // pixelOffset is 0. The final translate subtracts yOffset, which includes pixelOffset, so
        // it undoes both translations.
        if ((pixelOffset != 0) && (scrollMode > 9)) {
            selIdx = -1;
            yOffset += pixelOffset;
            graphics.translate(0, this.pixelOffset);
        }

        int clipWidth = graphics.getClipWidth(),
                clipHeight = graphics.getClipHeight(),
                clipX = graphics.getClipX(),
                clipY = graphics.getClipY(),
                i;

        // Show the selection below everything else when needed.
        if (paintSelectedFirst) {
            paintSelected(graphics, itemWidth, paintedElemRect, element);
        }

        i = 0;

        if (scrollMode < 9) {
            // Jump right to the least element that might be on the screen.
            i = Math.max(0, this.indexAt(
                    clipX + getAbsoluteX(),
                    clipY + getAbsoluteY()) - 1);
        }

        for (; i < modelSize; i++) {
            // The selected item is painted last.
            if (i == getSelectedIndex() && pixelOffset == 0) {
                continue;
            }

            layoutItem(i, itemWidth, paintedElemRect, element,
                    this.getItemSize(true), i <= getSelectedIndex());

            // Only paint items that intersect the clip area.
            if (paintedElemRect.intersects(clipX, clipY, clipWidth, clipHeight)) {
                dataItem = model.getItem(i);
                currentElement = cellRenderer.populate(dataItem, i, false);
                currentElement.setFrozen(true);

                elementSize = paintedElemRect.getSize();
                paintCell(graphics, currentElement,
                        paintedElemRect.getX(), paintedElemRect.getY(),
                        elementSize.getWidth(), elementSize.getHeight());

                cached = true;
                continue;
            }

            // In modes below 9 rows only move downward as the index grows, so the first row off
            // the clip after a painted one ends the loop. Wrapping modes can place later rows back
            // on screen, so they check every row.
            if (cached && scrollMode < 9) {
                break;
            }
        }

        if (!paintSelectedFirst) {
            paintSelected(graphics, itemWidth, paintedElemRect, element);
        } else {
            // The loop reused paintedElemRect, so the selected row must be laid out again before
            // it is drawn on top.
            layoutItem(getSelectedIndex(), itemWidth, paintedElemRect,
                    element, this.getItemSize(true), true);
        }

        elementSize = paintedElemRect.getSize();

        // The selected item is only painted while not scrolling.
        if (pixelOffset == 0 && model.size() > 0) {
            currentElement = cellRenderer.populate(model.getItem(
                    selIdx), selIdx,
                    true);
            paintCell(graphics, currentElement, paintedElemRect.getX(),
                    paintedElemRect.getY(),
                    elementSize.getWidth(), elementSize.getHeight());
        }

        graphics.translate(-xOffset, -yOffset);
    }

    /**
     * Paints the selection widget provided by the cell renderer, if any.
     */
    private void paintSelected(Painter2 graphics, int itemWidth,
                               Rect paintedElemRect, Dimension element) {
        layoutItem(getSelectedIndex(), itemWidth, paintedElemRect, element,
                this.getItemSize(true), true);

        Dimension elementSize = paintedElemRect.getSize();
        Widget currentElement = cellRenderer.reset();

        if (currentElement != null) {
            currentElement.setFrozen(true);

            paintCell(graphics, currentElement,
                    paintedElemRect.getX(),
                    (paintedElemRect.getY()
                            - pixelOffset),
                    elementSize.getWidth(),
                    elementSize.getHeight());
        }
    }

    /**
     * Lays out an element inside the given area, minus its padding, and
     * draws it.
     *
     * @param graphics   the screen to draw to
     * @param element    the element to lay out and draw
     * @param elemAbsX   the x to place the element at
     * @param elemAbsY   the y to place the element at
     * @param elemWidth  the total available width for the element
     * @param elemHeight the total available height for the element
     */
    private static void paintCell(Painter2 graphics, Widget element,
                                  int elemAbsX, int elemAbsY, int elemWidth,
                                  int elemHeight) {
        Brush style = element.getStyle();
        int insetH = 0;
        int insetV = 0;

        insetH = style.getPadding(1);
        insetV = style.getPadding(0);
        // Each dimension shrinks by both of its paddings: a 100-wide cell with horizontal paddings
        // 4 and 6 gives a 90-wide widget.
        element.setWidth(elemWidth - insetH - style.getPadding(3));
        element.setHeight(elemHeight - insetV - style
                .getPadding(2));
        element.setX(elemAbsX + insetH);
        element.setY(elemAbsY + insetV);
        element.drawSelf(graphics, true);
    }

    protected String getStyleName() {
        return "List";
    }

    /**
     * Adds a listener which is notified of selections.
     *
     * @param l the listener to add.
     */
    public final void addListener(EventHandler l) {
        selectionListeners.addListener(l);
    }

    /**
     * Removes a listener from this list.
     *
     * @param l the listener to remove.
     */
    public final void removeListener(EventHandler l) {
        selectionListeners.removeListener(l);
    }

    /**
     * If the list is interactive, notifies the listeners of
     * a selection.
     */
    protected final void fireSelection() {
        // Listeners hear a selection only while the list is interactive.
        if (isInteractive()) {
            super.fireSelection();
            selectionListeners.notifyListeners(new SelectionEvent(this));
        }
    }

    /**
     * Clears the auto-scroll flag.  The argument is ignored.
     *
     * @param disable ignored
     */
    public final void disableAutoScroll(boolean disable) {
        autoScrollPending = false;
    }

    /**
     * Makes the list selectable unless auto-scroll was disabled.
     */
    final void onFocusGained() {
        // The list stays unselectable on gaining the focus after disableAutoScroll().
        if (autoScrollPending) {
            setSelectable(true);
        }
    }

    /**
     * Does nothing.
     */
    final void onFocusLost() {
    }

    /**
     * Gets the gap between list items.
     *
     * @return the separation between rows, in pixels.
     */
    public final int getItemGap() {
        return itemGap;
    }

    /**
     * Gets the size of the painted list elements, computing and caching it
     * when needed.
     *
     * @param preselected true for the size of the selected item.
     * @return the size of a list item, in pixels.
     */
    final Dimension getItemSize(boolean preselected) {
        if (preselected) {
            if (cachedSelectedItemSize == null) {
                // An empty model gets a placeholder size that is not cached, so the real size is
                // computed once items arrive.
                if (model.size() == 0) {
                    return new TextLabel("XXXXXX").getMinSize();
                }

                cachedSelectedItemSize = computeItemSize(true);
            }

            return cachedSelectedItemSize;
        } else {
            if (cachedItemSize == null) {
                if (model.size() == 0) {
                    return new TextLabel("XXXXXX").getMinSize();
                }

                cachedItemSize = computeItemSize(false);
            }

            return cachedItemSize;
        }
    }

    /**
     * Computes the largest width and height among the first five items.
     *
     * @param preselected whether to measure the items as selected
     * @return the largest item size
     */
    private Dimension computeItemSize(boolean preselected) {
        Widget currentElement;
        Dimension element;
        int maxWidth;
        int maxHeight;
        int i;
        int limit;

        maxWidth = 0;
        maxHeight = 0;

        // Only the first five items are measured. Later items are assumed to be no larger, and the
        // result stays cached until resetView() or setCellRenderer() clears it.
        limit = Math.min(5, model.size());

        for (i = 0; i < limit; i++) {
            currentElement = cellRenderer.populate(model.getItem(i), i,
                    preselected);
            element = currentElement.getMinSize();
            maxWidth = Math.max(maxWidth, element.getWidth());
            maxHeight = Math.max(maxHeight, element.getHeight());
        }

        return new Dimension(maxWidth, maxHeight);
    }

    /**
     * Handles drag start events.
     *
     * @param x the x position the user pressed.
     * @param y the y position the user pressed.
     */
    public final void onDragStart(int x, int y) {
        // The drag origin is recorded only in wrapping modes while the list has focus, which is
        // when onDragMove() uses it.
        if (scrollMode > 9 && isFlinging()) {
            dragStartY = y;
            dragStartIndex = model.getSelectedIndex();
        }
    }

    /**
     * Handles drag move events.
     *
     * @param x the current drag x position.
     * @param y the current drag y position.
     */
    public final void onDragMove(int x, int y) {
        if (isFlinging()) {
            if (scrollMode < 9) {
                super.onDragMove(x, y);
                return;
            }

            int size;
            int newIndex;
            int itemHeight;
            int itemWidth;
            int elementsToScroll;
            Brush style;

            // Lists of two items or fewer skip this, and only the pointer hit test below can
            // change their selection.
            if (model.size() > 2) {
                itemHeight = getItemSize(false).getHeight();

                newIndex = dragStartIndex;
                elementsToScroll = (y - dragStartY) / itemHeight;

                // Wrap around past either end of the list.
                if ((newIndex = (newIndex + elementsToScroll) % model.size())
                        < 0) {
                    newIndex += model.size();
                }

                model.setSelectedIndex(newIndex);
            }

            size = model.size();

            style = getStyle();
            itemWidth = getWidth() - style.getMargin(3) - style.getMargin(1) - getVerticalBarWidth();

            getContentSize();

            Dimension element = getItemSize(false);
            Dimension preFocusedElement = getItemSize(true);
            Rect paintedElemRect = new Rect();
            int i;
            // If the pointer is over a row laid out with the new selection, that row wins.
            for (i = 0; i < size; i++) {
                layoutItem(i, itemWidth, paintedElemRect, element,
                        preFocusedElement, true);

                if (paintedElemRect.contains(x, y)) {
                    model.setSelectedIndex(i);
                    return;
                }
            }

        } else {
            // Without focus, the selection follows the pointer directly, while it is over a row.
            int index = indexAt(x, y);
            if (index > -1) {
                model.setSelectedIndex(index);
            }
        }
    }

    /**
     * Gets the index of the item at the given absolute coordinates, or -1.
     */
    private int indexAt(int x, int y) {
        Brush style;
        int index;
        index = -1;
        Rect paintedElemRect;
        Dimension itemSize;
        int itemHeight;
        Dimension preFocusedElement;
        int size = model.size();
        int itemWidth;
        int y1;
        int i;

        style = getStyle();
        itemSize = getItemSize(false);
        itemHeight = itemSize.getHeight();
        preFocusedElement = getItemSize(true);
        paintedElemRect = new Rect();
        itemWidth = getWidth() - style.getMargin(3)
                - style.getMargin(1) - getVerticalBarWidth();

        getContentSize();
        y1 = y - getAbsoluteY();
        x = x - getAbsoluteX();

        if (scrollMode >= 9) {
            for (i = 0; i < size; i++) {
                layoutItem(i, itemWidth, paintedElemRect, itemSize,
                        preFocusedElement, true);

                if (paintedElemRect.contains(x, y1)) {
                    index = i;
                    break;
                }
            }
        } else {
            layoutItem(getSelectedIndex(), itemWidth, paintedElemRect,
                    itemSize, getItemSize(true), true);

            // Modes below 9 split the list into three bands: rows above the selection, the taller
            // selected row, and rows below it. With a top margin of 0, rows 20 high, gap 2 and the
            // selection at 3 laid out at 66 with height 30, y 50 is row 2, y 80 is row 3, and y
            // 100 is 3 + 1 + (100 - 96) / 22 = 4.
            if (y1 < paintedElemRect.getY()) {
                index = y1 / (itemHeight + itemGap);
            } else if (y1 < paintedElemRect.getY()
                    + preFocusedElement.getHeight()) {
                index = getSelectedIndex();
            } else {
                index = getSelectedIndex()
                        + 1
                        + (y1 - (paintedElemRect.getY()
                        + preFocusedElement.getHeight()))
                        / (itemHeight + itemGap);
            }
        }

        // Points above the first row or past the last one give -1.
        if (index < 0 || index >= getItemCount())
            index = -1;

        return index;

    }

    /**
     * Selects the element below the pointer.
     */
    public void onDragEnd(int x, int y) {
        // A fling is left to the superclass and selects nothing.
        if (isFlinging()) {
            super.onDragEnd(x, y);
            return;
        }

        int oldIndex = model.getSelectedIndex();
        int index;
        // Select the item under the pointer, if any.
        if (((index = indexAt(x, y)) > -1)) {
            model.setSelectedIndex(index);

            if (fireOnSelect) {
                fireSelection();
            } else {
                // Only fire when the selected item is released on again.
                if (oldIndex == index) {
                    fireSelection();
                }
            }
        }
    }

    /**
     * Gets the default size from the screen's look.
     */
    protected Dimension createDefaultSize() {
        return Platform.getInstance().getScreen().measure(this);
    }

    /**
     * Sets the list to paged mode (1).  The argument is ignored.
     */
    public final void setPagedMode(int pageSize) {
        scrollMode = 1;
    }

    /**
     * Advances the scroll animation.
     *
     * @return {@code true} while scrolling or if the superclass is active.
     */
    public final boolean isActive() {
        boolean moving = super.isActive();

        // pixelOffset eases back to 0 as the scroller runs from 0 to dragDistance, and the list
        // stays active until it gets there. Moving down by a 20-pixel row starts at +20: a
        // scroller value of 5 gives 15, and 20 gives 0. Moving up starts at -20 and goes -15 and
        // then 0. Both directions are clamped so they never overshoot 0.
        if (pixelOffset != 0) {
            if (pixelOffset < 0) {
                pixelOffset = Math.min(scroller.getValue() - dragDistance, 0);
            } else {
                pixelOffset = Math.max(dragDistance - scroller.getValue(), 0);
            }

            return true;
        } else {
            return moving;
        }
    }

    /**
     * Describes the state of the list.
     *
     * @return a textual representation of the bounds and state of the list.
     */
    protected final String describeState() {
        String sizeText = "element size = ";

        // Before the first measurement, the element size is left empty.
        if (cachedItemSize != null) {
            sizeText = sizeText + cachedItemSize.toString();
        }

        return super.describeState()
                + ", "
                + sizeText
                + ", itemGap = "
                + itemGap
                + ", orientation = "
                + 0
                + ", selected index = "
                + getSelectedIndex()
                + ", size = "
                + getItemCount();
    }
}
