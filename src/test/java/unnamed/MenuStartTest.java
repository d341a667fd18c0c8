package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job: start the program and show the menu.
 */
public class MenuStartTest {

    /**
     * The icon grid is the form's first widget.
     */
    static Callback grid(Root form) {
        return (Callback) form.getWidgetAt(0);
    }

    static MainForm startMenu() {
        Emulator.init();
        Emulator.clearCache();
        // The form current before may be an earlier test's menu, so the wait asks for a different
        // one.
        Root before = KeyMapper.getInstance().getCurrent();
        MidletHost host = new MidletHost();
        host.startApp();
        // The menu is built when its last icon is in and its first button has the focus, which comes last.
        Emulator.waitFor("the menu", () -> KeyMapper.getInstance().getCurrent() instanceof MainForm
                && KeyMapper.getInstance().getCurrent() != before
                && grid(KeyMapper.getInstance().getCurrent()).getWidgetCount() == 9
                && ((TextLabel) grid(KeyMapper.getInstance().getCurrent()).getWidgetAt(8)).getIcon() != null
                && grid(KeyMapper.getInstance().getCurrent()).getWidgetAt(0).isGrabbed());
        return (MainForm) KeyMapper.getInstance().getCurrent();
    }

    @Test
    public void showsTheIconsAtTheirGridOrderAndTheFocusedLabelInTheTitle() {
        MainForm form = startMenu();
        Callback grid = grid(form);
        String cells = "BB.BB.B.B"; // B an entry's button, . an empty cell
        for (int i = 0; i < cells.length(); i++) {
            TextLabel cell = (TextLabel) grid.getWidgetAt(i);
            assertEquals("cell " + i + " is a button", cells.charAt(i) == 'B', cell instanceof Button);
            // The cells show icons only: the label of the focused one is in the title.
            assertEquals("", cell.getText());
            if (cell instanceof Button) {
                // The 48x48 icon is scaled to fit 61x45, with the overlay drawn over it.
                assertEquals(45, cell.getIcon().getWidth());
                assertEquals(45, cell.getIcon().getHeight());
            }
        }
        // These files are in the cache only because this start downloaded them after startMenu
        // cleared it.
        assertTrue(Emulator.cacheFile("menu.xml").exists());
        assertTrue(Emulator.cacheFile("snake.png").exists());
        Emulator.waitFor("the first entry's label", () -> "Snake".equals(form.getTitle()));
        assertTrue(grid.getWidgetAt(0).isGrabbed());
    }
}
