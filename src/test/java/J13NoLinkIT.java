import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** J13: with WAP-LINK NO the link screen shows, and select does nothing. */
public class J13NoLinkIT {
    @Test
    public void linkScreenWithoutALinkIgnoresSelect() throws Exception {
        Host.toMainMenu("NO", false);
        Host.choose(19);
        Host.menu(16);
        Host.press(Host.SELECT);
        Host.frames(5);
        Host.menu(16);
        assertTrue(Host.calls.isEmpty());
    }
}
