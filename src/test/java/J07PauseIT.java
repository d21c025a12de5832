import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

/** J7: the right soft key or the host hiding the canvas pauses a level; continue resumes it. */
public class J07PauseIT {
    @Test
    public void pauseMenuOpensAndContinueResumes() throws Exception {
        Host.toMainMenu(false);
        Host.playLevel(0);
        Host.press(Host.SOFT2);
        Host.menu(4);
        assertEquals(24, ((byte[][]) Host.get("menuItems"))[4][3]);
        Host.choose(15);
        Host.waitFor("the level", () -> Host.i("currentScreen") == -1);

        MIDletBridge.getMIDletAccess().pauseApp();
        Host.menu(4);
    }
}
