package com.dradalor.lutronhome.listener;

import java.util.Hashtable;

/**
 * Receives zone replies. Every receiver gets every reply and picks out its own integration id.
 */
public interface ZoneUpdateReceiver {
	int integrationID();

	/**
	 * Called from the reader thread with integration id mapped to "action,value", e.g. "1,45.00".
	 */
	void zoneUpdateReceived(Hashtable<Integer, String> updatedZones);

	/**
	 * Asks the processor for the zone's current state.
	 */
	void queryZoneLevel();
}
