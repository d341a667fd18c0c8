/*
 * Drives the toolkit's widgets on the emulated device the way a user would and checks selection,
 * scrolling, wrapping, painting and listener calls. Each test builds a Root form and makes it
 * current through withForm, then sends key and pointer events through press, tap and run, which
 * all block until the event thread has handled them. Because they block, an assertion written
 * after an event sees its result. withForm puts the previous form back even when the job fails, so
 * tests that share the one emulated device do not leak their form into later tests. The row
 * helpers derive item positions from item height plus gap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.waitFor;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.IntUnaryOperator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

/**
 * Job: the toolkit's controls work for a caller.
 */
public class ControlsTest {
    /**
     * Raw negative key codes handed straight to keyPressed; the tests rely on the emulated device
     * mapping them to the up, down and fire game actions.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5;

    /**
     * Emulator.init sets the device up only on its first call, so every test shares one device,
     * one content server and one KeyMapper.
     */
    @Before
    public void device() {
        Emulator.init();
    }

    /**
     * Blocks until the task has run on the event thread. A RuntimeException from the task is
     * rethrown as it is, and an assertion failure is rethrown wrapped, so a check inside the task
     * still fails the test.
     */
    static void run(Runnable task) {
        Emulator.onEventThread(task);
    }

    /**
     * Press and release go in one event-thread task, so no other posted work runs between them.
     */
    static void press(Root form, int code) {
        run(() -> {
            form.keyPressed(code);
            form.keyReleased(code);
        });
    }

    /**
     * Press and release land on the same point with no drag between them, so the widget sees a tap
     * rather than a drag.
     */
    static void tap(Root form, int x, int y) {
        run(() -> {
            form.pointerPressed(x, y);
            form.pointerReleased(x, y);
        });
    }

    /**
     * The previous form is captured before the switch so the finally block can restore it. The
     * form is painted after the job only when the job returned normally, which runs the drawing
     * code on the job's final state.
     */
    static void withForm(Root form, Runnable job) {
        Root previous = KeyMapper.getInstance().getCurrent();
        try {
            run(() -> {
                // Setting the form and validating focus in one task means the job's first event
                // already finds the form current with its focus settled.
                KeyMapper.getInstance().setForm(form);
                form.validateFocus();
            });
            job.run();
            run(() -> form.paintScreen(new Painter2(KeyMapper.getInstance().getStorage().getScreenTarget())));
        } finally {
            run(() -> KeyMapper.getInstance().setForm(previous));
        }
    }

    /**
     * Fills the list with the labels "Item 0" up to "Item count-1" and places it in the Center
     * region, so tests can compare labels against indexes.
     */
    static ListBox listForm(Root form, int count) {
        Vector items = new Vector();
        for (int i = 0; i < count; i++) {
            items.addElement("Item " + i);
        }
        ListBox list = new ListBox(items);
        form.setLayout(new BorderLayout());
        form.addRegion("Center", list);
        return list;
    }

    /**
     * The row pitch is the unselected item height plus the gap, and item i starts at i * row. For
     * example, height 20 and gap 2 put item 3 at y 66.
     */
    static int row(ListBox list) {
        return list.getItemSize(false).getHeight() + list.getItemGap();
    }

    static int selected(ListBox list) {
        return list.getModel().getSelectedIndex();
    }

    /**
     * Insets 0 and 2 are the vertical ones. The visible band runs from offsetY to offsetY + height
     * minus both insets. With offset 40, height 100 and insets 5 and 5 the band is 40..130, so a
     * strip at y 120 of height 20 ends at 140 and fails.
     */
    static boolean shows(Widget widget, int y, int height) {
        Brush style = widget.getStyle();
        return y >= widget.getOffsetY()
                && y + height <= widget.getOffsetY() + widget.getHeight() - style.getInset(0) - style.getInset(2);
    }

    static boolean showsItem(ListBox list, int index) {
        return shows(list, index * row(list), list.getItemSize(false).getHeight());
    }

