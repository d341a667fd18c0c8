package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A form: fills the screen under its title, with its commands on the soft keys. It moves the
 * focus between its widgets with the direction keys, hands the other keys and the pointer to
 * the focused widget, animates its paintables and scrolls the focused widget into view.
 * <p>
 * The first command added is on the right soft key; a second one is on the left soft key, and
 * with more a menu on the left soft key lists them. A command goes to the command listener,
 * else to the event handler.
 */
public class Root extends Callback {
    private final TextLabel titleLabel = new TextLabel("", "Title");
    private final TextLabel leftSoft = new TextLabel("", "Command");
    private final TextLabel rightSoft = new TextLabel("", "Command");
    private final Vector commands = new Vector();
    private final Vector paintables = new Vector();
    private final Vector eventQueue = new Vector();
    private EventHandler eventHandler;
    private EventHandler commandListener;
    private MenuItem selectCommand;
    private MenuItem menuCommand;
    private Widget focused;
    private Vector focusables;
    private Widget pressed;
    private Widget dragged;
    private int softPressed;

    public Root(String title) {
        setTitle(title);
        leftSoft.setAlignment(1);
        rightSoft.setAlignment(3);
    }

    protected String getStyleName() {
        return "Form";
    }

    /**
     * The text of the key in the localisation table, else the fallback.
     */
    static String text(String key, String fallback) {
        Hashtable table = Platform.getInstance().getLookupTable();
        Object text = table == null ? null : table.get(key);
        // With no table or no entry, the fallback is shown, so texts appear even without the
        // bundle.
        return text == null ? fallback : (String) text;
    }

    public Root getContainer() {
        return this;
    }

    public final void setTitle(String title) {
        titleLabel.setText(title == null ? "" : title);
        flush();
    }

    final String getTitle() {
        return titleLabel.getText();
    }

    // ---------------------------------------------------------------- commands and handlers

    public final void addCommand(MenuItem command) {
        // Duplicates are ignored, so repeated addSelectCommand calls give one entry.
        if (!commands.contains(command)) {
            commands.addElement(command);
            flush();
        }
    }

    public final void removeCommand(MenuItem command) {
        commands.removeElement(command);
        flush();
    }

    /**
     * The handler of the form's commands when no command listener is set.
     */
    public final void setEventHandler(EventHandler handler) {
        eventHandler = handler;
    }

    public final void setCommandListener(EventHandler listener) {
        commandListener = listener;
    }

    final MenuItem getRightCommand() {
        return commands.size() > 0 ? (MenuItem) commands.elementAt(0) : null;
    }

    final MenuItem getLeftCommand() {
        // Exactly two commands: the second goes on the left. More than two: the left key opens the
        // menu.
        if (commands.size() == 2) {
            return (MenuItem) commands.elementAt(1);
        }
        if (commands.size() > 2) {
            if (menuCommand == null) {
                // Made once and kept, so softKey can recognise it by identity.
                menuCommand = new MenuItem(text("CMD_MENU", "Menu"), -1);
            }
            return menuCommand;
        }
        return null;
    }

    /**
     * Carries out a soft key's command.
     */
    final void softKey(boolean left) {
        MenuItem command = left ? getLeftCommand() : getRightCommand();
        if (command != null && command == menuCommand) {
            showMenu();
        } else if (command != null) {
            invokeCommand(command);
        }
    }

    final boolean isSelectCommand(MenuItem command) {
        return command != null && command == selectCommand;
    }

    /**
     * The select command clicks the focused widget; the others go to the handlers.
     */
    void invokeCommand(MenuItem command) {
        // The select command never reaches the handlers, even when no widget has the focus.
        if (command == selectCommand) {
            if (focused != null) {
                focused.onClick();
            }
            return;
        }
        // The command listener wins over the event handler. With neither set, the command is
        // dropped.
        EventHandler handler = commandListener != null ? commandListener : eventHandler;
        if (handler != null) {
            handler.handleEvent(new CommandEvent(this, command));
        }
    }

