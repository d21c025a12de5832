import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9: three DOWN presses unlock everything; skin 3 turns the magnet on without a key and halves gravity. */
public class J09SkinsIT {
    @Test
    public void unlockAllThenSkinThreeInvertsTheMagnetAndHalvesGravity() throws Exception {
        Host.toMainMenu(false);
        Host.choose(21);
        Host.menu(6);
        for (int n = 0; n < 3; n++) {
            Host.press(Host.DOWN);
        }
        assertArrayEquals(new byte[] {9, 19, 19, 19}, (byte[]) Host.get("unlockedLevels"));
        assertEquals(7, Host.i("unlockedSkins"));
        Host.choose(51);
        Host.menu(14);
        assertEquals(3, Host.i("selectedSkin"));
        Host.press(Host.SOFT2);
        Host.menu(0);

        Host.playLevel(0);
        Host.waitFor("the magnet on without a key", () -> Host.i("aimMode") == 1);
        Host.menu(12);
        Host.press(Host.SELECT);
        Host.menu(0);

        // Holding 5 turns this skin's magnet off: the player falls, gaining 12 - 6 = 6 a frame.
        Host.playLevel(0);
        Host.hold(Host.KEY5);
        boolean halfSteps = false;
        while (Host.i("hitState") == 0) {
            halfSteps |= Host.i("playerVelY") % 12 == 6;
            Host.frames(1);
        }
        assertTrue(halfSteps);
        assertEquals(-1, Host.i("hitState"));
    }
}
