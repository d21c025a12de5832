/*
 * Turns level preview and hints off in Options, then plays the first pack's level to check the
 * camera start and the intro timer.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J4: level preview off starts the camera on the player; hints off skips the hint phase. */
public class J04OptionsIT {
    @Test
    public void previewAndHintsOffChangePlay() throws Exception {
        Host.toMainMenu(false);
        Host.choose(2);
        Host.menu(1);
        Host.choose(33);
        assertEquals(0, Host.i("levelPreview"));
        assertEquals(Host.text(10) + " " + Host.text(13), Host.text(33));
        Host.choose(35);
        assertEquals(0, Host.i("levelHints"));
        Host.press(Host.SOFT2);
        Host.menu(0);

        Host.playLevel(0);
        assertEquals(Host.i("playerScreenX"), Host.i("cameraX"));
        assertEquals(Host.i("playerScreenY"), Host.i("cameraY"));
        // With hints off, introTimer drops from at most 60 to 0 within one frame.
        Host.waitFor("the level title to end", () -> Host.i("introTimer") <= 60);
        Host.frames(1);
        assertEquals(0, Host.i("introTimer"));
    }
}
