/*
 * Scene-level editor that runs a TweakingSwitchedZoneControlHelper over the fan_nondimmable layout
 * with fan LED button drawables. The helper is bound, given its drawables, told not to query, and
 * configured for the holder's Zone and preset before the view registers for updates. Every public
 * method forwards to that helper.
 */
package com.dradalor.lutronhome.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingSwitchedZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class FanSwitchedLevelEditingView extends LinearLayout implements ZoneUpdateReceiver {

	private TweakingSwitchedZoneControlHelper mHelper;
	
	public FanSwitchedLevelEditingView(Context c, ZonePresetAssignmentHolder holder, DeviceFamily deviceFamily) {
		super(c);
		initUI(c, holder);
	}	
	
	private void initUI(Context c, ZonePresetAssignmentHolder holder) {
		LayoutInflater.from(c).inflate(R.layout.layout_fan_nondimmable_level_editor, this);
		
		mHelper = new TweakingSwitchedZoneControlHelper();
		mHelper.init(this);
		// The first selector is for the LED's on state and the second for off; both are given
		// before the helper is configured for the zone.
		mHelper.setLedButtonRes(R.drawable.fan_small_button_led_on_selector, R.drawable.fan_small_button_led_off_selector);
		// The scene's stored level is shown, so the zone's current level is not asked for.
		mHelper.setQuery(false);
		//Here type cast DradalorDO to the Zone Object
		mHelper.configureUIForZone((Zone) holder.getDradalorDO());
		mHelper.setProgramming(holder);
		// Registered with the TelnetManager singleton last, once the helper holds the zone and
		// preset; zoneUpdateReceived below then passes each update table to the helper.
		TelnetManager.getInstance().addZoneUpdateReceiver(this);
	}
	
	public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
		mHelper.zoneUpdateReceived(updatedZones);
	}

	public int integrationID() {
		return mHelper.getIntegrationId();
	}

	public void queryZoneLevel() {
		mHelper.queryZoneLevel();
	}
}
