import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13: with WAP-LINK in the descriptor, the link entry saves and hands the URL to the host, then ends. */
public class J13LinkIT {
    @Test
    public void linkEntryHandsTheUrlToTheHost() throws Exception {
        Host.toMainMenu("localhost/game", false);
        assertEquals(19, ((byte[][]) Host.get("menuItems"))[0][1]);
        Host.choose(19);
        Host.menu(16);
        Host.press(Host.SELECT);
        Host.waitFor("the MIDlet to end", () -> Host.calls.contains("notifyDestroyed"));
        assertTrue(Host.calls.contains("http://localhost/game"));
        assertTrue(Host.saved());
    }
}
