import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J6: doing nothing drops the player onto the hazard; retry restarts the same level. */
public class J06LoseIT {
    @Test
    public void losingShowsTheResultAndRetryRestartsTheLevel() throws Exception {
        Host.toMainMenu(false);
        Host.playLevel(1);
        int level = Host.i("currentLevel");
        Host.waitFor("the loss", () -> Host.i("hitState") == -1);
        Host.menu(11);
        Host.press(Host.SELECT);
        Host.waitFor("the retry", () -> Host.i("currentScreen") == -1 && Host.i("hitState") == 0);
        assertEquals(level, Host.i("currentLevel"));
        assertEquals(1, Host.i("levelPack"));
    }
}