    /**
     * Lists the commands of the left soft key in a dialog and carries out the chosen one.
     */
    private void showMenu() {
        Vector items = new Vector();
        // Starts at 1 because the right soft key's command is not listed. E.g. [Exit, A, B] lists
        // A and B.
        for (int i = 1; i < commands.size(); i++) {
            items.addElement(commands.elementAt(i));
        }
        Dialog menu = new Dialog();
        menu.setLayout(new BorderLayout());
        ListBox list = new ListBox(items);
        list.addListener(new MenuChoice(menu, list));
        menu.addRegion("Center", list);
        menu.addCommand(new MenuItem(text("CMD_CANCEL", "Cancel"), -1));
        MenuItem chosen = menu.showModal(0L);
        // Only an item still among the form's commands is carried out.
        if (chosen != null && commands.contains(chosen)) {
            invokeCommand(chosen);
        }
    }

    /**
     * Closes the menu with the item chosen from its list.
     */
    private static final class MenuChoice implements EventHandler {
        private final Dialog menu;
        private final ListBox list;

        MenuChoice(Dialog menu, ListBox list) {
            this.menu = menu;
            this.list = list;
        }

        public final void handleEvent(CommandEvent event) {
            // The list holds only the form's commands, so the selected item is a MenuItem.
            menu.close((MenuItem) list.getSelectedItem());
        }
    }

    /**
     * A widget that takes a click took the focus: offers the select command.
     */
    final void addSelectCommand() {
        if (selectCommand == null) {
            // Made once, so removeSelectCommand and isSelectCommand deal with the same object.
            selectCommand = new MenuItem(text("CMD_SELECT", "Select"), -1);
        }
        addCommand(selectCommand);
    }

    final void removeSelectCommand() {
        if (selectCommand != null) {
            removeCommand(selectCommand);
        }
    }

    // ---------------------------------------------------------------- showing and painting

    public final boolean isShowing() {
        return KeyMapper.getInstance().getCurrent() == this;
    }

    /**
     * Repaints the screen.
     */
    public final void flush() {
        KeyMapper.getInstance().repaint();
    }

    /**
     * Fits the form to the screen and places its widgets.
     */
    public void layout() {
        synchronized (KeyMapper.LOCK) {
            Storage storage = KeyMapper.getInstance().getStorage();
            place(storage.getScreenWidth(), storage.getScreenHeight(), getTitleHeight(), getSoftHeight());
        }
    }

    /**
     * Sets the bounds of the form's content on a screen of the size and lays it out.
     */
    void place(int width, int height, int titleHeight, int softHeight) {
        setX(0);
        // The content lies between the title and the soft keys. E.g. screen 320, title 20, soft
        // keys 24 gives height 276.
        setY(titleHeight);
        setWidth(width);
        setHeight(height - titleHeight - softHeight);
        layoutWidgets();
    }

    /**
     * Places the widgets within the current bounds.
     */
    final void layoutWidgets() {
        super.layout();
    }

    int getTitleHeight() {
        return titleLabel.getMinSize().getHeight();
    }

    final int getSoftHeight() {
        return rightSoft.getMinSize().getHeight();
    }

    /**
     * Paints the title, the content and the soft keys.
     */
    void paintScreen(Painter2 painter) {
        Storage storage = KeyMapper.getInstance().getStorage();
        int width = storage.getScreenWidth();
        int height = storage.getScreenHeight();
        int titleHeight = getTitleHeight();
        painter.setClip(0, 0, width, height);
        if (titleHeight > 0) {
            // After place, getY() - titleHeight is the top of the screen.
            paintLabel(painter, titleLabel, getX(), getY() - titleHeight, getWidth(), titleHeight);
        }
        drawSelf(painter, false);
        Painter overlay = getOverlayPainter();
        if (overlay != null) {
            overlay.paint(painter, getBounds());
        }
        MenuItem left = getLeftCommand();
        MenuItem right = getRightCommand();
        // The soft key texts are refreshed on every paint, so command changes show at the next
        // repaint.
        leftSoft.setText(left == null ? "" : left.getLabel());
        rightSoft.setText(right == null ? "" : right.getLabel());
        int softHeight = getSoftHeight();
        paintLabel(painter, leftSoft, 0, height - softHeight, width / 2, softHeight);
        // The right half takes the odd pixel, e.g. width 241 gives 120 and 121.
        paintLabel(painter, rightSoft, width / 2, height - softHeight, width - width / 2, softHeight);
    }

