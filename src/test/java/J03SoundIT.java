/*
 * Starts with sound on and checks that music plays in the first level and stops on the pause menu.
 * It then cycles the sound entry through levels 0, 1, 2 and back to 0, resumes to check the music
 * stays stopped, and checks that reloading closes the old player.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J3: music plays in a level with sound on, stops on pause, and the sound entry cycles the level. */
public class J03SoundIT {
    @Test
    public void musicFollowsTheSoundLevel() throws Exception {
        Host.toMainMenu(true);
        assertEquals(2, Host.i("sound.level"));
        Host.playLevel(0);
        Host.waitFor("the music", () -> Host.musicState() == Player.STARTED);

        // SOFT2 in a level opens the pause menu, screen 4.
        Host.press(Host.SOFT2);
        Host.menu(4);
        assertNotEquals(Player.STARTED, Host.musicState());
        Host.choose(34);
        assertEquals(0, Host.i("sound.level"));
        assertTrue(Host.text(34).endsWith(Host.text(30)));
        Host.press(Host.SELECT);
        assertEquals(1, Host.i("sound.level"));
        assertTrue(Host.text(34).endsWith(Host.text(31)));
        Host.press(Host.SELECT);
        assertEquals(2, Host.i("sound.level"));
        Host.press(Host.SELECT);
        assertEquals(0, Host.i("sound.level"));

        // Item 15 resumes the level with sound level 0, so no frame of the 20 may show the Player
        // as STARTED.
        Host.choose(15);
        Host.waitFor("the level", () -> Host.i("currentScreen") == -1);
        for (int n = 0; n < 20; n++) {
            Host.frames(1);
            assertNotEquals(Player.STARTED, Host.musicState());
        }

        // Loading again closes the player it replaces.
        Player old = ((Player[]) Host.get("sound.players"))[0];
        Host.callOn(Host.get("sound"), "load");
        assertEquals(Player.CLOSED, old.getState());
    }
}
