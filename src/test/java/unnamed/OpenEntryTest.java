/*
 * Opens menu entries by focusing a grid cell through KeyMapper.post and pressing FIRE. It checks
 * the outcome through the test server's recorded callback requests, the application manager, the
 * emulator's platform requests and dialog texts. Install failures are forced by system properties
 * and by a bad JAD served from a separate ContentServer. HttpFetcher and HttpRequest are checked
 * against reachable, refused and unknown addresses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.NoSuchApplicationException;

import contentserver.ContentServer;

/**
 * Job: open a menu entry, and report events.
 */
public class OpenEntryTest {

    /**
     * Focus is set through KeyMapper.post and the FIRE press comes after it, so the press is meant
     * for that button. Cells are counted from 0 in grid order.
     */
    static void open(MainForm form, int cell) {
        Widget button = MenuStartTest.grid(form).getWidgetAt(cell);
        KeyMapper.getInstance().post(() -> form.setFocused(button));
        Emulator.press(Emulator.keyCode(KeyMapper.FIRE));
    }

    /**
     * An application the manager does not know throws rather than returning null, and both cases
     * count as not installed.
     */
    static boolean installed(String name) {
        try {
            return ApplicationManager.getApplicationManager().getApplication(name, null) != null;
        } catch (NoSuchApplicationException e) {
            return false;
        }
    }

    /**
     * Counts callback requests that match the query exactly, so repeated opens can be told apart:
     * an entry reported twice counts 2.
     */
    static long callbacks(String query) {
        return Emulator.server().getCallbacks().stream().filter(c -> c.equals("/callback?" + query)).count();
    }

    @Test
    public void opensAnApplicationAndALinkAndReportsBoth() {
        MainForm form = MenuStartTest.startMenu();
        open(form, 3);
        Emulator.waitFor("Sudoku's event", () -> callbacks("type=application&name=Sudoku") > 0);
        assertTrue(installed("Sudoku"));
        open(form, 1);
        String href = Emulator.server().getBaseUrl() + "news.html";
        Emulator.waitFor("the link's event", () -> callbacks("type=link&name=" + href.replace(":", "%3A").replace("/", "%2F")) > 0);
        assertTrue(Emulator.platformRequests.contains(href));
    }

    @Test
    public void aCostlyEntryAsksFirstAndTheCheckBoxSwitchesTheQuestionOff() {
        MainForm form = MenuStartTest.startMenu();
        // A fresh start has the data-cost question switched on. Cell 8 is the costly entry.
        assertTrue(AppState.getInstance().getDataCostInfo());
        open(form, 8);
        assertEquals("Opening this entry may cost data.\nContinue?", Emulator.dialogText());
        // SOFT_RIGHT declines, so nothing is installed.
        Emulator.press(KeyMapper.SOFT_RIGHT);
        Emulator.waitFor("the menu again", () -> KeyMapper.getInstance().getCurrent() == form);
        assertTrue(!installed("Bubbles"));
        open(form, 8);
        Emulator.dialogText();
        // The check box has the focus: fire unticks it, which turns the question off.
        Emulator.press(Emulator.keyCode(KeyMapper.FIRE));
        Emulator.waitFor("the notice off", () -> !AppState.getInstance().getDataCostInfo());
        // SOFT_LEFT accepts, which gives exactly one event. With the question now off, the next
        // open reports a second event without a dialog.
        Emulator.press(KeyMapper.SOFT_LEFT);
        Emulator.waitFor("Bubbles' event", () -> callbacks("type=application&name=Bubbles") == 1);
        open(form, 8);
        Emulator.waitFor("Bubbles' second event without a question", () -> callbacks("type=application&name=Bubbles") == 2);
    }

    @Test
    public void installFailuresAreShown() throws Exception {
        MainForm form = MenuStartTest.startMenu();
        open(form, 6);
        assertEquals("The application could not be found.", Emulator.dialogText());
        Emulator.press(KeyMapper.SOFT_RIGHT);
        String[][] cases = {{"device.roaming", "Not available while roaming."},
            {"device.noservice", "The service is not available."}};
        for (int i = 0; i < cases.length; i++) {
            // Each property changes the failure message for the same entry. It is cleared in
            // finally so that later tests see a normal device.
            System.setProperty(cases[i][0], "true");
            try {
                Emulator.waitFor("the menu", () -> KeyMapper.getInstance().getCurrent() == form);
                open(form, 6);
                assertEquals(cases[i][1], Emulator.dialogText());
                Emulator.press(KeyMapper.SOFT_RIGHT);
            } finally {
                System.clearProperty(cases[i][0]);
            }
        }
        // A JAD with a name and a vendor but no MIDlet-Version, served from a temporary folder on
        // a free port (0), must be refused with APP_INVALID_DESCRIPTOR.
        File dir = Files.createTempDirectory("jads").toFile();
        Files.write(new File(dir, "bad.jad").toPath(), "MIDlet-Name: Bad\nMIDlet-Vendor: Example\n".getBytes());
        ContentServer server = new ContentServer(dir, 0);
        server.start();
        try {
            Backend.getInstance().installApplication(server.getBaseUrl() + "bad.jad", null, true);
            fail("a JAD without MIDlet-Version is refused");
        } catch (AppInstallException e) {
            assertEquals("APP_INVALID_DESCRIPTOR", e.getMessage());
        } finally {
            server.stop();
        }
    }

    static HttpFetcher fetch(String url) {
        HttpFetcher fetcher = new HttpFetcher(url);
        fetcher.startThread(true);
        return fetcher;
    }

    /** A fetch gives the status or an error code; a request is sent with its own method. */
    @Test
    public void httpFetcherGivesTheStatusOrAnErrorCode() throws Exception {
        Emulator.init();
        HttpFetcher found = fetch(Emulator.server().getBaseUrl() + "callback?type=test");
        assertEquals(200, found.getResponseCode());
        // errorCode 0 goes with success. A refused connection to port 1 gives response code -1 and
        // error 2, and an unknown scheme gives error 5.
        assertEquals(0, found.errorCode);
        HttpFetcher refused = fetch("http://localhost:1/");
        assertEquals(-1, refused.getResponseCode());
        assertEquals(2, refused.errorCode);
        assertEquals(5, fetch("nosuch://host/").errorCode);
        HttpRequest post = new HttpRequest(Emulator.server().getBaseUrl() + "menu/menu.xml");
        post.setMethod("POST");
        // The content server refuses a POST to a file (405, given as -1) and serves a GET.
        assertEquals(-1, post.send());
        assertEquals(200, new HttpRequest(Emulator.server().getBaseUrl() + "menu/menu.xml").send());
    }
}
