package com.dradalor.lutronhome.common.zonehelper;

/**
 * Receives the zero-cross value (action 28) reported for a horizontal sheer.
 */
public interface HorizontalSheerZeroCrossHandler {

	/**
	 * 1 means the vanes are at the zero-cross point, where they can be tilted; any other value
	 * means they cannot.
	 */
	void handleZeroCross(int value);
}
