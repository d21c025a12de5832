import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A pipe carries the player from its entry to its end tile, and the same pipe can be ridden again. */
public class PipeRideIT {
    /** Rides spawn 0 from its own tile; returns the updates it took, failing if it never ends. */
    private static int ride() throws Exception {
        Host.set("playerX", ((int[]) Host.get("spawnX"))[0]);
        Host.set("playerY", ((int[]) Host.get("spawnY"))[0]);
        Host.set("activeSpawnIndex", 0);
        Host.set("phase", 3);
        for (int n = 1; n <= 40; n++) {
            Host.call("updateSpawns");
            if (Host.i("phase") == 0) {
                assertEquals(((int[]) Host.get("spawnY"))[0] + Host.i("tileUnit"), Host.i("playerY"));
                return n;
            }
        }
        throw new AssertionError("the ride does not end");
    }

    @Test
    public void aPipeCanBeRiddenTwice() throws Exception {
        Host.toMainMenu(false);
        Host.playLevel(0);
        Host.press(Host.SOFT2);
        Host.menu(4);

        // Entry 87 leads down into end tile 86, inside a closed room.
        Host.set("levelWidth", 3);
        Host.set("levelHeight", 4);
        Host.set("levelData", new byte[] {6, 6, 6, 6, 87, 6, 6, 86, 6, 6, 6, 6, 63, 63, 63, 63, 63, 63});
        Host.set("spawnCount", 0);
        Host.call("spawnEffect", 87, 1, 1);
        assertEquals(8, ride());
        assertEquals(8, ride());
    }
}
