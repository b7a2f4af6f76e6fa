package com.dradalor.lutronhome.common;

/**
 * Button action types. The XML attribute "ActionType" holds the number.
 */
public enum ActionType {
	PRESS(1), RELEASE(2), HOLD(3), DOUBLETAP(4), HOLDRELEASE(5), DOUBLETAPRELEASE(6), UNKNOWN(0);

	private final int mCode;

	private ActionType(int code) {
		mCode = code;
	}

	/**
	 * @return the type with this number, or UNKNOWN for any other number
	 */
	public static ActionType getActionType(int code) {
		for (ActionType type : values()) {
			if (type.mCode == code) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
