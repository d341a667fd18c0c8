package unnamed;

/**
 * A label that can be pressed: with the fire key, or the pointer going down and up on it. A
 * press tells its action listeners. It can show another icon while it has the focus and
 * while it is pressed.
 */
public class Button extends TextLabel {
    private final ListenerList actionListeners = new ListenerList();
    private Image pressedIcon;
    private Image rolloverIcon;
    /**
     * Starts at 3, with the text right of the icon.
     */
    private int textPosition = 3;
    private boolean pressed;

    public Button() {
        this("", null);
    }

    public Button(String text, Image icon) {
        super(text);
        setFocusable(true);
        if (icon != null) {
            setIcon(icon);
        }
    }

    protected String getStyleName() {
        return "Button";
    }

    public final void addActionListener(EventHandler listener) {
        actionListeners.addListener(listener);
    }

    /**
     * Where the text stands by the icon: 0 above, 1 left, 2 below, 3 right, 4 over it.
     */
    public final void setTextPosition(int position) {
        textPosition = position;
        // The position changes the measured size, so the size is measured again before layout.
        setShouldRecalcSize(true);
        requestLayout();
    }

    public final int getTextPosition() {
        return textPosition;
    }

    /**
     * The icon shown while the button is pressed.
     */
    public final void setLargeImage(Image icon) {
        pressedIcon = icon;
    }

    /**
     * The icon shown while the button has the focus.
     */
    public final void setSmallImage(Image icon) {
        rolloverIcon = icon;
    }

    final Image getShownIcon() {
        // The pressed icon wins over the rollover icon, and the rollover icon wins over the plain
        // icon.
        if (pressed && pressedIcon != null) {
            return pressedIcon;
        }
        if (isGrabbed() && rolloverIcon != null) {
            return rolloverIcon;
        }
        return getIcon();
    }

    /**
     * The button was pressed: tells the action listeners.
     */
    void handleAction() {
        actionListeners.notifyListeners(new CommandEvent(this, null));
    }

    final void refresh() {
        requestLayout();
    }

    /**
     * Drops the pressed state.
     */
    void cleanUp() {
        pressed = false;
    }

    public void onKeyDown(int keyCode) {
        if (KeyMapper.getInstance().getGameAction(keyCode) == KeyMapper.FIRE) {
            pressed = true;
            requestLayout();
        }
    }

    public void onKeyUp(int keyCode) {
        // Acts only on a fire key-up that follows a fire key-down on this button.
        if (pressed && KeyMapper.getInstance().getGameAction(keyCode) == KeyMapper.FIRE) {
            // The pressed state is dropped before the listeners run, so they see the button
            // released.
            cleanUp();
            handleAction();
            requestLayout();
        }
    }

    public void onDragStart(int x, int y) {
        pressed = true;
        requestLayout();
    }

    public void onDragEnd(int x, int y) {
        // The pointer must come up inside the button; a drag that ends outside clears the press
        // without firing.
        boolean wasPressed = pressed;
        cleanUp();
        if (wasPressed && contains(x, y)) {
            handleAction();
        }
        requestLayout();
    }
}