    private static void paintLabel(Painter2 painter, TextLabel label, int x, int y, int width, int height) {
        label.setX(x);
        label.setY(y);
        label.setWidth(width);
        label.setHeight(height);
        label.drawSelf(painter, false);
    }

    /**
     * The painters queued to paint over the form.
     */
    final Vector getEventQueue() {
        return eventQueue;
    }

    /**
     * The painter that paints over the form: the last one queued, or null.
     */
    final Painter getOverlayPainter() {
        // Only the last queued painter is drawn.
        return eventQueue.size() == 0 ? null : (Painter) eventQueue.lastElement();
    }

    // ---------------------------------------------------------------- animation

    /**
     * Registers an object whose isActive is asked every frame while the form is shown.
     */
    public final void addPaintable(Paintable paintable) {
        if (!paintables.contains(paintable)) {
            paintables.addElement(paintable);
        }
    }

    public final void removePaintable(Paintable paintable) {
        paintables.removeElement(paintable);
    }

    /**
     * Advances the paintables; true when one of them changed.
     */
    final boolean animate() {
        boolean changed = false;
        for (int i = 0; i < paintables.size(); i++) {
            // The loop does not stop at the first change, so every paintable advances each frame.
            if (((Paintable) paintables.elementAt(i)).isActive()) {
                changed = true;
            }
        }
        return changed;
    }

    public final void onWidgetChanged(Widget widget) {
        flush();
    }

    final void invalidateLayout(Widget widget) {
        flush();
    }

    // ---------------------------------------------------------------- focus

    /**
     * The set of widgets that can take the focus changed.
     */
    public final void markDirty() {
        // The list is rebuilt lazily by the next getFocusables.
        focusables = null;
    }

    final Vector getFocusables() {
        Vector list = focusables;
        if (list == null) {
            list = new Vector();
            collectFocusables(list);
            focusables = list;
        }
        return list;
    }

    /**
     * Gives the focus to the first widget when none of the form's widgets has it.
     */
    final void validateFocus() {
        Vector list = getFocusables();
        // A focused widget that can no longer take the focus loses it first.
        if (focused != null && !list.contains(focused)) {
            setFocused(null);
        }
        if (focused == null && list.size() > 0) {
            setFocused((Widget) list.elementAt(0));
        }
    }

    final void setFocused(Widget widget) {
        Widget old = focused;
        // No lost or gained calls when the focus stays on the same widget.
        if (old == widget) {
            return;
        }
        // The field is set before the callbacks, so they see the new focus.
        focused = widget;
        if (old != null) {
            old.setGrabbed(false);
            old.focusLost(old);
        }
        if (widget != null) {
            widget.setGrabbed(true);
            widget.focusGained(widget);
            // Every scrollable ancestor is scrolled, nearest first.
            for (Callback p = widget.getParent(); p != null; p = p.getParent()) {
                if (p.isScrollable()) {
                    p.scrollToVisible(new Rect(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight()), widget);
                }
            }
        }
        flush();
    }

    private static boolean isDirection(int action) {
        return action == KeyMapper.UP || action == KeyMapper.DOWN || action == KeyMapper.LEFT || action == KeyMapper.RIGHT;
    }

