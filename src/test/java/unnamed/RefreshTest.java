/*
 * Checks the menu refresh cycle against its own ContentServer, which serves a temporary folder
 * holding copies of the stub icons; its URL replaces TmmContentBaseUrl before each test. Menus are
 * made from the stub menu.xml with the ttl and the first label changed, so a reload shows as a new
 * title. Tests start the MIDlet and keep its AppState as engine so reset can stop it. They watch
 * the title, cache files, dialogs, download counts and push-registry alarms, and the Timeout rule
 * fails any test still running after 30 seconds.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.io.PushRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;
import org.microemu.microedition.io.PushRegistryDelegate;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

/**
 * Job: keep the menu fresh.
 */
public class RefreshTest {
    /**
     * A short ttl in milliseconds, so that several refreshes fit into one test. HOUR, 3600000, is
     * the ttl text the stub menu holds, and it is long enough that no refresh comes during a test.
     */
    private static final long TTL = 400;
    private static final long HOUR = 3600000;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final Timeout timeout = Timeout.seconds(30);
    private ContentServer server;
    private AppState engine;

    @Before
    public void serve() throws IOException {
        Emulator.init();
        Emulator.clearCache();
        // The cache folder must exist before icons are copied into it. Each icon goes both to the
        // server folder and into the cache.
        Emulator.cacheFile("").mkdirs();
        new File(folder.getRoot(), "icons").mkdirs();
        for (File icon : new File("stubs/content/icons").listFiles()) {
            Files.copy(icon.toPath(), new File(folder.getRoot(), "icons/" + icon.getName()).toPath());
            Files.copy(icon.toPath(), Emulator.cacheFile(icon.getName()).toPath());
        }
        server = new ContentServer(folder.getRoot(), 0);
        server.start();
        Emulator.setProperty("TmmContentBaseUrl", server.getBaseUrl());
    }

    @After
    public void reset() {
        System.clearProperty("device.unsupported");
        // engine is set only once a test has called start.
        if (engine != null) {
            engine.stop();
        }
        // Restores the values other tests expect: the shared server, menu/menu.xml and a roaming
        // ttl of 30.
        Emulator.setProperty("TmmContentBaseUrl", Emulator.server().getBaseUrl());
        Emulator.setProperty("TmmMenuPath", "menu/menu.xml");
        Emulator.setProperty("TmmRoamingTTLm", "30");
        server.stop();
        Emulator.clearCache();
    }

    private String menu(String label, long ttl) throws IOException {
        String xml = new String(Files.readAllBytes(new File("stubs/content/menu/menu.xml").toPath()), UTF_8);
        // Every 3600000 in the stub becomes the wanted ttl and the Snake label becomes label, so a
        // new label marks a new menu in the title.
        return xml.replace("3600000", String.valueOf(ttl)).replace(">Snake<", ">" + label + "<");
    }

    /**
     * Writes to a new temporary file and moves it over the target atomically. A refresh running at
     * the same moment therefore reads either the old menu or the new one, never a half-written
     * one.
     */
    private void serve(String path, String xml) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        File temp = folder.newFile();
        Files.write(temp.toPath(), xml.getBytes(UTF_8));
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    private File cache(String xml) throws IOException {
        File file = Emulator.cacheFile("menu.xml");
        Files.write(file.toPath(), xml.replace("@BASE@", server.getBaseUrl()).getBytes(UTF_8));
        return file;
    }

    /**
     * Waits until the first entry's label is the title, which shows that the menu was loaded.
     */
    private void start(String label) {
        new MidletHost().startApp();
        engine = AppState.getInstance();
        Emulator.waitFor(label, () -> label.equals(firstLabel()));
    }

    /** The label of the first entry, which has the focus, in the menu's title. */
    private static String firstLabel() {
        Root current = KeyMapper.getInstance().getCurrent();
        return current instanceof MainForm ? current.getTitle() : null;
    }

    /**
     * Waits for a dialog other than shown whose text starts with the load-failure text.
     * String.valueOf turns a null text into "null", so the wait keeps polling instead of throwing
     * NullPointerException.
     */
    private static Dialog message(Root shown) {
        Emulator.waitFor("a message", () -> KeyMapper.getInstance().getCurrent() instanceof Dialog
                && KeyMapper.getInstance().getCurrent() != shown
                && String.valueOf(Emulator.dialogText()).startsWith("The menu could not be loaded."));
        return (Dialog) KeyMapper.getInstance().getCurrent();
    }

