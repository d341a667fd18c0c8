package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CommandHandler implements CommandListener {
    private final StorageImpl owner; // Ссылка на владельца

    CommandHandler(StorageImpl owner) {
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Only commands from the owner's current text box are handled; others are ignored.
        if (displayable == StorageImpl.getTextBox(owner)) {

            if (command == StorageImpl.getOkCommand()) {
                String text = StorageImpl.getTextBox(owner).getString();
                KeyMapper.bind(StorageImpl.getTarget(owner), text);
            }
            // The text box is cleared and the root resized for both OK and other commands.
            StorageImpl.setTextBox(owner, null);

            StorageImpl.getRoot(owner).setShouldRecalcSize(true);

            KeyMapper.getInstance().post(new ScreenRefresher(this));
        }
    }

    static StorageImpl getOwner(CommandHandler handler) {
        return handler.owner;
    }
}
