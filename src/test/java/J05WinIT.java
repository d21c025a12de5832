import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J5: holding 5 lets the magnet carry the player to the goal; wins open and unlock the next levels. */
public class J05WinIT {
    private static void win(int resultScreen) {
        Host.hold(Host.KEY5);
        Host.menu(resultScreen);
        Host.release(Host.KEY5);
    }

    @Test
    public void winningOpensTheNextLevelAndFinishingTheNewestUnlocksOne() throws Exception {
        Host.toMainMenu(false);
        // The magnet's contact normals divide by this floor root.
        assertEquals(2, Host.call("integerSqrt", 8));
        Host.playLevel(0);
        assertEquals(0, Host.i("currentLevel"));
        assertEquals(2, ((byte[]) Host.get("unlockedLevels"))[0]);
        win(10);
        assertEquals(2, ((byte[]) Host.get("unlockedLevels"))[0]);
        Host.press(Host.SELECT);
        Host.waitFor("level 2", () -> Host.i("currentScreen") == -1 && Host.i("currentLevel") == 1);
        win(10);
        Host.press(Host.SELECT);
        Host.waitFor("level 3", () -> Host.i("currentScreen") == -1 && Host.i("currentLevel") == 2);
        win(10);
        assertEquals(3, ((byte[]) Host.get("unlockedLevels"))[0]);

        Host.press(Host.SOFT2);
        Host.menu(0);
        Host.unlockAll();
        Host.playLevel(0);
        assertEquals(9, Host.i("currentLevel"));
        win(12);
    }
}
