package com.dradalor.lutronhome.common;

/**
 * How far a user may edit a kind of programming. Build implies Tweak.
 */
public enum EditPermissionType {
	None, Tweak, Build
}
