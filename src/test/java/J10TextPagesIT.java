/*
 * Runs the help page and the about page through one shared scroll check, then compares the about
 * page's second line with the game.version system property.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J10: help and about scroll with UP/DOWN within their line counts; about shows the JAD's version. */
public class J10TextPagesIT {
    private static void scrollsWithinItsLines(int entry, int page, String scroll, String lines) {
        Host.choose(entry);
        Host.menu(page);
        // last is the highest scroll offset, the line count minus the lines per page; 12 lines on
        // a 9-line page would give 3.
        int last = Host.i(lines) - Host.i("pageLines");
        assertTrue(last > 0);
        Host.press(Host.UP);
        assertEquals(0, Host.i(scroll));
        // Pressing two more times than needed shows that DOWN stops at last instead of running
        // past it.
        for (int n = 0; n < last + 2; n++) {
            Host.press(Host.DOWN);
        }
        assertEquals(last, Host.i(scroll));
        for (int n = 0; n < last + 2; n++) {
            Host.press(Host.UP);
        }
        assertEquals(0, Host.i(scroll));
        Host.press(Host.SOFT2);
        Host.menu(0);
    }

    @Test
    public void helpAndAboutScrollAndAboutShowsTheVersion() throws Exception {
        Host.toMainMenu(false);
        scrollsWithinItsLines(3, 5, "helpScroll", "helpLineCount");
        scrollsWithinItsLines(4, 7, "aboutScroll", "aboutLineCount");
        assertEquals("V " + System.getProperty("game.version"), Host.text(28).split("\n")[1]);
    }
}