    /** The menu is downloaded again and shown each time its ttl runs out, until the engine stops. */
    @Test
    public void refreshesTheMenuWhenItsTtlRunsOut() throws Exception {
        serve("menu/menu.xml", menu("Snake", TTL));
        start("Snake");
        serve("menu/menu.xml", menu("Python", TTL));
        Emulator.waitFor("the new menu", () -> "Python".equals(firstLabel()));
        // The copy moved aside during the download is deleted once the new menu is in place.
        Emulator.waitFor("the old copy's removal", () -> !Emulator.cacheFile("menu.cached.xml").exists());
        List<Long> loads = new ArrayList<>();
        // Polls the cached menu's modification time every 5 ms for three TTLs (1200 ms) and notes
        // each new value. At least three rewrites must come, each at least TTL (400 ms) after the
        // one before.
        for (long end = System.currentTimeMillis() + 3 * TTL; System.currentTimeMillis() < end; Thread.sleep(5)) {
            long time = Emulator.cacheFile("menu.xml").lastModified();
            if (time > 0 && (loads.isEmpty() || time != loads.get(loads.size() - 1))) {
                loads.add(time);
            }
        }
        assertTrue(loads.toString(), loads.size() >= 3);
        for (int i = 1; i < loads.size(); i++) {
            assertTrue(loads.toString(), loads.get(i) - loads.get(i - 1) >= TTL);
        }
        // After stop, a changed menu and two TTLs of waiting must still leave Python in the title,
        // so no refresh runs.
        engine.stop();
        serve("menu/menu.xml", menu("Cobra", TTL));
        Thread.sleep(2 * TTL);
        assertEquals("Python", firstLabel());
    }

