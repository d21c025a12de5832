/*
 * Moves every persisted setting away from its start value, exits so they are saved, restarts, and
 * checks that each one comes back.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** J12: unlocks, both toggles, the sound level and the language come back after a restart. */
public class J12ProgressIT {
    @Test
    public void aRestartedGameFindsItsProgress() throws Exception {
        Host.toMainMenu(true);
        Host.unlockAll();
        Host.choose(2);
        Host.menu(1);
        Host.choose(33);
        Host.choose(34);
        Host.choose(35);
        Host.choose(12);
        Host.menu(3);
        // RIGHT on menu 3 moves to another language and SELECT applies it; after the restart
        // selectedLanguage is 1 and the first text reads SPIELEN.
        Host.press(Host.RIGHT);
        Host.press(Host.SELECT);
        Host.menu(0);
        Host.exit();

        Host.restart();
        Host.menu(15);
        assertArrayEquals(new byte[] {9, 19, 19, 19}, (byte[]) Host.get("unlockedLevels"));
        assertEquals(7, Host.i("unlockedSkins"));
        assertEquals(0, Host.i("levelPreview"));
        assertEquals(0, Host.i("levelHints"));
        assertEquals(0, Host.i("sound.level"));
        assertEquals(1, Host.i("selectedLanguage"));
        assertEquals("SPIELEN", Host.text(0));
    }
}
