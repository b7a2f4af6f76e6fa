package com.dradalor.lutronhome.common.zonehelper;

import android.view.View;

import com.dradalor.lutronhome.model.Zone;

import java.util.Hashtable;

/**
 * A helper that binds a zone control layout to one zone: it sends the user's commands through a
 * strategy and shows the levels the processor reports.
 */
public interface ZoneControlHelper {

	/**
	 * Binds the helper to the inflated layout. Must run before configureUIForZone.
	 */
	void init(View view);

	void configureUIForZone(Zone zone);

	int getIntegrationId();

	/**
	 * Values have the form "action,level", keyed by integration id.
	 */
	void zoneUpdateReceived(Hashtable<Integer, String> updatedZones);

	void queryZoneLevel();

	void updateZoneLevel(int level);

	Zone getZone();

	/**
	 * False makes the strategies change the level locally instead of sending commands.
	 */
	boolean shouldSendProcCommands();
}
