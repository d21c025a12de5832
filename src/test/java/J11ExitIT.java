import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11: back on the main menu, then confirm: the settings are saved and the MIDlet ends. */
public class J11ExitIT {
    private static boolean saved() {
        String[] names = MIDletBridge.getRecordStoreManager().listRecordStores();
        return names != null && Arrays.asList(names).contains("j2save");
    }

    @Test
    public void exitSavesAndEnds() throws Exception {
        Host.toMainMenu(false);
        assertFalse(saved());
        Host.exit();
        Host.waitFor("the MIDlet to end", () -> Host.calls.contains("notifyDestroyed"));
        assertTrue(saved());
    }
}
