/**
 * Holds shared static settings and tables: counts that size GameScreen's image and language
 * arrays, the line-array size TextRenderer reads, a graphics path, two nine-entry int tables, the
 * font's character string and two glyph offset tables. The fields without final can be reassigned,
 * and sizes are read when the arrays are created.
 */
public final class GameConstants {
    public static byte maxImages = 5;
    public static byte languageCount = 6;
    /**
     * Sizes TextRenderer's line arrays, which caps the lines drawWrapped can track.
     */
    public static byte charCount = 65;
    public static String gfxPath = "/gfx_s700_high";
    /**
     * Nine angles from 0 to 240 in steps of 30, one for each entry of waveTable.
     */
    public static final int[] stepAngles = new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240};
    public static final int[] waveTable = new int[]{47, 24, 9, 1, 0, 1, 10, 27, 50};

    public static String fontCharset = " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.!a@?:c¿#*-.'()¡ÁÀÂÄÉÈÊËÍÌÎÏÓÒÔÖÚÙÛÜŸÑßÇΓΔΘΛΞΠΣΦΨΩŞĞÕÃČĎĚŇŘŠŤŮÝŽĄĆĘŁŃŚŻŹ";

    public static int[] glyphX = new int[]{0, 7, 19, 26, 36, 46, 56, 65, 75, 86, 98, 108, 119, 129, 140, 151, 161, 170, 182, 193, 200, 210, 222, 231, 246, 259, 274, 287, 301, 314, 326, 339, 351, 362, 378, 391, 403, 414, 419, 425, 444, 461, 473, 477, 496, 507, 523, 534, 546, 553, 558, 566, 574};
    public static int[] glyphOffsets = new int[]{0, 11, 22, 33, 44, 54, 64, 74, 84, 91, 98, 105, 112, 128, 144, 160, 176, 188, 200, 212, 224, 237, 251, 261, 273, 286, 298, 314, 326, 336, 349, 359, 377, 392, 408, 421, 433, 449, 460, 471, 482, 492, 504, 518, 530, 543, 555, 568, 579, 590, 601, 611, 622, 635, 648, 659};
}
