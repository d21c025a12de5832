/**
 * Finds the left and right soft-key codes once, at class initialization. It scans codes 128 down
 * to -128 for a key name containing "soft" or "selection" plus the side word or its digit, and
 * uses -6 and -7 when none matches.
 */
public final class KeyCodes {
    /**
     * Both need MainCanvas.instance to exist when this class initializes.
     */
    public static final int leftSoftKey = findSoftKey("left", "1", -6);
    public static final int rightSoftKey = findSoftKey("right", "2", -7);

    private static final int findSoftKey(String side, String digit, int fallback) {
        int result = fallback;

        for (int keyCode = 128; keyCode >= -128; --keyCode) {
            String keyName = null;
            try {
                // A code whose name lookup throws is skipped.
                keyName = MainCanvas.instance.getKeyName(keyCode).toLowerCase();
            } catch (Exception e) {
                continue;
            }

            if (keyName.indexOf("soft") >= 0 || keyName.indexOf("selection") >= 0) {
                if (keyName.indexOf(side) >= 0 || keyName.indexOf(digit) >= 0) {
                    result = keyCode;
                    break;
                }
            }
        }

        return result;
    }
}
