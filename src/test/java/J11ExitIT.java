import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11: back on the main menu, then confirm: the settings are saved and the MIDlet ends. */
public class J11ExitIT {
    @Test
    public void exitSavesAndEnds() throws Exception {
        Host.toMainMenu(false);
        assertFalse(Host.saved());
        Host.exit();
        Host.waitFor("the MIDlet to end", () -> Host.calls.contains("notifyDestroyed"));
        assertTrue(Host.saved());
    }
}
