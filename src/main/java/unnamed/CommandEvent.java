package unnamed;

/**
 * An action of the user: a widget pressed, or a command chosen.
 */
public class CommandEvent {
    private final Object source;
    private final MenuItem command;

    /**
     * @param source the widget or form the event comes from
     * @param command the chosen command, or null for a widget action
     */
    public CommandEvent(Object source, MenuItem command) {
        this.source = source;
        // command is null when a widget such as a Button fires; getSource then gives that widget.
        this.command = command;
    }

    public final Object getSource() {
        return source;
    }

    public final MenuItem getCommand() {
        return command;
    }
}