    /**
     * Moves the focus to the nearest widget in the direction; up and down go to the nearest row
     * first. Left and right go on to the previous and the next widget at the ends of a row.
     */
    final void moveFocus(int action) {
        Vector list = getFocusables();
        // Without a valid focus, a direction key only restores the focus.
        if (focused == null || !list.contains(focused)) {
            validateFocus();
            return;
        }
        int cx = focused.getAbsoluteX() + focused.getWidth() / 2;
        int cy = focused.getAbsoluteY() + focused.getHeight() / 2;
        Widget best = null;
        long bestScore = Long.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            Widget w = (Widget) list.elementAt(i);
            int dx = w.getAbsoluteX() + w.getWidth() / 2 - cx;
            int dy = w.getAbsoluteY() + w.getHeight() / 2 - cy;
            boolean vertical = action == KeyMapper.UP || action == KeyMapper.DOWN;
            int along = vertical ? dy : dx;
            if (action == KeyMapper.UP || action == KeyMapper.LEFT) {
                along = -along;
            }
            // Only widgets strictly ahead in the direction count; e.g. for up and down, those on
            // the same row are skipped.
            if (w != focused && along > 0) {
                // Vertically, the distance sits in the high 32 bits, so the nearest row always
                // wins and the side offset only breaks ties. Horizontally, |dy| weighs triple: 10
                // ahead in line (10) beats 5 ahead and 5 off (20).
                long score = vertical ? ((long) along << 32) + Math.abs(dx) : along + 3 * Math.abs(dy);
                if (score < bestScore) {
                    bestScore = score;
                    best = w;
                }
            }
        }
        int index = list.indexOf(focused);
        // At the ends of a row, left and right fall back to list order.
        if (best == null && action == KeyMapper.LEFT && index > 0) {
            best = (Widget) list.elementAt(index - 1);
        } else if (best == null && action == KeyMapper.RIGHT && index + 1 < list.size()) {
            best = (Widget) list.elementAt(index + 1);
        }
        if (best != null) {
            setFocused(best);
        }
    }

    // ---------------------------------------------------------------- keys and pointer

    /**
     * A key went down: a focused widget that takes input gets it, the direction keys move the
     * focus, other keys go to the focused widget.
     */
    final void keyPressed(int keyCode) {
        if (keyCode == KeyMapper.SOFT_LEFT || keyCode == KeyMapper.SOFT_RIGHT) {
            // Soft keys act on release. Remembering the press makes a release without a press on
            // this form do nothing.
            softPressed = keyCode;
            return;
        }
        int action = KeyMapper.getInstance().getGameAction(keyCode);
        // A selectable focused widget gets every key, including directions, so those keys do not
        // move the focus.
        if (focused != null && focused.isSelectable()) {
            focused.onKeyDown(keyCode);
        } else if (isDirection(action)) {
            moveFocus(action);
        } else if (focused != null) {
            focused.onKeyDown(keyCode);
        }
    }

    /**
     * A key came up: a soft key pressed on this form carries out its command, other keys go to
     * the focused widget.
     */
    final void keyReleased(int keyCode) {
        if (keyCode == KeyMapper.SOFT_LEFT || keyCode == KeyMapper.SOFT_RIGHT) {
            if (softPressed == keyCode) {
                // Cleared first, so one press carries out one command.
                softPressed = 0;
                softKey(keyCode == KeyMapper.SOFT_LEFT);
            }
        } else if (focused != null) {
            focused.onKeyUp(keyCode);
        }
    }

    final void pointerPressed(int x, int y) {
        pressed = widgetAt(x, y);
        if (pressed != null) {
            // Only widgets that can take the focus get it, but every widget hit gets the drag
            // start.
            if (pressed.canTakeFocus()) {
                setFocused(pressed);
            }
            pressed.onDragStart(x, y);
        }
    }

    final void pointerDragged(int x, int y) {
        if (pressed != null) {
            pressed.onDragMove(x, y);
        }
    }

    /**
     * The pointer came up: on the soft keys it carries out their commands, else the widget it
     * went down on gets the end of the drag.
     */
    final void pointerReleased(int x, int y) {
        Storage storage = KeyMapper.getInstance().getStorage();
        Widget widget = pressed;
        pressed = null;
        // The drag lock ends when the pointer comes up.
        dragged = null;
        // The soft key strip counts only when the press hit no widget; its left half is the left
        // soft key.
        if (widget == null && y >= storage.getScreenHeight() - getSoftHeight()) {
            softKey(x < storage.getScreenWidth() / 2);
        } else if (widget != null) {
            widget.onDragEnd(x, y);
        }
    }

    /**
     * A widget started to be dragged; the drag holds until the pointer comes up.
     */
    final void beginDrag(Widget widget) {
        dragged = widget;
    }

    final boolean isDragLocked() {
        return dragged != null;
    }
}
