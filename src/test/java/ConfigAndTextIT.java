import java.net.URL;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The settings parser and the text reader, on files of their formats that the test adds to the suite,
 * and the renderer's line breaking.
 */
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

    /** The drawn height of text broken to maxWidth, from the first line on, with room for 40 lines. */
    private static int wrap(Object renderer, String text, int maxWidth) throws Exception {
        return (Integer) Host.callOn(renderer, "drawText", text, 0, 0, maxWidth, 40, 0, true, 17, Image.createImage(100, 100).getGraphics());
    }

    @Test
    public void wrappingBreaksAlikeEachTimeAndAfterAOneLetterLine() throws Exception {
        // A renderer of its own, set up as MainCanvas.loadFonts sets up the one the game draws with meanwhile.
        ClassLoader suite = Host.canvas().getClass().getClassLoader();
        Class<?> data = suite.loadClass("GameData");
        Object renderer = suite.loadClass("TextRenderer").newInstance();
        Host.callOn(renderer, "loadFonts", "/gfx_s40_low/font_1.png", "/gfx_s40_low/font_2.png");
        Host.callOn(renderer, "setGlyphs", data.getField("fontCharMap").get(null), data.getField("fontCharXStarts").get(null),
                data.getField("fontCharAltXStarts").get(null), -1);
        int line = (Integer) Host.callOn(renderer, "getHeight");

        // "AA", then ten B's six pixels wide, three to a line of 20 pixels.
        assertEquals(5 * line, wrap(renderer, "AA\nBBBBBBBBBB", 20));
        assertEquals(5 * line, wrap(renderer, "AA\nBBBBBBBBBB", 20));
        assertEquals(3 * line, wrap(renderer, "A\nB\nC", 100));
    }
}
