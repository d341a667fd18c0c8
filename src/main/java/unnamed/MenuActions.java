package unnamed;

/**
 * The command listener of the menu's form: hands its commands to the controller.
 */
final class MenuActions implements EventHandler {
    private final AppController controller;

    MenuActions(AppController controller) {
        this.controller = controller;
    }

    public final void handleEvent(CommandEvent event) {
        // Every command of the form is passed on as it is.
        controller.handleEvent(event);
    }
}
