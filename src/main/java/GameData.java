/**
 * Static tables shared across the game: sizes for GameCanvas's image and language arrays, a
 * graphics resource path, two nine-entry integer tables, and a font's character order with pixel
 * start positions for its glyphs.
 */
public final class GameData
{
	// Number of image slots
	public static byte imageCount = 5;

	// Maximum language entries in the config (LANG0 … LANG5)
	public static byte languageCount = 6;

	public static byte letterBase = 65;

	public static String gfxPath = "/gfx_s40_low";

	/**
	 * Same length as waveHeights, nine entries; the values climb in equal steps of 16 from 0 to
	 * 128.
	 */
	public static final int[] waveColumns = {
		0, 16, 32, 48, 64, 80, 96, 112, 128
	};

	public static final int[] waveHeights = {
		19, 10, 2, 0, 0, 0, 3, 11, 22
	};

	public static String fontCharMap = " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.!a@?:c\u00bf#*-.'()\u00a1\u00c1\u00c0\u00c2\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d6\u00da\u00d9\u00db\u00dc\u0178\u00d1\u00df\u00c7\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u03a6\u03a8\u03a9\u015e\u011e\u00d5\u00c3\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u016e\u00dd\u017d\u0104\u0106\u0118\u0141\u0143\u015a\u017b\u0179";

	/**
	 * Strictly ascending, so neighbours give spans, e.g. the second pair, 4 and 11, spans 7
	 * pixels.
	 */
	public static int[] fontCharXStarts = {
		0, 4, 11, 15, 21, 26, 
		32, 37, 43, 50, 57, 
		63, 70, 76, 82, 89, 
		95, 101, 108, 114, 
		119, 124, 131, 137, 
		146, 154, 163, 170, 
		178, 185, 193, 200, 
		207, 214, 223, 231, 
		238, 244, 247, 250, 
		262, 272, 279, 283, 
		293, 300, 310, 317, 
		324, 328, 331, 335, 
		340
	};


	/**
	 * Running pixel positions in the second font image, for the glyphs after those of
	 * fontCharXStarts.
	 */
	public static int[] fontCharAltXStarts = {
		0, 7, 14, 21, 28, 34, 
		40, 46, 52, 56, 60, 
		64, 68, 77, 86, 95, 
		104, 111, 118, 125, 
		132, 139, 147, 154, 
		161, 168, 176, 185, 
		192, 198, 205, 210, 
		220, 226, 235, 242, 
		250, 259, 266, 273, 
		281, 287, 295, 303, 
		311, 320, 327, 335, 
		341, 348, 355, 361, 
		367, 376, 383, 390
	};

}
