/*
 * Starts the game for the first time, checks the title, the language menu and that music is
 * loaded, then answers the sound question with SOFT2, exits, and starts again to check that the
 * language choice was kept.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** J1: start-up loads everything, shows the title, then the language menu; once kept, the sound question. */
public class J01StartIT {
    @Test
    public void firstStartAsksForTheLanguageThenAKeptOneGoesToTheSoundQuestion() throws Exception {
        Host.start();
        Host.waitFor("the title", () -> Host.i("currentScreen") == -3 && Host.i("screenParam") == Host.i("titleFrame"));
        Host.menu(3);
        assertEquals(2, Host.i("langCount"));
        assertEquals("ENGLISH", Host.text(59));
        assertNotEquals(-1, Host.musicState());
        // The music Player is already loaded here, while sound.level still reads -1.
        assertEquals(-1, Host.i("sound.level"));

        Host.press(Host.SELECT);
        Host.menu(15);
        Host.press(Host.SOFT2);
        Host.menu(0);
        Host.exit();

        // Restart waits for the notifyDestroyed that exit causes and reuses the host's record
        // store, so the second start skips the language menu.
        Host.restart();
        Host.waitFor("the start-up", () -> Host.i("currentScreen") == -2);
        Host.menu(15);
        assertEquals(0, Host.i("selectedLanguage"));
    }
}
