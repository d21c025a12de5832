import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet from its JAD in MicroEmulator's headless host, presses keys through the
 * host's own key path (the codes of the host's default device) and waits for the game's state. The
 * host loads the MIDlet's classes in its own class loader, so the canvas is read by reflection.
 */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7, KEY5 = '5';
    static final long TIMEOUT_MS = 60000;

    /** The MIDlet's calls to notifyDestroyed and platformRequest, as "notifyDestroyed" or the URL. */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static Common emulator;
    private static String jadUrl;

    /** Starts the game from the built JAD, or from a copy of it with WAP-LINK set. */
    static void start(String wapLink) throws Exception {
        String jad = System.getProperty("game.jad");
        if (wapLink != null) {
            String copy = jad.replace(".jad", "-link.jad");
            try (FileWriter w = new FileWriter(copy)) {
                w.write(new String(Files.readAllBytes(Paths.get(jad)), "UTF-8").trim() + "\nWAP-LINK: " + wapLink + "\n");
            }
            jad = copy;
        }
        jadUrl = Paths.get(jad).toUri().toString();
        Headless.main(new String[] {jadUrl});
        emulator = (Common) MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Host.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                        Object result = m.invoke(emulator, args);
                        if (m.getName().equals("notifyDestroyed")) {
                            calls.add("notifyDestroyed");
                        }
                        if (m.getName().equals("platformRequest")) {
                            calls.add((String) args[0]);
                        }
                        return result;
                    }
                }));
        started(null);
    }

    static void start() throws Exception {
        start(null);
    }

    /** Starts the MIDlet again in the same host after it ended, so it finds the same record store. */
    static void restart() throws Exception {
        Object old = canvas();
        waitFor("the game to end", () -> calls.contains("notifyDestroyed"));
        calls.clear();
        emulator.initMIDlet(true);
        started(old);
    }

    private static void started(Object old) {
        waitFor("the canvas", () -> canvas() != null && canvas() != old);
    }

    /** MainCanvas.instance, the canvas of the MIDlet the host runs now. */
    static Object canvas() {
        try {
            Object midlet = MIDletBridge.getCurrentMIDlet();
            return midlet == null ? null : midlet.getClass().getClassLoader().loadClass("MainCanvas").getField("instance").get(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A field of the canvas, or of an object the canvas holds: "sound.level". */
    static Object get(String path) {
        try {
            Object o = canvas();
            for (String name : path.split("\\.")) {
                o = field(o.getClass(), name).get(o);
            }
            return o;
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    static int i(String path) {
        return ((Number) get(path)).intValue();
    }

    /** Sets a field of the canvas, or of an object the canvas holds: "sound.level". */
    static void set(String path, Object value) {
        try {
            int dot = path.lastIndexOf('.');
            Object c = dot < 0 ? canvas() : get(path.substring(0, dot));
            Field f = field(c.getClass(), path.substring(dot + 1));
            if (f.getType() == byte.class) {
                f.setByte(c, ((Number) value).byteValue());
            } else {
                f.set(c, value);
            }
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** Calls a method of the canvas, private ones too; int arguments stand for int parameters. */
    static Object call(String name, Object... args) throws Exception {
        return callOn(canvas(), name, args);
    }

    /** Calls a method of an object of the MIDlet's, as call does for the canvas. */
    static Object callOn(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static String text(int line) {
        return ((String[]) get("textLines"))[line];
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for n more frames of the running game, or for its loop to end. */
    static void frames(int n) {
        Object game = canvas();
        int end = i("animTick") + n;
        waitFor(n + " frames", () -> {
            try {
                return !field(game.getClass(), "running").getBoolean(game) || field(game.getClass(), "animTick").getInt(game) >= end;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void hold(int key) {
        display().keyPressed(key);
        frames(2);
    }

    static void release(int key) {
        display().keyReleased(key);
        frames(2);
    }

    /** One press and release, seen by one update. */
    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        frames(2);
    }

    static void menu(int param) {
        waitFor("menu " + param, () -> i("currentScreen") == -2 && i("screenParam") == param);
    }

    /** The textLines index of the item under the cursor of the current menu. */
    static int item() {
        int menu = i("screenParam");
        byte[] items = ((byte[][]) get("menuItems"))[menu];
        int visible = -1;
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != -1 && ++visible == ((byte[]) get("menuCursor"))[menu]) {
                return items[slot];
            }
        }
        return -1;
    }

    /** Moves right to the item with this textLines index and selects it. */
    static void choose(int textLine) {
        for (int n = 0; n < 10 && item() != textLine; n++) {
            press(RIGHT);
        }
        if (item() != textLine) {
            fail("no menu item " + textLine);
        }
        press(SELECT);
    }

    /** From a first start: the first language, sound on or off, then the main menu. */
    static void toMainMenu(boolean soundOn) throws Exception {
        toMainMenu(null, soundOn);
    }

    static void toMainMenu(String wapLink, boolean soundOn) throws Exception {
        start(wapLink);
        menu(3);
        press(SELECT);
        menu(15);
        press(soundOn ? SELECT : SOFT2);
        menu(0);
    }

    /** The skin menu's three DOWN presses, which unlock every level and skin; back on the main menu. */
    static void unlockAll() {
        choose(21);
        menu(6);
        for (int n = 0; n < 3; n++) {
            press(DOWN);
        }
        press(SOFT2);
        menu(0);
    }

    /** Whether the record store j2save exists in the host. */
    static boolean saved() {
        String[] names = MIDletBridge.getRecordStoreManager().listRecordStores();
        return names != null && Arrays.asList(names).contains("j2save");
    }

    /** Back on the main menu, then confirm the exit question. */
    static void exit() {
        press(SOFT2);
        menu(8);
        press(SELECT);
    }

    /** Play, a pack and its selected level; returns once the level runs. */
    static void playLevel(int pack) {
        choose(0);
        menu(2);
        for (int n = 0; n < pack; n++) {
            press(RIGHT);
        }
        press(SELECT);
        menu(9);
        press(SELECT);
        waitFor("a level", () -> i("currentScreen") == -1);
    }

    /** The state of the music player's Player, or -1 before it is loaded. */
    static int musicState() {
        Player[] players = (Player[]) get("sound.players");
        return players == null || players[0] == null ? -1 : players[0].getState();
    }
}
