package com.dradalor.lutronhome.common;

/**
 * The kinds of programming a user may edit; each has its own EditPermissionType.
 */
public enum EditObjectType {
	Keypad, Timeclock, HVAC
}
