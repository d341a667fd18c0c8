package unnamed;

/**
 * The form of the menu. It carries the exit command (900), which the controller handles.
 */
public final class MainForm extends Root {
    public MainForm(AppController controller, String title) {
        super(title);
        // As the form's first command, Exit sits on the right soft key.
        addCommand(new MenuItem(text("CMD_EXIT", "Exit"), 900));
    }
}
