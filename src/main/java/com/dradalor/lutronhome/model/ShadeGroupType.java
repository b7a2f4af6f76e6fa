package com.dradalor.lutronhome.model;

/**
 * The kind of shades in a shade group. ROLLER unless the XML says otherwise.
 */
public enum ShadeGroupType {
	ROLLER, VENETIAN, HORIZONTAL_SHEER, MOTOR
}
