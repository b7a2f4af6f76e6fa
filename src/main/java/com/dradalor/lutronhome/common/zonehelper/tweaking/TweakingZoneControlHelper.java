package com.dradalor.lutronhome.common.zonehelper.tweaking;

import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;

/**
 * A zone control helper that edits a programmed level: it shows the holder's assignment and
 * writes the user's changes back to it.
 */
public interface TweakingZoneControlHelper {

	/**
	 * Shows the programmed values of the holder's assignment. Called after configureUIForZone.
	 */
	void setProgramming(ZonePresetAssignmentHolder holder);

	/**
	 * False stops configureUIForZone from asking the processor for the live level, so the
	 * programmed one stays shown. Must be called before configureUIForZone.
	 */
	void setQuery(boolean query);
}
