/*
 * Sets the emulated device up once per JVM and supplies the waiting helpers the tests share. init
 * builds a headless MicroEmulator context whose resources come from the test class path, starts a
 * ContentServer over stubs/content on a free port, and writes the JAD attributes the MIDlet reads,
 * among them the server's base URL. platformRequest calls are recorded and answered false, and
 * notifyDestroyed only counts. onEventThread and waitFor turn the toolkit's asynchronous event
 * thread into blocking calls with a ten-second limit.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import contentserver.ContentServer;

/**
 * Sets the emulated device up once per JVM, as MicroEmulator's headless mode does, with the
 * JAD's properties, a content server stand-in on a free port and a record of platformRequest.
 */
final class Emulator {
    /** The URLs the MIDlet asked the platform to open. */
    static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());

    /** The number of times a MIDlet ended itself. */
    static volatile int destroyed;

    /**
     * Null until the first setUp. It doubles as the done flag, so later init calls return at once.
     */
    private static Device device;
    private static ContentServer server;

    /**
     * Subclasses Common to write the JAD attributes directly and to count destroy calls.
     */
    private static final class Device extends Common {
        Device(EmulatorContext context) {
            super(context);
        }

        void setProperty(String key, String value) {
            jad.getMainAttributes().putValue(key, value);
        }

        public void notifyDestroyed(org.microemu.MIDletContext context) {
            destroyed++;
        }
    }

    /**
     * Synchronized so that tests starting together cannot set the device up twice. An IOException
     * from setUp fails the calling test.
     */
    static synchronized void init() {
        try {
            setUp();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void setUp() throws java.io.IOException {
        if (device != null) {
            return;
        }
        // Set before the device exists, so the file root and the en-US locale are in place when
        // the MIDlet reads them.
        System.setProperty("fileconn.dir.private", "file:///c/private/");
        System.setProperty("microedition.locale", "en-US");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            // Makes resource names absolute, so "menu.xml" and "/menu.xml" load the same
            // class-path file.
            public InputStream getResourceAsStream(String name) {
                return Emulator.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            }

            // Records the URL and returns false, which tells the MIDlet it need not exit for the
            // request to be handled.
            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        };
        device = new Device(context);
        // Record stores are kept in memory, and the file system implementation serves the private
        // root that clearCache and cacheFile point at under the user's home.
        device.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        // Port 0 lets the server take any free port, and its base URL is read only after it has
        // started.
        server = new ContentServer(new File("stubs/content"), 0);
        server.start();
        setProperty("MIDlet-Name", "Menu");
        setProperty("MIDlet-Vendor", "Example");
        setProperty("MIDlet-Version", "1.0.0");
        setProperty("TmmLogLevel", "5");
        setProperty("TmmContentBaseUrl", server.getBaseUrl());
        setProperty("TmmMenuPath", "menu/menu.xml");
        setProperty("TmmIconPath", "icons/");
        setProperty("TmmApplicationPath", "apps/");
        setProperty("TmmDefaultTTLh", "24");
        setProperty("TmmRoamingTTLm", "30");
    }

    static void setProperty(String key, String value) {
        device.setProperty(key, value);
    }

    /**
     * Calls init first, so callers get a started server even when no test has set the device up
     * yet.
     */
    static ContentServer server() {
        init();
        return server;
    }

    /**
     * Deletes the download cache of the private file root.
     */
    static void clearCache() {
        // Deletes only the files directly in the folder. A missing folder gives null, and then
        // nothing is deleted.
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/private");
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Resolves a name in the same private folder that clearCache empties.
     */
    static File cacheFile(String name) {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/c/private/" + name);
    }

    /**
     * Waits up to ten seconds for the condition; fails the test when it stays false.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms until the condition holds or ten seconds have passed.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the task on the toolkit's event thread, waits for it and rethrows what it threw.
     */
    static void onEventThread(Runnable task) {
        // One-element arrays carry the result out of the lambda. done is written and read under
        // its own lock, so the waiting thread sees both the flag and the thrown value.
        final Throwable[] thrown = {null};
        final boolean[] done = {false};
        KeyMapper.getInstance().post(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                synchronized (done) {
                    done[0] = true;
                }
            }
        });
        waitFor("the event thread", () -> {
            synchronized (done) {
                return done[0];
            }
        });
        // A RuntimeException is rethrown as it is. Anything else, including a failed assertion
        // inside the task, is wrapped in an AssertionError.
        if (thrown[0] instanceof RuntimeException) {
            throw (RuntimeException) thrown[0];
        } else if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    /**
     * The key code of the device for a game action.
     */
    static int keyCode(int gameAction) {
        // Probes the key codes -1 down to -19 and returns the first one the device maps to the
        // game action.
        for (int code = -1; code > -20; code--) {
            if (KeyMapper.getInstance().getGameAction(code) == gameAction) {
                return code;
            }
        }
        throw new AssertionError("no key for game action " + gameAction);
    }

    /**
     * Presses and releases a key on the current form, on the event thread.
     */
    static void press(int keyCode) {
        // Unlike onEventThread, this does not wait for the task. Both events go to whichever form
        // is current when the task runs.
        KeyMapper.getInstance().post(() -> {
            KeyMapper.getInstance().getCurrent().keyPressed(keyCode);
            KeyMapper.getInstance().getCurrent().keyReleased(keyCode);
        });
    }

    /**
     * Waits for a dialog and returns the text of its message.
     */
    static String dialogText() {
        // Returns the text of the dialog's first TextArea, or null when the dialog has none.
        waitFor("a dialog", () -> KeyMapper.getInstance().getCurrent() instanceof Dialog);
        Root dialog = KeyMapper.getInstance().getCurrent();
        for (int i = 0; i < dialog.getWidgetCount(); i++) {
            if (dialog.getWidgetAt(i) instanceof TextArea) {
                return ((TextArea) dialog.getWidgetAt(i)).getText();
            }
        }
        return null;
    }

    private Emulator() {
    }
}
