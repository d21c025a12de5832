import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings parser and the text reader, on files of their formats that the test adds to the suite. */
public class ConfigAndTextIT {
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
        Host.menu(3);
        URL files = new URL(ConfigAndTextIT.class.getResource("/rules_cfg.txt"), ".");
        ((MIDletClassLoader) Host.canvas().getClass().getClassLoader()).addURL(files);
    }

    @Test
    public void configLinesDropTheirCarriageReturnAndABadNumberSkipsOnlyItsLine() throws Exception {
        Host.call("loadConfig", "/rules_cfg.txt");
        assertEquals(9, Host.i("splashWait"));
        assertEquals(1, Host.i("fullScreen"));
        assertTrue((Boolean) Host.get("softKeysSwapped"));
        assertEquals("/lang_en.txt", ((String[]) Host.get("langNames"))[2]);
        assertEquals(7, ((byte[]) Host.get("langTextLineIdx"))[2]);
    }

    @Test
    public void textLinesSplitAtCrLfAndUnescapeNewlinesAndBackslashes() throws Exception {
        assertArrayEquals(new String[] {"ONE\nTWO", "A\\B", "", "END"}, (String[]) Host.call("readLines", "/rules_lines.txt"));
    }
}
