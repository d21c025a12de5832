/*
 * Serves as the abstract base canvas: subclasses supply run and paint, while this class reads
 * configuration, loads resources, keeps saved progress and records key input. loadConfig fills the
 * splash, full-screen, soft-key and language fields from key-value lines, and filterLanguages then
 * compacts the language list to names that resolve to resources. loadProgress sets defaults and
 * then overwrites them from record 1 of the "j2save" store. saveProgress writes the same nine ints
 * back, in the same order, through encodeState. keyPressed and keyReleased turn key codes into bit
 * flags in keyStates, which clearKeys zeroes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

abstract class GameScreen extends Canvas implements Runnable {
    public abstract void run();

    int sceneIndex;
    int tick;
    private byte frameStep = 13;
    final int bufferLimit;
    long startTime;
    long lastTime;
    int frameCounter;
    int cursor;
    int scrollX;
    int scrollY;
    int itemCount;
    int selectedItem;
    int languageTotal;
    byte selectedLanguage;
    /**
     * Starts at frameStep (13) and is replaced by the SPLASH_WAIT config value.
     */
    byte splashWaitFrames;
    byte fullScreenMode;
    /**
     * Parallel to textLineIndices: entry i of both belongs to one language, and filterLanguages
     * moves them together.
     */
    String[] languageNames;
    byte[] textLineIndices;
    int menuDepth;
    Image blankImage;
    Image[] images;
    int pixelOffset;
    int rowCount;
    Graphics drawContext;
    String[] textLines;
    Random random;
    /**
     * Four bytes that default to 2 in loadProgress and are stored as the first four ints of the
     * save record.
     */
    final byte[] savedFlags;
    byte savedSoundMode;
    byte savedVibration;
    byte savedLevel;
    byte savedProgress;
    byte savedLastItem;
    final MusicPlayer musicPlayer;
    int sceneOffset;
    boolean running;
    private boolean softKeySwap;
    /**
     * One byte per logical key: 0 to 4 for the directions and fire, 5 and 6 for the soft keys, 10
     * for any key. A press sets 3, and a release clears the bit worth 2, leaving 1 until
     * clearKeys. It must hold at least 11 entries before the first key event.
     */
    byte[] keyStates;
    byte pressedMask;
    byte releaseStep;

    GameScreen() {
        this.sceneIndex = 0;
        this.tick = 0;
        // 256000 / 13 = 19692 in integer division, and 19692 >> 8 = 76.
        this.bufferLimit = 256000 / this.frameStep >> 8;
        this.scrollX = 0;
        this.scrollY = 0;
        this.languageTotal = 1;
        this.selectedLanguage = 0;
        this.splashWaitFrames = this.frameStep;
        this.fullScreenMode = 1;
        this.languageNames = new String[GameConstants.languageCount];
        this.textLineIndices = new byte[GameConstants.languageCount];
        this.drawContext = null;
        this.blankImage = Image.createImage(1, 1);
        this.images = new Image[GameConstants.maxImages];
        this.random = new Random();
        this.savedFlags = new byte[4];
        this.musicPlayer = new MusicPlayer();
        this.sceneOffset = -4;
        this.running = true;
        this.softKeySwap = false;
        this.pressedMask = 3;
        this.releaseStep = 1;
    }

    public final void clearKeys() {
        for (int index = 0; index < this.keyStates.length; this.keyStates[index++] = 0) {
        }
    }

    public final void loadConfig(String path) {
        byte[] data = readResourceBytes(path);
        int pos = 0;

        // Each line holds a key and a value split at the last space; the character before the line break is dropped
        while (pos < data.length) {
            // The first byte of a line is passed over before the scan, so it is never tested as a
            // space or a break.
            int lineStart = pos++;
            int keyEnd = lineStart;

            for (; pos < data.length && data[pos] != '\n'; ++pos) {
                if (data[pos] == ' ') {
                    keyEnd = pos;
                }
            }

            // With no final break, pos moves one past the end, so the value arithmetic below,
            // which drops one byte before the break, still keeps the real last byte.
            if (pos == data.length) {
                ++pos;
            }

            String key = new String(data, lineStart, keyEnd - lineStart);
            String value;
            // Trace for "FULLSCR 1\r\n": keyEnd is 7 and pos stops at the break at 10, so the
            // value is the 10 - 7 - 2 = 1 byte at 8, "1", and "\r" is dropped. A line with no
            // space gets an empty key, which matches no name.
            if (pos - keyEnd < 2) {
                value = new String("");
            } else {
                value = new String(data, keyEnd + 1, pos - keyEnd - 2);
            }

            ++pos;

            // A value that Integer.valueOf rejects throws out of this block, so only that line is
            // ignored and parsing goes on. Numbers are cast to byte, which keeps the low 8 bits.
            try {
                if (key.compareTo("SPLASH_WAIT") == 0) {
                    this.splashWaitFrames = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("FULLSCR") == 0) {
                    this.fullScreenMode = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("SOFTKEYSWAP") == 0) {
                    if (Integer.valueOf(value).intValue() == 1) {
                        this.softKeySwap = true;
                    } else {
                        this.softKeySwap = false;
                    }
                }

                if (key.compareTo("LANG0") == 0) {
                    this.languageNames[0] = value;
                }

                if (key.compareTo("LANG0_TEXTLINE_IDX") == 0) {
                    this.textLineIndices[0] = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("LANG1") == 0) {
                    this.languageNames[1] = value;
                }

                if (key.compareTo("LANG1_TEXTLINE_IDX") == 0) {
                    this.textLineIndices[1] = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("LANG2") == 0) {
                    this.languageNames[2] = value;
                }

                if (key.compareTo("LANG2_TEXTLINE_IDX") == 0) {
                    this.textLineIndices[2] = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("LANG3") == 0) {
                    this.languageNames[3] = value;
                }

                if (key.compareTo("LANG3_TEXTLINE_IDX") == 0) {
                    this.textLineIndices[3] = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("LANG4") == 0) {
                    this.languageNames[4] = value;
                }

                if (key.compareTo("LANG4_TEXTLINE_IDX") == 0) {
                    this.textLineIndices[4] = (byte) Integer.valueOf(value).intValue();
                }

                if (key.compareTo("LANG5") == 0) {
                    this.languageNames[5] = value;
                }

                if (key.compareTo("LANG5_TEXTLINE_IDX") == 0) {
                    this.textLineIndices[5] = (byte) Integer.valueOf(value).intValue();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps, in their original order, the languages whose name resourceExists accepts, moving each
     * survivor and its text-line index down to slot count. For example, if only entries 0 and 3
     * pass, entry 3 moves to slot 1 and the result is 2. Slots from count upward keep old values.
     */
    public final int filterLanguages() {
        int count = 0;

        for (int i = 0; i < GameConstants.languageCount; ++i) {
            if (this.languageNames[i] != "" && this.resourceExists(this.languageNames[i])) {
                this.languageNames[count] = this.languageNames[i];
                this.textLineIndices[count] = this.textLineIndices[i];
                ++count;
            }
        }

        return this.languageTotal = count;
    }

    /**
     * Floor square root by Newton's method, starting from value itself and stopping once (guess +
     * value / guess) >> 1 stops shrinking. For 10: 10, then 5, then (5 + 2) >> 1 = 3, then (3 + 3)
     * >> 1 = 3 stops, giving 3. Zero and negative input give 0.
     */
    public static int integerSqrt(int value) {
        if (value < 0) {
            return 0;
        }
        if (value == 0) {
            return 0;
        }

        int next;
        int guess;
        for (guess = value; (next = guess + value / guess >> 1) < guess; guess = next) {
        }

        return guess;
    }

    public final boolean resourceExists(String path) {
        if (path == null) {
            return false;
        }

        try {
            InputStream stream;
            if ((stream = this.getClass().getResourceAsStream(path)) != null) {
                stream.close();
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Returns the whole resource as bytes, or null for a null path, a missing or empty resource,
     * or any exception. The size comes from skipping up to 100000 bytes on a probe stream, so a
     * larger resource is cut at that length.
     */
    public static byte[] readResourceBytes(String path) {
        if (path == null) {
            return null;
        }

        try {
            InputStream probe;
            if ((probe = magneticjoe2.instance.getClass().getResourceAsStream(path)) == null) {
                return null;
            }

            int size = (int) probe.skip(100000L);
            probe.close();
            if (size < 1) {
                return null;
            }

            int read;
            // A skip result of exactly 32768 is re-measured by reading the whole stream
            if (size == 32768) {
                size = 0;
                byte[] buffer = new byte[4096];
                InputStream counter = Runtime.getRuntime().getClass().getResourceAsStream(path);

                while ((read = counter.read(buffer, 0, buffer.length)) != -1) {
                    size += read;
                }

                counter.close();
            }

            InputStream in = magneticjoe2.instance.getClass().getResourceAsStream(path);
            byte[] data = new byte[size];
            int offset = 0;

            // read can return fewer bytes than asked, so this loops until the array is full or the
            // stream ends.
            do {
                read = in.read(data, offset, data.length - offset);
                offset += read;
            } while (read != -1 && offset < data.length);

            in.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public final int randomBelow(int bound) {
        return Math.abs(this.random.nextInt()) % bound;
    }

    /**
     * Keeps the sign of nextInt, so a bound of 6 gives values from -5 to 5.
     */
    public final int randomInt(int bound) {
        return this.random.nextInt() % bound;
    }

    /**
     * Writes nine ints in the order loadProgress reads them back, so adding or reordering a field
     * must change both methods. Each byte is widened to an int, which makes the record 36 bytes.
     * Returns null if writing fails.
     */
    private byte[] encodeState() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeInt(this.savedFlags[0]);
            out.writeInt(this.savedFlags[1]);
            out.writeInt(this.savedFlags[2]);
            out.writeInt(this.savedFlags[3]);
            out.writeInt(this.savedProgress);
            out.writeInt(this.savedSoundMode);
            out.writeInt(this.musicPlayer.playbackReady);
            out.writeInt(this.savedVibration);
            out.writeInt(this.savedLastItem);
            out.flush();
        } catch (Exception e) {
            return null;
        }

        return bytes.toByteArray();
    }

    /**
     * Defaults are set first, so a missing store or unreadable record leaves every field at its
     * default. A record that ends early keeps the values read before it ran out and the defaults
     * after.
     */
    public final void loadProgress() {
        this.savedFlags[0] = 2;
        this.savedFlags[1] = 2;
        this.savedFlags[2] = 2;
        this.savedFlags[3] = 2;
        this.savedSoundMode = 1;
        this.musicPlayer.playbackReady = -1;
        this.savedVibration = 1;
        this.savedLastItem = -1;
        if (recordStoreExists("j2save")) {
            RecordStore store;
            try {
                store = RecordStore.openRecordStore("j2save", false);
            } catch (Exception e) {
                store = null;
            }

            if (store != null) {
                try {
                    byte[] record = store.getRecord(1);
                    if (record != null) {
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));

                        try {
                            this.savedFlags[0] = (byte) in.readInt();
                            this.savedFlags[1] = (byte) in.readInt();
                            this.savedFlags[2] = (byte) in.readInt();
                            this.savedFlags[3] = (byte) in.readInt();
                            this.savedProgress = (byte) in.readInt();
                            this.savedSoundMode = (byte) in.readInt();
                            this.musicPlayer.playbackReady = (byte) in.readInt();
                            this.savedVibration = (byte) in.readInt();
                            this.savedLastItem = (byte) in.readInt();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                } finally {
                    closeStore(store);
                }

            }
        }
    }

    /**
     * Deleting and recreating the store makes the one record added below record 1, which
     * loadProgress reads.
     */
    public final void saveProgress() {
        byte[] data = this.encodeState();
        String storeName = "j2save";
        if (recordStoreExists(storeName)) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
        }

        RecordStore store;
        try {
            store = RecordStore.openRecordStore("j2save", true);
        } catch (Exception e) {
            store = null;
        }

        if (store != null) {
            try {
                store.addRecord(data, 0, data.length);
            } catch (Exception e) {
            } finally {
                closeStore(store);
            }

        }
    }

    /**
     * listRecordStores gives null when the suite has no stores, and that counts as absent.
     */
    private static boolean recordStoreExists(String name) {
        String[] names;
        if ((names = RecordStore.listRecordStores()) == null) {
            return false;
        }

        for (int i = 0; i < names.length; ++i) {
            if (names[i].equals(name)) {
                return true;
            }
        }

        return false;
    }

    private static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    public abstract void paint(Graphics g);

    /**
     * Soft keys are matched first against the codes in KeyCodes, with softKeySwap exchanging slots
     * 5 and 6. Game actions or keypad digits then choose slot 0 for UP or '2', 1 for DOWN or '8',
     * 3 for RIGHT or '6', 2 for LEFT or '4', and 4 for FIRE or '5'.
     */
    public final void keyPressed(int keyCode) {
        byte pressedState = 3;
        int action = 0;
        this.keyStates[10] = pressedState;

        try {
            // getGameAction can throw for a code that has no action. action then stays 0, and only
            // digit and soft-key matches apply.
            action = this.getGameAction(keyCode);
        } catch (Exception e) {
        }

        if (keyCode == KeyCodes.leftSoftKey) {
            this.keyStates[this.softKeySwap ? 6 : 5] = pressedState;
        } else if (keyCode == KeyCodes.rightSoftKey) {
            this.keyStates[this.softKeySwap ? 5 : 6] = pressedState;
        } else if (action != 1 && keyCode != '2') {
            if (action != 6 && keyCode != '8') {
                if (action != 5 && keyCode != '6') {
                    if (action != 2 && keyCode != '4') {
                        if (action == 8 || keyCode == '5') {
                            this.keyStates[4] = pressedState;
                        }

                    } else {
                        this.keyStates[2] = pressedState;
                    }
                } else {
                    this.keyStates[3] = pressedState;
                }
            } else {
                this.keyStates[1] = pressedState;
            }
        } else {
            this.keyStates[0] = pressedState;
        }
    }

    /**
     * Uses the same mapping as keyPressed but clears only the bit worth 2, so 3 becomes 1. Slot 10
     * is left unchanged.
     */
    public final void keyReleased(int keyCode) {
        int action = 0;

        try {
            action = this.getGameAction(keyCode);
        } catch (Exception e) {
        }

        if (keyCode == KeyCodes.leftSoftKey) {
            this.keyStates[this.softKeySwap ? 6 : 5] &= ~2;
        } else if (keyCode == KeyCodes.rightSoftKey) {
            this.keyStates[this.softKeySwap ? 5 : 6] &= ~2;
        } else if (action != 1 && keyCode != '2') {
            if (action != 6 && keyCode != '8') {
                if (action != 5 && keyCode != '6') {
                    if (action != 2 && keyCode != '4') {
                        if (action == 8 || keyCode == '5') {
                            this.keyStates[4] &= ~2;
                        }

                    } else {
                        this.keyStates[2] &= ~2;
                    }
                } else {
                    this.keyStates[3] &= ~2;
                }
            } else {
                this.keyStates[1] &= ~2;
            }
        } else {
            this.keyStates[0] &= ~2;
        }
    }
}
