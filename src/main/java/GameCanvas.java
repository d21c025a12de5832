import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas implements Runnable, CommandListener
{
	// ------------------------------------------------------------------ //
	// Softkey support
	//
	// Two commands are registered for the left and right softkeys.
	// commandAction() converts them into the same key-state slots used
	// by keyPressed(), so both paths are seen uniformly.
	//
	// Key-state slots:
	//   0 = up / 2          1 = down / 8
	//   2 = left / 4        3 = right / 6
	//   4 = fire / 5        5 = leftSoftKey   (or swapped)
	//   6 = rightSoftKey    (or swapped)
	//   10 = any key
	//
	// Pressing a key sets its slot to 3; releasing clears bit 0x02.
	// ------------------------------------------------------------------ //

	public Command leftCommand = new Command(" ", Command.OK, 1);
	public Command rightCommand = new Command(" ", Command.ITEM, 2);
		
	public int animTick;
	public byte frameDivisor = 13;
	/**
	 * With frameDivisor 13 this is (256000 / 13) >> 8 = 19692 >> 8 = 76.
	 */
	public final int tickRate = (256000 / frameDivisor) >> 8;
	public long frameStart;
	public long frameEnd;

	// -- display geometry (computed in layoutScreen) --
	public int screenWidth;
	public int screenHeight;
	public int centerX;
	public int centerY;

	// -- rendering & resources --
	public Graphics drawContext = null;

	public Image[] images = new Image[GameData.imageCount];

	// 1×1 placeholder image
	public Image blankImage = Image.createImage(1, 1);

	// -- full-screen / grid presentation --
	public byte titleFrame = 0;
	/**
	 * Only the value of frameDivisor at construction is copied; SPLASH_WAIT in the config can
	 * replace it.
	 */
	public byte splashWait = (byte)frameDivisor; // default splash wait = frameDivisor
	public byte fullScreen = 1; // 1 = activate full-screen mode
	public int cellCols = 0;
	public int cellRows = 0;

	// Panel layout: top edge, bottom edge, number of visible rows
	public int panelTop;
	public int panelBottom;
	public int visibleRows;

	public String[] textLines;

	// -- localisation --
	public int langCount = 1;

	/**
	 * Names & text line indices for all languages present in the config.
	 */
	public String[] langNames = new String[GameData.languageCount];
	public byte[] langTextLineIdx = new byte[GameData.languageCount];
	public Random random = new Random();

	// -- persistent settings (loaded from / saved to RecordStore) --
	public final byte[] unlockedLevels = new byte[4];
	public byte levelPreview;
	public byte levelHints;
	public byte selectedSkin;
	public byte unlockedSkins;
	public byte selectedLanguage;
	public final MidiPlayer sound = new MidiPlayer();

	// -- screen state --
	public int currentScreen = -4;

	// General-purpose integer parameter passed along with a screen change
	public int screenParam;

	public boolean running;   // loop flag — set to false in destroyApp()
	public boolean softKeysSwapped;  // when true, left/right softkeys are mirrored
	// Key-state array (see slot mapping above).
	// Updated by keyPressed() / keyReleased() / commandAction().
	public byte[] keyStates;
	public byte pressLevel;
	public byte holdLevel;

	public static String saveName = "j2save";

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == leftCommand)
		{
			// Softkey commands set the same slots as keyPressed, so callers read one state
			// whichever path a device uses; the swap flag picks which slot.
			keyStates[softKeysSwapped ? 6 : 5] = 3;
			return;
		}
		if (command == rightCommand)
		{
			keyStates[softKeysSwapped ? 5 : 6] = 3;
		}
	}

	public GameCanvas()
	{
		running = true;
		softKeysSwapped = false;
		pressLevel = 3;
		holdLevel = 1;
		this.addCommand(this.leftCommand);
		this.addCommand(this.rightCommand);
		setCommandListener(this);
	}

	public final void setScreen(int screenId)
	{
		if (currentScreen != screenId)
		{
			currentScreen = screenId;
		}
	}

	public final void setScreenWithParam(int screenId, int param)
	{
		setScreen(screenId);
		screenParam = param;
	}

	/** Computes all derived layout values from the current screen dimensions. */
	public final void layoutScreen()
	{
		if (fullScreen == 1)
		{
			setFullScreenMode(true);
		}
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		final int HEADER_H = 90;
		final int LINE_H = 18;	// cell size in pixels
		// Two cells more than fit whole, so a grid shifted by part of a cell still covers the
		// screen; a 176-wide screen gives 176 / 18 + 2 = 11.
		cellCols = screenWidth / LINE_H + 2;
		cellRows = screenHeight / LINE_H + 2;
		// The panel runs from 90 pixels above the centre to 18 below it.
		panelTop = centerY - HEADER_H;
		panelBottom = centerY + LINE_H;
		// height below the panel, rounded up to whole rows
		int panelH = screenHeight - panelBottom - 1;
		// For a 208-high screen: panelBottom = 104 + 18 = 122, panelH = 208 - 122 - 1 = 85,
		// visibleRows = (85 + 18) / 18 = 5.
		visibleRows = (panelH + LINE_H) / LINE_H;
	}

	/** Zeroes all key-state slots. */
	public final void clearKeyStates()
	{
		// keyStates must be allocated before this and before any key callback.
		for (int i = 0; i < keyStates.length; i++)
			keyStates[i] = 0;
	}

	/**
	 * Reads the given config resource and populates:
	 *   • SPLASH_WAIT, FULLSCR, SOFTKEYSWAP  — behaviour flags
	 *   • LANG0/LANG0_TEXTLINE_IDX … LANG5/LANG5_TEXTLINE_IDX
	 *
	 * File format: one "KEY VALUE\n" per line.
	 */
	public final void loadConfig(String filename)
	{
		byte[] raw = readResource(filename);
		int lineStart = 0;

		while (lineStart < raw.length)
		{
			// Starts one past lineStart, so the first byte of a line is never taken as the
			// separator or the line end.
			int lineEnd = lineStart + 1;
			int keyEnd = lineStart;       // position of the space separating KEY from VALUE

			// scan to end-of-line, tracking the space separator
			while (lineEnd < raw.length && raw[lineEnd] != '\n')
			{
				// keyEnd ends at the last space on the line, so a value can't hold spaces but a
				// key can.
				if (raw[lineEnd] == ' ')
					keyEnd = lineEnd;
				lineEnd++;
			}
			// With no newline after the last line, lineEnd is moved one past the end so the
			// value-length sum below still drops exactly one byte.
			if (lineEnd == raw.length)
				lineEnd++;

			String key = new String(raw, lineStart, keyEnd - lineStart);
			String value;
			// A line with nothing after the separator gives an empty value; a line with no space
			// gives an empty key, which matches nothing.
			if (lineEnd - keyEnd < 2)
				value = new String("");
			else
				value = new String(raw, keyEnd + 1, lineEnd - keyEnd - 2);
			lineStart = lineEnd + 1;

			// apply recognised keys; silently ignore malformed numeric values
			try
			{
				// A bad number throws and skips every later check for this line only; the keys are
				// separate ifs, so one line can match only one.
				if (key.compareTo("SPLASH_WAIT") == 0)
					splashWait = (byte)Integer.valueOf(value).intValue();
				if (key.compareTo("FULLSCR") == 0)
					fullScreen = (byte)Integer.valueOf(value).intValue();
				if (key.compareTo("SOFTKEYSWAP") == 0)
				{
					if (Integer.valueOf(value).intValue() == 1)
						softKeysSwapped = true;
					else
						softKeysSwapped = false;
				}
				if (key.compareTo("LANG0") == 0)
					langNames[0] = value;
				if (key.compareTo("LANG0_TEXTLINE_IDX") == 0)
					langTextLineIdx[0] = (byte)Integer.valueOf(value).intValue();
				if (key.compareTo("LANG1") == 0)
					langNames[1] = value;
				if (key.compareTo("LANG1_TEXTLINE_IDX") == 0)
					langTextLineIdx[1] = (byte)Integer.valueOf(value).intValue();
				if (key.compareTo("LANG2") == 0)
					langNames[2] = value;
				if (key.compareTo("LANG2_TEXTLINE_IDX") == 0)
					langTextLineIdx[2] = (byte)Integer.valueOf(value).intValue();
				if (key.compareTo("LANG3") == 0)
					langNames[3] = value;
				if (key.compareTo("LANG3_TEXTLINE_IDX") == 0)
					langTextLineIdx[3] = (byte)Integer.valueOf(value).intValue();
				if (key.compareTo("LANG4") == 0)
					langNames[4] = value;
				if (key.compareTo("LANG4_TEXTLINE_IDX") == 0)
					langTextLineIdx[4] = (byte)Integer.valueOf(value).intValue();
				if (key.compareTo("LANG5") == 0)
					langNames[5] = value;
				if (key.compareTo("LANG5_TEXTLINE_IDX") == 0)
					langTextLineIdx[5] = (byte)Integer.valueOf(value).intValue();
			} catch (Exception err)
			{
			}
		}
	}

	/**
	 * Removes language entries whose data files don't exist in the JAR,
	 * compacting the array so that only available languages remain.
	 * Returns the number of languages that survived the filter.
	 */
	public final int filterLanguages()
	{
		// Compacts in place: a kept entry moves only to an index at or before its own, so no entry
		// is overwritten before it is read.
		langCount = 0;
		for (int i = 0; i < GameData.languageCount; i++)
		{
			// Compares by reference, so only the interned literal "" is caught here; null names
			// fail in resourceExists.
			if (langNames[i] != "" && resourceExists(langNames[i]))
			{
				langNames[langCount] = langNames[i];
				langTextLineIdx[langCount] = langTextLineIdx[i];
				langCount++;
			}
		}
		return langCount;
	}

	/** Integer square root by Newton iteration; returns the last estimate that decreased, the floor of the root. */
	public static int integerSqrt(int n)
	{
		int x;
		int next;
		if (n < 0) return 0;
		if (n == 0) return 0;

		// Starting at n gives a decreasing sequence, so the loop ends; for n = 8 it goes 8, 4, 3, 2
		// and returns 2, since the next step, 3, doesn't drop.
		x = n;
		while ((next = (x + n / x) >> 1) < x)
		{
			x = next;
		}
		return x;
	}

	/** Returns true if the named resource is present in the JAR. */
	public final boolean resourceExists(String name)
	{
		try
		{
			if (name == null)
				return false;
			InputStream s = this.getClass().getResourceAsStream(name);
			if (s != null)
			{
				s.close();
				return true;
			} else
				return false;
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Loads a resource file from the JAR and returns its raw bytes.
	 *
	 * If skip() reports exactly 32768 bytes, the size is recounted by
	 * reading the stream in 4096-byte chunks.
	 */
	public static byte[] readResource(String filename)
	{
		try
		{
			byte[] buffer;
			int len;
			int readCount = 0;
			int totalLen;
			InputStream stream;
			InputStream stream2;
			
			if (filename == null)
				return null;
			stream = magneticjoe2.instance.getClass().getResourceAsStream(filename);
			if (stream == null)
				return null;
			// The length comes from skipping on a first stream, which is then closed; a reply of
			// 32768 is taken as a possible cap and counted again by reading.
			totalLen = (int)stream.skip(100000L);
			stream.close();
			if (totalLen < 1)
				return null;
			else if (totalLen == 32768)
			{
				// recount the size by reading the whole stream
				buffer = new byte[4096];
				totalLen = 0;
				// The recount opens the file through the runtime's class rather than the MIDlet's.
				stream2 = Runtime.getRuntime().getClass().getResourceAsStream(filename);
				while ((readCount = stream2.read(buffer, 0, 4096)) != -1)
					totalLen += readCount;
				stream2.close();
			}
			// A third stream is opened for the real read because the first was used up by skip.
			stream = magneticjoe2.instance.getClass().getResourceAsStream(filename);
			buffer = new byte[totalLen];
			totalLen = 0;
			while (true)
			{
				// A read may return fewer bytes than asked, so it loops until the buffer is full
				// or the stream ends.
				len = stream.read(buffer, totalLen, buffer.length - totalLen);
				totalLen += len;
				if (len == -1 || totalLen >= buffer.length)
					break;
			}
			stream.close();
			return buffer;
		} catch (Exception readEx)
		{
		}
		return null;
	}

	/** Returns a random non-negative int in the range [0, n-1]. */
	public final int randomBelow(int n)
	{
		// n must be positive. Math.abs of Integer.MIN_VALUE stays negative, so that one draw gives
		// a negative result.
		return Math.abs(random.nextInt()) % n;
	}

	/** Returns a random signed int in the range (-n, n). */
	public final int randomSigned(int n)
	{
		// The sign follows nextInt, giving -(n-1) to n-1.
		return random.nextInt() % n;
	}

	// ------------------------------------------------------------------ //
	// RecordStore settings persistence
	// saveName = "j2save" — a single record (record ID 1) in the store.
	//
	// Serialised as 9 ints via DataOutputStream:
	//   [0..3] unlockedLevels[0..3]
	//   [4]    unlockedSkins
	//   [5]    levelPreview
	//   [6]    sound.level
	//   [7]    levelHints
	//   [8]    selectedLanguage
	// ------------------------------------------------------------------ //

	private byte[] serializeSettings()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			// The field order here must match deserializeSettings exactly; each byte is widened to
			// a four-byte int.
			dos.writeInt(unlockedLevels[0]);
			dos.writeInt(unlockedLevels[1]);
			dos.writeInt(unlockedLevels[2]);
			dos.writeInt(unlockedLevels[3]);
			dos.writeInt(unlockedSkins);
			dos.writeInt(levelPreview);
			dos.writeInt(sound.level);
			dos.writeInt(levelHints);
			dos.writeInt(selectedLanguage);
			dos.flush();
		} catch (Exception loadEx)
		{
			return null;
		}
		return baos.toByteArray();
	}

	private void deserializeSettings(byte[] data)
	{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			// If the record is short, reading stops at the first missing int and the fields after
			// it keep their defaults.
			unlockedLevels[0] = (byte)dis.readInt();
			unlockedLevels[1] = (byte)dis.readInt();
			unlockedLevels[2] = (byte)dis.readInt();
			unlockedLevels[3] = (byte)dis.readInt();
			unlockedSkins = (byte)dis.readInt();
			levelPreview = (byte)dis.readInt();
			sound.level = (byte)dis.readInt();
			levelHints = (byte)dis.readInt();
			selectedLanguage = (byte)dis.readInt();
		} catch (Exception saveEx)
		{
		}
	}

	/** Reads settings from the RMS record store; initialises defaults if absent. */
	public final void loadSettings()
	{
		// Defaults are set first so that a missing store or record still leaves usable values.
		unlockedLevels[0] = 2;
		unlockedLevels[1] = 2;
		unlockedLevels[2] = 2;
		unlockedLevels[3] = 2;
		levelPreview = 1;
		sound.level = -1;
		levelHints = 1;
		selectedLanguage = -1;

		if (storeExists(saveName))
		{
			RecordStore rs;
			try
			{
				rs = RecordStore.openRecordStore(saveName, false);
			} catch (Exception openEx)
			{
				rs = null;
			}
			if (rs != null)
			{
				byte[] encoded;
				try
				{
					encoded = rs.getRecord(1);
				} catch (Exception getEx)
				{
					encoded = null;
				} finally
				{
					// The store is closed whether or not reading the record worked.
					closeStore(rs);
				}
				if (encoded != null)
					deserializeSettings(encoded);
			}
		}
	}

	/** Serialises current settings and writes them to record ID 1 in the store. */
	public final void saveSettings()
	{
		byte[] buf = serializeSettings();
		// The store is deleted and made again so the single new record gets ID 1, the ID
		// loadSettings reads.
		deleteStore(saveName);
		RecordStore rs;
		try
		{
			rs = RecordStore.openRecordStore(saveName, true);
		} catch (Exception openEx)
		{
			rs = null;
		}
		// A null buffer from serializeSettings throws in addRecord; that is swallowed and the
		// store is still closed.
		if (rs == null) return;
		try
		{
			rs.addRecord(buf, 0, buf.length);
		} catch (Exception addEx)
		{
		} finally
		{
			closeStore(rs);
		}
	}

	/** Clamps all setting values to their legal ranges, resetting out-of-range values to defaults. */
	public final void clampSettings()
	{
		if (unlockedLevels[0] < 0) unlockedLevels[0] = 0;
		if (unlockedLevels[0] > 9) unlockedLevels[0] = 9;
		if (unlockedLevels[1] < 0) unlockedLevels[1] = 0;
		if (unlockedLevels[1] > 19) unlockedLevels[1] = 19;
		if (unlockedLevels[2] < 0) unlockedLevels[2] = 0;
		if (unlockedLevels[2] > 19) unlockedLevels[2] = 19;
		if (unlockedLevels[3] < 0) unlockedLevels[3] = 0;
		if (unlockedLevels[3] > 19) unlockedLevels[3] = 19;
		if (levelPreview < 0 || levelPreview > 1) levelPreview = 1;
		if (levelHints < 0 || levelHints > 1) levelHints = 1;
		if (sound.level < -1 || sound.level > 2) sound.level = -1;
		// -1 means no slot is chosen; the upper bound allows langCount itself.
		if (selectedLanguage < 0 || selectedLanguage > langCount) selectedLanguage = -1;
	}

	/** Deletes the named record store if it exists. */
	private void deleteStore(String name)
	{
		if (!storeExists(name)) return;
		try
		{
			RecordStore.deleteRecordStore(name);
		} catch (Exception delEx)
		{
		}
	}

	/** Returns true if a record store with the given name exists. */
	private static boolean storeExists(String name)
	{
		String[] names;

		names = RecordStore.listRecordStores();
		if (names == null) return false;
		for (int i = 0; i < names.length; i++)
		{
			if (names[i].equals(name)) return true;
		}
		return false;
	}

	/** Closes a RecordStore, swallowing any exception. */
	private static void closeStore(RecordStore rs)
	{
		try
		{
			rs.closeRecordStore();
		} catch (Exception closeEx)
		{
		}
	}

	/**
	 * MIDP Canvas key callback: marks the any-key slot and the slot of the
	 * pressed softkey, direction or fire key as pressed.
	 */
	public final void keyPressed(int keyCode)
	{
		int action = 0;
		// Slot 10 is set for every key, even one that maps to no other slot.
		keyStates[10] = 3;

		try
		{
			action = getGameAction(keyCode);
		} catch (Exception err)
		{
		}
		// Softkeys are tested before game actions, so a softkey that also maps to an action sets
		// only its softkey slot.
		if (keyCode == SoftKeyCodes.leftSoftKey)
		{
			keyStates[softKeysSwapped ? 6 : 5] = 3;
			return;
		} else if (keyCode == SoftKeyCodes.rightSoftKey)
		{
			keyStates[softKeysSwapped ? 5 : 6] = 3;
			return;
		} else if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2)
			keyStates[0] = 3;
		else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
			keyStates[1] = 3;
		else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
			keyStates[3] = 3;
		else if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
			keyStates[2] = 3;
		else if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
			keyStates[4] = 3;
	}

	/**
	 * MIDP Canvas key release callback: clears the held bit (0x02) of the
	 * released key's slot.
	 */
	public final void keyReleased(int keyCode)
	{
		int action = 0;

		try
		{
			action = getGameAction(keyCode);
		} catch (Exception err)
		{
		}
		if (keyCode == SoftKeyCodes.leftSoftKey)
		{
			// Clearing bit 0x02 leaves a press at 1, so a press that has since been released can
			// still be seen.
			keyStates[softKeysSwapped ? 6 : 5] &= 0xFFFFFFFD; // clear held bit
			return;
		} else if (keyCode == SoftKeyCodes.rightSoftKey)
		{
			keyStates[softKeysSwapped ? 5 : 6] &= 0xFFFFFFFD;
			return;
		} else if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2)
			keyStates[0] &= 0xFFFFFFFD; // clear held bit (bit 1)
		else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
			keyStates[1] &= 0xFFFFFFFD;
		else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
			keyStates[3] &= 0xFFFFFFFD;
		else if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
			keyStates[2] &= 0xFFFFFFFD;
		else if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
			keyStates[4] &= 0xFFFFFFFD;
	}

	/**
	 * Reads a text file of 16-bit little-endian characters (skipping the
	 * first two bytes) and splits it into lines at CR-LF. The two-character
	 * sequence "\n" becomes a newline and "\\" becomes a single backslash.
	 * Returns an array of line strings.
	 */
	public static String[] readLines(String filename)
	{
		String[] result = null;
		byte[] raw;
		char[] chars;
		char ch;
		int charLimit;
		raw = readResource(filename);
		// An odd final byte is dropped; the first two bytes, taken as a header, are skipped by
		// starting i at 2.
		charLimit = raw.length / 2;
		chars = new char[charLimit + 2];
		int[] lineOffsets = new int[charLimit + 2];

		int charCount = 0;
		int lineCount = charCount + 1;
		lineOffsets[0] = charCount;
		int literal = -1; // where a backslash made from "\\" stands, which starts no escape
		// parse pairs of bytes as little-endian 16-bit chars
		for (int i = 2; i < charLimit * 2; i += 2)
		{
			// Escapes are handled as the text is built; the backslash that a "\\" leaves is marked
			// by literal, so it is not read again as the start of "\n".
			ch = (char)((raw[i] & 0xFF) + ((raw[i + 1] & 0xFF) << 8));
			chars[charCount++] = ch;
			if (charCount > 1)
			{
				if (chars[charCount - 2] == '\\' && charCount - 2 != literal)
				{
					// two-char "\n" sequence → treat as actual newline
					if (chars[charCount - 1] == 'n')
					{
						chars[charCount - 2] = '\n';
						charCount--;
					} else if (chars[charCount - 1] == '\\')
					{
						// Dropping the last char leaves one backslash in place of "\\".
						charCount--;
						literal = charCount - 1;
					}
				} else if (chars[charCount - 2] == '\r' && chars[charCount - 1] == '\n')
				{
					// CR-LF → mark line boundary, remove the two chars
					charCount -= 2;
					lineCount++;
					// The next line begins where the CR stood, after both chars are removed.
					lineOffsets[lineCount - 1] = charCount;
				}
			}
		}
		result = new String[lineCount];
		// lineOffsets has room for this end mark because lines can never outnumber characters plus
		// two.
		lineOffsets[lineCount] = charCount;  // sentinel end-of-last-line

		// build each line by appending characters one at a time
		for (int li = 0; li < lineCount; li++)
		{
			result[li] = "";
			for (int ci = lineOffsets[li]; ci < lineOffsets[li + 1]; ci++)
				result[li] = result[li] + chars[ci];
		}
		return result;
	}

	/**
	 * this method is called when we want to fill the canvas by drawing thing in it
	 * 
	 * @param g the graphic pen used to draw into the canvas
	 */
	public abstract void paint(Graphics g);

	public abstract void run();

}
