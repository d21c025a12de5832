import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J8: the runner rises while 5 is held, an obstacle ends the run, and 50 columns unlock a skin. */
public class J08RunnerIT {
    /** Obstacles of type 7 in every column, which block the three lowest lanes. */
    private static void obstaclesEverywhere() {
        Arrays.fill((byte[]) Host.get("bgTypeB"), (byte) 7);
    }

    @Test
    public void runRisesEndsOnAnObstacleAndFarRunsUnlockSkins() throws Exception {
        Host.toMainMenu(false);
        Host.choose(18);
        Host.waitFor("the runner", () -> Host.i("currentScreen") == -5);
        assertEquals(-1, ((byte[][]) Host.get("menuItems"))[4][3]);
        int floor = Host.i("playerY");
        Host.hold(Host.KEY5);
        Host.waitFor("the rise", () -> Host.i("playerY") < floor - Host.i("tileUnit"));
        Host.release(Host.KEY5);
        obstaclesEverywhere();
        Host.menu(0);
        assertEquals(0, Host.i("unlockedSkins"));

        Host.choose(18);
        Host.waitFor("the runner", () -> Host.i("currentScreen") == -5);
        Host.waitFor("a run of 60 columns", () -> {
            Host.set("playerX", 60 * Host.i("tileUnit"));
            return Host.i("frameIndex") >= 60;
        });
        obstaclesEverywhere();
        Host.menu(13);
        assertEquals(1, Host.i("unlockedSkins"));
    }
}
