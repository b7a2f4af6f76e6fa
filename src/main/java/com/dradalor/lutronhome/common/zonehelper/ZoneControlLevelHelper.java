package com.dradalor.lutronhome.common.zonehelper;

/**
 * Decides which reported actions carry a zone level.
 */
public final class ZoneControlLevelHelper {

	private ZoneControlLevelHelper() {
	}

	/**
	 * Only action 1, the output level, is a level. Tilt (9), zero cross (28) and movement actions
	 * are handled elsewhere or ignored.
	 */
	public static boolean shouldUpdateLevelForAction(String action) {
		return "1".equals(action == null ? null : action.trim());
	}
}