    /**
     * An interrupted sleep fails the test instead of being swallowed.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A label shows localised text and an icon, and blinks while its form animates it. */
    @Test
    public void labelShowsLocalisedTextAndIconAndBlinksInItsForm() {
        Root form = new Root("Labels");
        TextLabel label = new TextLabel("CMD_CANCEL");
        TextLabel icon = new TextLabel(Image.create(20, 16));
        form.add(label);
        form.add(icon);
        withForm(form, () -> {
            // The text key is resolved through localisation, and the en-US locale set by Emulator
            // turns it into "Cancel".
            assertEquals("Cancel", label.getText());
            // The icon's minimum height is the image's 16 pixels plus the vertical insets.
            assertEquals(16 + icon.getStyle().getInset(0) + icon.getStyle().getInset(2), icon.getMinSize().getHeight());
            run(() -> label.startBlink(1, false));
            // The blink moves the text offset below zero, and waitFor polls until it reaches -4 or
            // lower.
            waitFor("two blink steps", () -> label.getOffset() <= -4);
            run(label::stopBlink);
            // Stopping the blink must put the text back at offset 0.
            assertEquals(0, label.getOffset());
        });
    }

    /**
     * A check box toggles and fires by fire key and pointer; a radio button selects. Up and down
     * go to the nearest row: the row of radio buttons between a check box and a text area.
     */
    @Test
    public void checkBoxTogglesAndRadioButtonSelects() {
        Root form = new Root("Choices");
        form.setLayout(new BorderLayout());
        CheckBox check = new CheckBox("Check");
        RadioButton radio = new RadioButton();
        // The two radio buttons share one row of a GridLayout, so moving focus down from the check
        // box lands on that row.
        Callback row = new Callback(new GridLayout(1, 2));
        row.add(radio);
        row.add(new RadioButton());
        TextArea area = new TextArea("Text", 1, 10);
        form.addRegion("North", check);
        form.addRegion("Center", row);
        form.addRegion("South", area);
        // actions[0] counts the check box's action events and actions[1] counts the radio
        // button's.
        int[] actions = {0, 0};
        check.addActionListener(e -> actions[0]++);
        radio.addActionListener(e -> actions[1]++);
        withForm(form, () -> {
            // The first FIRE toggles the check box on, so it must hold focus when the form opens.
            press(form, FIRE);
            assertTrue(check.isSelected());
            // A tap one pixel inside the box's corner toggles it off, and it fires a second
            // action.
            tap(form, check.getAbsoluteX() + 1, check.getAbsoluteY() + 1);
            assertFalse(check.isSelected());
            assertEquals(2, actions[0]);
            press(form, DOWN);
            assertTrue(radio.isGrabbed());
            // Two FIREs leave the radio button selected, and each fires an action, so the count
            // reaches 2.
            press(form, FIRE);
            press(form, FIRE);
            assertTrue(radio.isSelected());
            assertEquals(2, actions[1]);
            // Down goes from the radio row to the text area, and up returns to the radio button.
            press(form, DOWN);
            assertTrue(area.isGrabbed());
            press(form, UP);
            assertTrue(radio.isGrabbed());
        });
    }

    /** The look keeps a check box's mark and title clear of the focus border it draws over the box. */
    @Test
    public void checkBoxKeepsItsTitleClearOfTheFocusBorder() {
        // Turns on the focus border of the platform screen that all tests share.
        Platform.getInstance().getScreen().setBorder(true);
        CheckBox box = new CheckBox("Data cost warning");
        // With zero padding, any content drawn too far out would fall straight into the border
        // band.
        box.getStyle().setPadding(0);
        box.getStyle().setFont(FontBase.get(0, 1, 8));
        int band = box.getStyle().getBorder().getActiveBorder().getThickness();
        Dimension size = box.getMinSize();
        box.setWidth(size.getWidth());
        box.setHeight(size.getHeight());
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(size.getWidth(), size.getHeight());
        box.drawSelf(new Image(image).getPainter(), false);
        int[] pixels = ImagesTest.pixels(image);
        // Pixel i sits at x = i % width and y = i / width. With width 100, i = 250 is x 50, y 2.
        // Each pixel within band of any edge must show the background colour, with the alpha byte
        // masked off.
        for (int i = 0; i < pixels.length; i++) {
            int x = i % size.getWidth();
            int y = i / size.getWidth();
            if (x < band || y < band || x >= size.getWidth() - band || y >= size.getHeight() - band) {
                assertEquals(x + "," + y, box.getStyle().getBgColor(), pixels[i] & 0xffffff);
            }
        }
    }

