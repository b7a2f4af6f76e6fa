/*
 * Scene-level editor for a dimmed zone. It inflates its layout, binds a
 * TweakingDimmedZoneControlHelper to itself, configures the helper for the holder's Zone and
 * preset, then registers with the TelnetManager singleton so that zone updates reach the helper.
 * The other methods only forward to the helper.
 */
package com.dradalor.lutronhome.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingDimmedZoneControlHelper;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class DimmableLevelEditingView extends LinearLayout implements
		ZoneUpdateReceiver {

	private TweakingDimmedZoneControlHelper mHelper;
	
	public DimmableLevelEditingView(Context c, ZonePresetAssignmentHolder holder, DeviceFamily deviceFamily) {
		super(c);
		initUI(c, holder);
	}

	private void initUI(Context c, ZonePresetAssignmentHolder holder){
		LayoutInflater.from(c).inflate(R.layout.layout_dimmable_level_editor,this);
		mHelper = new TweakingDimmedZoneControlHelper();
		mHelper.init(this);
		
		// The scene's stored level is shown, so the zone's current level is not asked for.
		mHelper.setQuery(false);
		//Here type cast DradalorDO to the Zone Object		
		mHelper.configureUIForZone((Zone) holder.getDradalorDO());
		mHelper.setProgramming(holder);
		// Registration comes last, so updates only arrive once the helper has been configured.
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
