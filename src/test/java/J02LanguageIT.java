/*
 * Picks the second language on the first-run menu and checks its texts, then goes back to the
 * first language through Options and checks that the first text line returns.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J2: the chosen language's lines become the texts, from the first-run menu and from Options. */
public class J02LanguageIT {
    @Test
    public void choosingALanguageLoadsItsTextsAndKeepsTheChoice() throws Exception {
        Host.start();
        Host.menu(3);
        String english = Host.text(0);
        Host.press(Host.RIGHT);
        Host.press(Host.SELECT);
        Host.menu(15);
        assertEquals(1, Host.i("selectedLanguage"));
        assertEquals("SPIELEN", Host.text(0));

        Host.press(Host.SELECT);
        Host.menu(0);
        // Item 2 opens Options (menu 1), and item 12 there reopens the language menu (menu 3).
        Host.choose(2);
        Host.menu(1);
        Host.choose(12);
        Host.menu(3);
        Host.press(Host.LEFT);
        Host.press(Host.SELECT);
        Host.menu(0);
        assertEquals(0, Host.i("selectedLanguage"));
        assertEquals(english, Host.text(0));
    }
}
