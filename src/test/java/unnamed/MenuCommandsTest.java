/*
 * Starts the menu through MenuStartTest.startMenu and drives its commands. Focus moves by emulated
 * key presses, and commands are found by id in the form's commands list and run through
 * KeyMapper.post. Each test waits for a visible effect: the title, the dialog text, the data-cost
 * setting or the destroy count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/**
 * Job: the menu's commands: focus, about, data cost and exit.
 */
public class MenuCommandsTest {

    /**
     * Reads Root's private commands field by reflection. The Vector returned is the form's own
     * list, so later reads see later changes.
     */
    static Vector commands(Root form) throws Exception {
        Field field = Root.class.getDeclaredField("commands");
        field.setAccessible(true);
        return (Vector) field.get(form);
    }

    /**
     * A linear search by id. Null means the form offers no such command right now, which the focus
     * test uses to show that the About command is gone.
     */
    static MenuItem command(Root form, int id) throws Exception {
        Vector commands = commands(form);
        for (int i = 0; i < commands.size(); i++) {
            if (((MenuItem) commands.elementAt(i)).getId() == id) {
                return (MenuItem) commands.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Runs the command through KeyMapper.post rather than on the test thread. An id that is not
     * found passes null along.
     */
    static void invoke(Root form, int id) throws Exception {
        MenuItem command = command(form, id);
        KeyMapper.getInstance().post(() -> form.invokeCommand(command));
    }

    @Test
    public void focusPutsTheLabelInTheTitleAndOffersAboutForADescription() throws Exception {
        MainForm form = MenuStartTest.startMenu();
        Emulator.press(Emulator.keyCode(KeyMapper.RIGHT));
        Emulator.waitFor("News in the title", () -> "News".equals(form.getTitle()));
        assertEquals("About News", command(form, 30).getLabel());
        // From News, down reaches Weather; it has no description.
        Emulator.press(Emulator.keyCode(KeyMapper.DOWN));
        Emulator.waitFor("Weather in the title", () -> "Weather".equals(form.getTitle()));
        assertNull(command(form, 30));
        // Down again goes over the empty cell below Weather to Chess.
        Emulator.press(Emulator.keyCode(KeyMapper.DOWN));
        Emulator.waitFor("Chess in the title", () -> "Chess".equals(form.getTitle()));
    }

    @Test
    public void aboutCommandsShowTheirTexts() throws Exception {
        MainForm form = MenuStartTest.startMenu();
        Emulator.press(Emulator.keyCode(KeyMapper.RIGHT));
        // The predicate cannot throw the checked reflection exceptions, so they are rethrown as
        // AssertionError to fail the wait.
        Emulator.waitFor("the About News command", () -> {
            try {
                return command(form, 30) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        invoke(form, 30);
        // About News shows the entry's description. SOFT_RIGHT closes the dialog, and the form
        // must be current again before the next command is run.
        assertEquals("Today's headlines.", Emulator.dialogText());
        Emulator.press(KeyMapper.SOFT_RIGHT);
        Emulator.waitFor("the menu again", () -> KeyMapper.getInstance().getCurrent() == form);
        invoke(form, 40);
        assertEquals("Menu 1.0.0\nExample", Emulator.dialogText());
        Emulator.press(KeyMapper.SOFT_RIGHT);
        Emulator.waitFor("the menu again", () -> KeyMapper.getInstance().getCurrent() == form);
    }

    @Test
    public void dataCostCommandSwitchesTheNotice() throws Exception {
        MainForm form = MenuStartTest.startMenu();
        // Compares against the value held before rather than a fixed one, so the test holds
        // whatever the stored setting is. Two invocations must switch it and then switch it back.
        boolean before = AppState.getInstance().getDataCostInfo();
        invoke(form, 50);
        Emulator.waitFor("the setting to change", () -> AppState.getInstance().getDataCostInfo() != before);
        invoke(form, 50);
        Emulator.waitFor("the setting back", () -> AppState.getInstance().getDataCostInfo() == before);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MainForm form = MenuStartTest.startMenu();
        // Counts destroys from the current value, so a destroy from an earlier test cannot satisfy
        // the wait.
        int destroyed = Emulator.destroyed;
        invoke(form, 900);
        Emulator.waitFor("the MIDlet to end", () -> Emulator.destroyed == destroyed + 1);
    }
}
