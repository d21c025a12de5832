public final class SoftKeyCodes
{
	/**
	 * Each softkey code is found once, at class load, by probing key names on MainCanvas.instance;
	 * the given constant is used when no name matches.
	 */
	public static final int leftSoftKey  = findSoftKeyCode("left", "1", -6);
	public static final int rightSoftKey = findSoftKeyCode("right", "2", -7);

	private static final int findSoftKeyCode(String side, String digit, int fallback) 
	{
		int result = fallback;

		// Scans from 128 down to -128 and stops at the first code whose name contains "soft" or
		// "selection" plus side or digit; names that throw are skipped.
		for (int n = 128; n >= -128; n--) {
			String name;
			
			try {
				name = MainCanvas.instance.getKeyName(n).toLowerCase();

			} catch (Exception err) {
				continue;
			}
			if (name.indexOf("soft") >= 0 || name.indexOf("selection") >= 0) {
				if (name.indexOf(side) >= 0 || name.indexOf(digit) >= 0) {
					result = n;
					break;
				}
			}
		}
		return result;
	}
}
