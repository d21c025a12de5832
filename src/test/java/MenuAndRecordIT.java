/*
 * Starts the game once on its main menu, then checks the menu cursor's wrapping and the saved
 * record's layout. The record test writes the distinct values 1 to 9 into the nine saved fields,
 * reads the raw record back as big-endian ints to pin their order, then reloads and clamps them.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The menu cursor's wrap-around, and the saved record's field order and clamping. */
public class MenuAndRecordIT {
    @BeforeClass
    public static void start() throws Exception {
        Host.toMainMenu(false);
    }

    @Test
    public void theCursorWrapsAtBothEndsAndSkipsHiddenItems() {
        Host.menu(0);
        // From item 0, LEFT wraps to item 4, RIGHT wraps back to 0, and the next RIGHT lands on
        // 18.
        Host.press(Host.LEFT);
        assertEquals(4, Host.item());
        Host.press(Host.RIGHT);
        assertEquals(0, Host.item());
        Host.press(Host.RIGHT);
        assertEquals(18, Host.item());
    }

    @Test
    public void theRecordHoldsNineIntsInOrderAndLoadingClampsThem() throws Exception {
        byte[] slots = (byte[]) Host.get("unlockedLevels");
        for (int n = 0; n < 4; n++) {
            slots[n] = (byte) (n + 1);
        }
        Host.set("unlockedSkins", 5);
        Host.set("levelPreview", 6);
        Host.set("sound.level", 7);
        Host.set("levelHints", 8);
        Host.set("selectedLanguage", 9);
        Host.call("saveSettings");

        // The settings live in record 1 of store j2save; its length divided by 4 gives the int
        // count, 9 here.
        byte[] record = MIDletBridge.getRecordStoreManager().openRecordStore("j2save", false).getRecord(1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        int[] ints = new int[record.length / 4];
        for (int n = 0; n < ints.length; n++) {
            ints[n] = in.readInt();
        }
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, ints);

        // After reloading, in-range fields keep their values, levelPreview 6 and levelHints 8
        // clamp to 1, and sound.level 7 and selectedLanguage 9 fall back to -1.
        Host.call("loadSettings");
        Host.call("clampSettings");
        assertArrayEquals(new byte[] {1, 2, 3, 4}, (byte[]) Host.get("unlockedLevels"));
        assertEquals(5, Host.i("unlockedSkins"));
        assertEquals(1, Host.i("levelPreview"));
        assertEquals(-1, Host.i("sound.level"));
        assertEquals(1, Host.i("levelHints"));
        assertEquals(-1, Host.i("selectedLanguage"));
    }
}