    /**
     * A text area scrolls a line a key, hands its text to the editor and takes the edit back; the
     * release of the soft key that closed the editor runs no command of the form.
     */
    @Test
    public void textAreaScrollsAndTakesTheEditedTextBack() {
        // Forty "wordN " tokens, far more text than two rows of ten columns can show.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("word").append(i).append(' ');
        }
        Root form = new Root("Text");
        form.setLayout(new BorderLayout());
        TextArea area = new TextArea(text.toString(), 2, 10);
        area.getStyle().setPadding(3);
        Button below = new Button("Below", null);
        form.addRegion("Center", area);
        form.addRegion("South", below);
        int[] commands = {0};
        // One command with a listener that counts its calls, to check which soft-key events reach
        // it.
        form.addCommand(new MenuItem("Done", 1));
        form.setCommandListener(e -> commands[0]++);
        // The editor shows on the display of a MIDlet.
        KeyMapper.setContext(new MidletHost());
        withForm(form, () -> {
            // One scroll step is the font height plus the line spacing.
            int line = area.getStyle().getFont().getHeight() + area.getLineSpacing();
            // Each DOWN must scroll exactly one line, or once the end is reached leave the offset
            // unchanged, until focus leaves the area. The steps < 50 guard fails the test if focus
            // never leaves.
            for (int steps = 0; area.isGrabbed(); steps++) {
                int offset = area.getOffsetY();
                press(form, DOWN);
                assertTrue(area.getOffsetY() == offset + line || area.getOffsetY() == offset && steps > 0);
                assertTrue(steps < 50);
            }
            assertTrue(below.isGrabbed());
            int end = area.getOffsetY();
            // At the end offset, the area's height must reach past the last line.
            assertTrue(end + area.getHeight() >= area.getLineCount() * line);
            // With focus on the button, two UP presses must leave the area exactly one line above
            // its end offset.
            press(form, UP);
            press(form, UP);
            assertEquals(end - line, area.getOffsetY());
            // FIRE hands the whole text to the native TextBox, which the test then waits for to be
            // shown.
            press(form, FIRE);
            StorageImpl storage = (StorageImpl) KeyMapper.getInstance().getStorage();
            TextBox box = StorageImpl.getTextBox(storage);
            waitFor("the editor", box::isShown);
            assertEquals(text.toString(), box.getString());
            box.setString("Edited");
            // The OK command writes the edit back into the area and drops the text box.
            new CommandHandler(storage).commandAction(StorageImpl.getOkCommand(), box);
            assertEquals("Edited", area.getText());
            assertNull(StorageImpl.getTextBox(storage));
            // A lone release of the right soft key, like the one left over from closing the
            // editor, must not run the form's command. A full press afterwards does run it once.
            run(() -> form.keyReleased(KeyMapper.SOFT_RIGHT));
            assertEquals(0, commands[0]);
            press(form, KeyMapper.SOFT_RIGHT);
            assertEquals(1, commands[0]);
            // A tap on the area opens the editor again, and BACK then discards "Dropped" and keeps
            // the text from the first edit.
            tap(form, area.getAbsoluteX() + 1, area.getAbsoluteY() + 1);
            box = StorageImpl.getTextBox(storage);
            waitFor("the editor again", box::isShown);
            box.setString("Dropped");
            new CommandHandler(storage).commandAction(new Command("Back", Command.BACK, 1), box);
            assertEquals("Edited", area.getText());
            assertNull(StorageImpl.getTextBox(storage));
        });
    }

    /** A list of numbered items selects by keys, digits and pointer and tells its listeners. */
    @Test
    public void listBoxSelectsAndTellsItsListeners() {
        Root form = new Root("List");
        ListBox list = listForm(form, 20);
        Vector events = new Vector();
        list.addListener(events::addElement);
        withForm(form, () -> {
            // The number of whole rows in view, for example 100 / 22 = 4.
            int rows = list.getHeight() / row(list);
            // Pressing down rows + 2 times from index 0 selects index rows + 2, which lies past
            // the first screen, so the list must scroll to show it.
            for (int i = 0; i < rows + 2; i++) {
                press(form, DOWN);
            }
            assertEquals(rows + 2, selected(list));
            assertTrue(showsItem(list, rows + 2));
            // Digits select one-based, so '3' picks index 2, and the list scrolls that row to the
            // top, offset 2 rows.
            press(form, '3');
            assertEquals(2, selected(list));
            assertEquals(2 * row(list), list.getOffsetY());
            // The tap lands one pixel into row 5, below the list's top edge.
            tap(form, 5, list.getAbsoluteY() + 5 * row(list) + 1);
            assertEquals("Item 5", list.getSelectedItem());
            press(form, FIRE);
            assertFalse(list.isSelectable());
            // Three events have reached the listener in all, and the last one names the list as
            // its source.
            assertEquals(3, events.size());
            assertSame(list, ((SelectionEvent) events.elementAt(2)).getSource());
        });
        // After the final paint in withForm, the shared renderer label holds the selected row,
        // numbered from one.
        assertEquals("6. Item 5", ((TextLabel) list.getCellRenderer()).getText());
    }

    /** A list paints the rows within the clip, and only those. */
    @Test
    public void listPaintsTheRowsWithinTheClip() {
        Root form = new Root("Clip");
        ListBox list = listForm(form, 20);
        CellRenderer plain = list.getCellRenderer();
        Vector painted = new Vector();
        // Wraps the list's own renderer and records the position of each unselected row it is
        // asked to populate.
        list.setCellRenderer(new CellRenderer() {
            public Widget populate(Object item, int position, boolean selected) {
                if (!selected) {
                    painted.addElement(position);
                }
                return plain.populate(item, position, selected);
            }

            public Widget reset() {
                return plain.reset();
            }
        });
        Vector rows = new Vector();
        withForm(form, () -> run(() -> {
            // Clears the rows recorded during withForm's setup so that only this paint is counted.
            painted.removeAllElements();
            Painter2 painter = Image.create(form.getWidth(), form.getHeight()).getPainter();
            // The clip starts one pixel into row 1 and is 4 rows minus 2 pixels tall. With a row
            // of 22 and a list at y 0 it covers 23..108: rows 1 to 4 start at 22, 44, 66 and 88,
            // and row 5 starts at 110, outside the clip.
            painter.setClip(0, list.getY() + row(list) + 1, list.getWidth(), 4 * row(list) - 2);
            list.paint(painter);
            rows.addAll(painted);
        }));
        assertEquals(Arrays.asList(1, 2, 3, 4), rows);
    }

    /** Smooth and kinetic scrolling, drag and fling of a list; a form scrolls its focus into view. */
    @Test
    public void scrollableWidgetsDragFlingAndScrollIntoView() {
        Root form = new Root("Scroll");
        ListBox list = listForm(form, 60);
        list.setSelected(true);
        withForm(form, () -> {
            run(() -> {
                // Selecting far down does not move the offset at once, because the list eases
                // towards row 20 over later frames.
                list.setSelectedIndex(20);
                assertEquals(0, list.getOffsetY());
            });
            waitFor("the eased scroll", () -> showsItem(list, 20) && !list.isActive());
            // One row past where the eased scroll stopped, the place the kinetic scroll for the
            // next DOWN must reach exactly.
            int target = list.getOffsetY() + row(list);
            run(() -> {
                form.keyPressed(DOWN);
                assertTrue(list.isActive());
            });
            waitFor("the kinetic scroll", () -> !list.isActive() && list.getOffsetY() == target);
            // The drag starts 10 pixels above the list's bottom. Six 10-pixel moves, 15 ms apart
            // and 60 pixels in all, must leave the offset exactly 50 pixels further down.
            int x = list.getAbsoluteX() + 10;
            int y = form.getY() + list.getHeight() - 10;
            run(() -> form.pointerPressed(x, y));
            for (int i = 1; i <= 6; i++) {
                int to = y - 10 * i;
                sleep(15);
                run(() -> form.pointerDragged(x, to));
            }
            assertEquals(target + 50, list.getOffsetY());
            sleep(15);
            // Releasing 90 pixels above the start right after the quick moves must fling the list
            // on, past target + 60.
            run(() -> form.pointerReleased(x, y - 90));
            waitFor("the fling", () -> list.getOffsetY() > target + 60);
        });
        // A scrollable form of 30 buttons. It gets 25 downs and then 25 ups, and after every press
        // the focused button must lie within the form's visible band. It ends back on the first
        // button.
        Root buttons = new Root("Buttons");
        buttons.setLayout(new GridLayout(1, 1));
        buttons.setScrollable(true);
        for (int i = 0; i < 30; i++) {
            buttons.add(new Button("Button " + i, null));
        }
        withForm(buttons, () -> {
            for (int i = 0; i < 50; i++) {
                press(buttons, i < 25 ? DOWN : UP);
                for (int j = 0; j < buttons.getWidgetCount(); j++) {
                    Widget button = buttons.getWidgetAt(j);
                    assertTrue(!button.isGrabbed() || shows(buttons, button.getY(), button.getHeight()));
                }
            }
            assertTrue(buttons.getWidgetAt(0).isGrabbed());
        });
    }

    /** Text areas and wrapping labels break at spaces and newlines within their width. */
    @Test
    public void linesWrapWithinTheWidth() {
        // The newline and the over-long word exercise both a hard break and a word wider than the
        // line.
        String text = "The quick brown fox jumps over the lazy dog\nand Averyveryverylongwordthatcannotfit again";
        // Widths from 40 up to 169 in steps of 3. Each trimmed line must fit within the width less
        // the horizontal insets 1 and 3.
        for (int width = 40; width <= 170; width += 3) {
            TextArea area = new TextArea(text, 3, 10);
            area.setWidth(width);
            Brush style = area.getStyle();
            StringBuffer joined = new StringBuffer();
            for (int i = 0; i < area.getLineCount(); i++) {
                String line = area.getLine(i);
                assertTrue(width + ": " + line, style.getFont().stringWidth(line.trim())
                        <= width - style.getInset(1) - style.getInset(3));
                joined.append(line);
            }
            // With all whitespace removed, the joined lines must equal the text, so wrapping
            // neither drops nor repeats a character.
            assertEquals(text.replaceAll("\\s", ""), joined.toString().replace(" ", ""));
        }
        // Two pixels of content width fit no pair of letters, so each of the 26 letters gets its
        // own line.
        TextArea narrow = new TextArea("abcdefghijklmnopqrstuvwxyz", 3, 10);
        narrow.setWidth(narrow.getStyle().getInset(1) + narrow.getStyle().getInset(3) + 2);
        assertEquals(26, narrow.getLineCount());
        TextLabel label = new ChoiceItem();
        FontBase font = label.getStyle().getFont();
        // At exactly the width of "aaa bbb", the break falls at the second space.
        Vector lines = Tracker.lines(label, font, "aaa bbb ccc", font.stringWidth("aaa bbb"));
        assertEquals("aaa bbb", lines.elementAt(0));
        assertEquals("ccc", lines.elementAt(1));
    }

    /** Notifications posted off the event thread each keep their widget; a task of kind 2 waits for the task it wraps. */
    @Test(timeout = 10000)
    public void eventThreadDeliversEachPostAndWaitsForAWrappedTask() {
        ListenerList listeners = new ListenerList();
        Vector heard = new Vector();
        listeners.addListener(new FocusListener() {
            public void onFocusGained(Widget widget) {
                heard.addElement(widget);
            }

            public void onFocusLost(Widget widget) {
                heard.addElement(widget);
            }
        });
        Widget first = new TextLabel("1");
        Widget second = new TextLabel("2");
        // Both notifications are posted while the test holds KeyMapper.LOCK. The listener must
        // still receive each widget once and in order, not the last widget twice.
        synchronized (KeyMapper.LOCK) {
            listeners.notifyFocus(first);
            listeners.notifyFocus(second);
        }
        waitFor("both notifications", () -> heard.size() == 2);
        assertSame(first, heard.elementAt(0));
        assertSame(second, heard.elementAt(1));

        boolean[] ran = {false};
        // The kind-0 task only sets the flag, and another thread runs it.
        DeferredTask work = new DeferredTask(() -> ran[0] = true, 0);
        new Thread(work).start();
        // A kind-2 task wrapping it must not return before the wrapped task has run, so the flag
        // is already set here. The test's timeout catches a wait that never ends.
        new DeferredTask(work, 2).run();
        assertTrue(ran[0]);
    }

    /** Paged lists wrap around, others stop at the ends; digits past the list do nothing. */
    @Test
    public void listIndexesWrapOrStopAtTheEnds() {
        Root form = new Root("Paged");
        ListBox list = listForm(form, 20);
        // In paged mode, up from index 0 wraps to 19 and down from 19 wraps back to 0, and either
        // way the new row must be in view.
        list.setPagedMode(5);
        withForm(form, () -> {
            press(form, UP);
            assertEquals(19, selected(list));
            assertTrue(showsItem(list, 19));
            press(form, DOWN);
            assertEquals(0, selected(list));
            assertTrue(showsItem(list, 0));
        });
        Root plain = new Root("Plain");
        ListBox few = listForm(plain, 3);
        withForm(plain, () -> {
            // Without paging, UP at the first item keeps index 0 and leaves the list not
            // selectable.
            press(plain, UP);
            assertEquals(0, selected(few));
            assertFalse(few.isSelectable());
            run(() -> few.setSelectable(true));
            // '5' names an item past the three in the list, so the selection stays at 0.
            press(plain, '5');
            assertEquals(0, selected(few));
            // A drag below the rows of a list without focus keeps its selection.
            run(() -> few.onDragMove(few.getAbsoluteX() + 5, few.getAbsoluteY() + few.getHeight() - 2));
            assertEquals("Item 0", few.getSelectedItem());
        });
    }

    /** Linear, ease (both ways) and decelerating values follow their curves over time. */
    @Test
    public void easingValuesFollowTheirCurves() {
        // The linear value goes from 100 to 0 over 150 ms and is clamped after that. At 75 ms it
        // is 50.
        assertCurve(Easing.createLinear(100, 0, 150), t -> 100 - Math.min(t, 150) * 100 / 150);
        assertCurve(Easing.createEase(0, 100, 240), ControlsTest::ease);
        assertCurve(Easing.createEase(100, 0, 240), t -> 100 - ease(t));
        // Starts at 10 with velocity -0.5 and acceleration 0.001. At t = 100 the change is 50 - 5
        // = 45, so the value is -35.
        assertCurve(Easing.createAccelerate(10, -0.5f, 0.001f), t -> 10 - (int) (0.5f * t - 0.001f * t * t / 2));
    }

    /**
     * Two quadratic halves that meet at 120 ms. At t = 120 the value is r3 * 14400 / 2 = 50, and
     * at t = 240 it is r3 * (-14400 + 57600 - 28800) = 100. Time is clamped at 240.
     */
    static int ease(int t) {
        float time = Math.min(t, 240);
        float r3 = 100f / (120 * 120);
        return (int) (time <= 120 ? r3 * time * time / 2 : r3 * (-120 * 120 + 2 * 120 * time - time * time / 2));
    }

    /**
     * The true elapsed time lies between now - after and now - before. The value must lie between
     * the curve at those two times, with 1 of slack for rounding, and it is sampled three times
     * about 70 ms apart.
     */
    static void assertCurve(Easing easing, IntUnaryOperator curve) {
        long before = System.currentTimeMillis();
        easing.start();
        long after = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            sleep(70);
            long from = System.currentTimeMillis();
            int value = easing.getValue();
            int a = curve.applyAsInt((int) (from - after));
            int b = curve.applyAsInt((int) (System.currentTimeMillis() - before));
            assertTrue(value + " not in " + a + ".." + b, value >= Math.min(a, b) - 1 && value <= Math.max(a, b) + 1);
        }
    }
}
