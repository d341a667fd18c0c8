package unnamed;

/**
 * A form shown over the current one in a box. Shown modally it blocks the caller until one of
 * its commands is chosen, it is dismissed or its time runs out, and returns the chosen command.
 */
public class Dialog extends Root {
    /** Space between the box and the screen's edges. */
    private static final int GAP = 8;

    private MenuItem result;
    private WaitLoop waitLoop;
    private Root previous;
    private int[] margins;

    public Dialog() {
        super(null);
    }

    protected String getStyleName() {
        return "Dialog";
    }

    /**
     * Sets the kind of the dialog: 0 information, 2 confirmation, 3 and 4 messages. The look
     * shows every kind alike.
     */
    public final void setType(int type) {
    }

    /**
     * Shows the dialog over the current form without waiting.
     */
    public final void show() {
        Root current = KeyMapper.getInstance().getCurrent();
        // Showing again while already current keeps the earlier form to return to, not the dialog
        // itself.
        if (current != this) {
            previous = current;
        }
        KeyMapper.getInstance().setForm(this);
    }

    /**
     * Hides the dialog, shows the form it was shown over and releases a caller that waits.
     */
    public final void dismiss() {
        // Cleared first so a pending timeout sees the dialog as closed and does not dismiss it
        // again.
        WaitLoop wait = waitLoop;
        waitLoop = null;
        // Goes back to the previous form only while this dialog is on screen; a dialog already
        // replaced leaves the current form alone.
        if (isShowing() && previous != null) {
            KeyMapper.getInstance().setForm(previous);
        }
        if (wait != null) {
            // Released last, once the previous form is back, so the waiting caller resumes with
            // that form showing.
            wait.setDone(true);
        }
    }

    /**
     * Closes the dialog with the command as its result.
     */
    final void close(MenuItem command) {
        result = command;
        dismiss();
    }

    public final boolean isReady() {
        return isShowing();
    }

    /**
     * A command other than the select command also closes the dialog with it.
     */
    void invokeCommand(MenuItem command) {
        super.invokeCommand(command);
        // The select command runs without closing the dialog.
        if (!isSelectCommand(command)) {
            close(command);
        }
    }

    /**
     * Shows the dialog modally inside the given distances from the screen's edges.
     *
     * @return the chosen command, or null
     */
    public final MenuItem showDialog(int top, int bottom, int left, int right, boolean includeTitle) {
        // Stored as top, bottom, left, right; place reads them by those positions.
        margins = new int[] {top, bottom, left, right};
        return showModal(0L);
    }

    /**
     * Shows a message modally.
     *
     * @param title the title, or null
     * @param text the message
     * @param commands the commands, the first on the left soft key
     * @param type the kind of dialog
     * @param icon an image beside the message, or null
     * @param timeout milliseconds after which the dialog closes by itself, 0 for never
     * @return the chosen command, or null when the time ran out
     */
    public static MenuItem showDialog(String title, String text, MenuItem[] commands, int type, Image icon, long timeout) {
        Dialog dialog = new Dialog();
        dialog.setTitle(title);
        dialog.setType(type);
        dialog.setLayout(new BorderLayout());
        TextArea message = new TextArea(text, 2, 20);
        message.disableEditing(true);
        message.setFocusable(false);
        dialog.addRegion("Center", message);
        if (icon != null) {
            dialog.addRegion("West", new TextLabel(icon));
        }
        // Added in reverse so that commands[0] ends up on the left soft key.
        for (int i = commands.length - 1; i >= 0; i--) {
            dialog.addCommand(commands[i]);
        }
        return dialog.showModal(timeout);
    }

    /**
     * Shows the dialog and waits until it closes.
     */
    final MenuItem showModal(long timeout) {
        // Cleared so a dialog shown again does not return its previous result; a timeout leaves it
        // null.
        result = null;
        WaitLoop wait = new WaitLoop((StorageImpl) KeyMapper.getInstance().getStorage());
        waitLoop = wait;
        show();
        // A timeout of 0 or less starts no timer, so the dialog waits for a command.
        if (timeout > 0) {
            new Thread(new Timeout(this, wait, timeout)).start();
        }
        KeyMapper.getInstance().invokeAndBlock(wait);
        return result;
    }

    /**
     * Dismisses a dialog when its time runs out, unless it closed before.
     */
    private static final class Timeout implements Runnable {
        private final Dialog dialog;
        private final WaitLoop wait;
        private final long time;

        Timeout(Dialog dialog, WaitLoop wait, long time) {
            this.dialog = dialog;
            this.wait = wait;
            this.time = time;
        }

        public final void run() {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
            }
            // Dismisses only if the same wait is still pending. A command chosen earlier, or a
            // later showModal with a new wait, keeps the dialog open.
            if (dialog.waitLoop == wait) {
                dialog.dismiss();
            }
        }
    }

    int getTitleHeight() {
        // An empty title takes no space.
        return getTitle().length() == 0 ? 0 : super.getTitleHeight();
    }

    /**
     * Places the box: within the margins given to showDialog, else as high as its content
     * needs and centred above the soft keys.
     */
    void place(int width, int height, int titleHeight, int softHeight) {
        if (margins != null) {
            setX(margins[2]);
            setY(margins[0] + titleHeight);
            setWidth(width - margins[2] - margins[3]);
            setHeight(height - margins[0] - margins[1] - titleHeight - softHeight);
            layoutContent();
            return;
        }
        // Example: screen height 320, soft keys 30, title 20 give room = 320 - 30 - 20 - 16 = 254.
        int room = height - softHeight - titleHeight - 2 * GAP;
        setX(GAP);
        setWidth(width - 2 * GAP);
        setHeight(room);
        // Laid out once at the full room to measure the content, then again at the final height.
        layoutContent();
        int boxHeight = Math.min(room, getMinSize().getHeight());
        // Centred in the room: content 100 high in room 254 gives y = 8 + 20 + 77 = 105.
        setY(GAP + titleHeight + (room - boxHeight) / 2);
        setHeight(boxHeight);
        layoutContent();
    }

    private void layoutContent() {
        setShouldRecalcSize(true);
        layoutWidgets();
    }

    /**
     * Paints the form under the dialog, then the dialog.
     */
    void paintScreen(Painter2 painter) {
        if (previous != null) {
            // The form underneath is painted first so the box appears over it. With no such form,
            // the screen is filled with the dialog's background colour.
            previous.paintScreen(painter);
        } else {
            Storage storage = KeyMapper.getInstance().getStorage();
            painter.setClip(0, 0, storage.getScreenWidth(), storage.getScreenHeight());
            painter.setColor(getStyle().getBgColor());
            painter.fillRect(0, 0, storage.getScreenWidth(), storage.getScreenHeight());
        }
        super.paintScreen(painter);
    }
}