    /** A download broken off puts the moved copy back and loads it; a later failure keeps it for the roaming ttl. */
    @Test
    public void loadsTheCachedCopyWhenTheDownloadFails() throws Exception {
        AtomicInteger downloads = new AtomicInteger();
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Counts each request, sends a 200 header and 100 zero bytes, then throws, which breaks
        // the response off in mid-body.
        broken.createContext("/", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            throw new IOException("broken off");
        });
        broken.start();
        try {
            Emulator.setProperty("TmmContentBaseUrl", "http://localhost:" + broken.getAddress().getPort() + "/");
            File cache = cache(menu("Python", TTL));
            start("Python");
            // Exactly two downloads, and none more within two TTLs, so after the second failure
            // the next try does not come at the menu's 400 ms ttl. The cached menu survives, and
            // the moved copy is gone.
            Emulator.waitFor("a second download", () -> downloads.get() == 2);
            Thread.sleep(2 * TTL);
            assertEquals(2, downloads.get());
            assertTrue(cache.exists());
            assertFalse(Emulator.cacheFile("menu.cached.xml").exists());
            assertEquals("Python", firstLabel());
        } finally {
            broken.stop(0);
        }
    }

    /** A refused alarm keeps nothing; a taken one keeps the next check, which tells an alarm start from an earlier one. */
    @Test
    public void keepsTheNextCheckOfARegisteredAlarm() throws Exception {
        // A missing menu path makes the download fail, so the cached menu with its 1500 ms ttl
        // stays in use. The next check is its modification time plus 1500.
        Emulator.setProperty("TmmMenuPath", "missing/menu.xml");
        long check = cache(menu("Python", 1500)).lastModified() + 1500;
        start("Python");
        // This stop goes to the registry's own impl, kept as refusing.
        engine.stop();
        Field impl = PushRegistry.class.getDeclaredField("impl");
        impl.setAccessible(true);
        Object refusing = impl.get(null);
        List<Object> alarm = new ArrayList<>();
        // Swaps PushRegistry's static impl for a proxy that records every argument and returns 0,
        // so the registration made by the next stop can be read.
        impl.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PushRegistryDelegate.class},
                (proxy, method, args) -> {
                    alarm.addAll(Arrays.asList(args));
                    return 0L;
                }));
        try {
            engine.stop();
            // The alarm is registered for MidletHost at the next check time, and isAlarmLaunched
            // stays false before that time.
            assertEquals(Arrays.asList(MidletHost.class.getName(), check), alarm);
            assertFalse(engine.isAlarmLaunched());
            engine.stop();
        } finally {
            // Puts the original impl back even on failure, because it is static and later tests
            // share it.
            impl.set(null, refusing);
        }
        // Sleeps until 10 ms past the check. After that, isAlarmLaunched reports true once, false
        // on the next call, and false again after a stop.
        Thread.sleep(Math.max(0, check - System.currentTimeMillis() + 10));
        assertTrue(engine.isAlarmLaunched());
        assertFalse(engine.isAlarmLaunched());
        engine.stop();
        assertFalse(engine.isAlarmLaunched());
    }

    /** With no menu at all a failed download is told to the engine, then retried after the ttl, the roaming one for 613. */
    @Test
    public void tellsTheEngineWhenThereIsNoMenu() throws Exception {
        // A first start with an hour ttl leaves an engine to hand to the updater. The cached menu
        // is then deleted and the path pointed at a missing file, so there is no menu at all.
        serve("menu/menu.xml", menu("Snake", HOUR));
        start("Snake");
        engine.stop();
        Emulator.cacheFile("menu.xml").delete();
        Emulator.setProperty("TmmMenuPath", "missing/menu.xml");
        Emulator.setProperty("TmmRoamingTTLm", "1");
        // The parser is loaded from the MIDlet's descriptor and given a menu whose ttl is TTL,
        // ahead of the retry timing checked below.
        MenuDescriptorParser parser = new MenuDescriptorParser();
        parser.loadDescriptor(engine.getMidlet());
        parser.parse(new ByteArrayInputStream(menu("Snake", TTL).getBytes(UTF_8)));
        ConfigUpdater updater = new ConfigUpdater(engine, engine.getMidlet(), parser);
        updater.start();
        try {
            Dialog first = message(null);
            long shown = System.currentTimeMillis();
            Emulator.onEventThread(first::dismiss);
            Dialog second = message(first);
            // The second failure must come no sooner than TTL, less 100 ms of slack, after the
            // first message appeared.
            assertTrue(System.currentTimeMillis() - shown >= TTL - 100);
            // With device.unsupported set a third message comes, and once it is dismissed no
            // dialog may appear within two TTLs.
            System.setProperty("device.unsupported", "true");
            Emulator.onEventThread(second::dismiss);
            Dialog unsupported = message(second);
            Emulator.onEventThread(unsupported::dismiss);
            Thread.sleep(2 * TTL);
            assertFalse(KeyMapper.getInstance().getCurrent() instanceof Dialog);
        } finally {
            System.clearProperty("device.unsupported");
            // Dismisses any dialog left open by a failed assertion, and stops the updater so its
            // thread does not outlive the test.
            Root current = KeyMapper.getInstance().getCurrent();
            if (current instanceof Dialog) {
                Emulator.onEventThread(((Dialog) current)::dismiss);
            }
            updater.stop();
        }
    }

    /** An icon that cannot be downloaded leaves its button blank, and the rest of the menu still shows. */
    @Test
    public void showsTheMenuWhenAnIconCannotBeDownloaded() throws Exception {
        // chess.png is removed from both the server and the cache, so its button in cell 6 cannot
        // get an icon while cell 8 still does.
        new File(folder.getRoot(), "icons/chess.png").delete();
        Emulator.cacheFile("chess.png").delete();
        serve("menu/menu.xml", menu("Viper", HOUR));
        start("Viper");
        Callback grid = MenuStartTest.grid(KeyMapper.getInstance().getCurrent());
        Emulator.waitFor("the last icon", () -> grid.getWidgetCount() == 9 && ((TextLabel) grid.getWidgetAt(8)).getIcon() != null);
        assertNull(((TextLabel) grid.getWidgetAt(6)).getIcon());
    }

    /** A descriptor without a ttl keeps the JAD's default one. */
    @Test
    public void aDescriptorWithoutATtlKeepsTheDefaultOne() throws Exception {
        MenuDescriptorParser parser = new MenuDescriptorParser();
        parser.loadDescriptor(new MidletHost());
        // Removing the ttl element leaves the descriptor's default of 24 hours, which is 86400000
        // ms.
        parser.parse(new ByteArrayInputStream(menu("Snake", TTL).replace("<ttl>" + TTL + "</ttl>", "").getBytes(UTF_8)));
        assertEquals(24 * HOUR, parser.getDefaultTtl());
    }

    /** An updater stopped before its thread runs ends without checking the menu. */
    @Test
    public void anUpdaterStoppedBeforeItRunsEnds() throws Exception {
        MenuDescriptorParser parser = new MenuDescriptorParser();
        parser.loadDescriptor(new MidletHost());
        // The updater gets no engine and no MIDlet; the test expects it to end without checking
        // the menu.
        ConfigUpdater updater = new ConfigUpdater(null, null, parser);
        CountDownLatch ended = new CountDownLatch(1);
        updater.addListener(new EngineListener() {
            public void onTaskStarted(LoopThread t) {
            }

            public void onTaskFinished(LoopThread t) {
                ended.countDown();
            }
        });
        // Holding the updater's monitor across start and stop keeps any synchronized method of the
        // updater, called on its new thread, waiting until stop has been called. The listener's
        // finish callback must still arrive within 5 seconds.
        synchronized (updater) {
            updater.start();
            updater.stop();
        }
        assertTrue(ended.await(5, TimeUnit.SECONDS));
    }

    /** A download goes on from the bytes its .part file already holds. */
    @Test
    public void resumesAPartFile() throws Exception {
        // The expected file is the icon with its first 50 bytes zeroed, and the .part file holds
        // just those 50 zeros. A match therefore proves the download kept the part and fetched
        // only the rest, and the .part file must be gone afterwards.
        byte[] expected = Files.readAllBytes(new File("stubs/content/icons/snake.png").toPath());
        Arrays.fill(expected, 0, 50, (byte) 0);
        Emulator.cacheFile("snake.png").delete();
        Files.write(Emulator.cacheFile("snake.png.part").toPath(), Arrays.copyOf(expected, 50));
        FileDownloader downloader = new FileDownloader();
        downloader.setRequest(new HttpRequest(server.getBaseUrl() + "icons/snake.png"));
        downloader.startTransfer();
        Emulator.waitFor("the download", () -> Emulator.cacheFile("snake.png").exists());
        assertArrayEquals(expected, Files.readAllBytes(Emulator.cacheFile("snake.png").toPath()));
        assertFalse(Emulator.cacheFile("snake.png.part").exists());
    }
}
