/*
 * Lets the user pick a preset scene for a shade group from a spinner and shows the group's current
 * scene. After init finds the views, configureUIForZone binds the group, fetches the preset
 * strategy, fills the spinner with the group's scenes and queries the current preset. Updates for
 * the group's id pass through mZoneUpdateHandler to the strategy's handleGroupUpdate.
 * updateZoneLevel moves the spinner and the label to a reported scene. mZoneLevelValue holds the
 * current scene number, and a spinner selection sends goToScene only when it differs from it.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.ShadeGroupPresetControlStrategy;
import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class ShadeGroupPresetControlHelper extends SecurityZoneControlHelper {
	
	protected TextView zoneLabel, roomLabel;
	private Spinner mPresetSelector;

	protected ShadeGroupPresetControlStrategy mZoneControlStrat;
	
	private Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);
	
	protected ShadeGroup mShadeGroup;
	
	public ShadeGroupPresetControlHelper() {
	}
	
	@Override
	public void configureUIForZone(Zone zone) {
		// Cast before super, so a zone that is not a ShadeGroup throws before the base class
		// records it or attaches a listener.
		mShadeGroup = (ShadeGroup)zone;
		
		super.configureUIForZone(zone);
		
		mZoneControlStrat = (ShadeGroupPresetControlStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SHADE_GROUP_PRESET_CONTROL);
		
		if (zoneLabel != null) {
			zoneLabel.setText(zone.getName());
		}
		
		if (roomLabel != null) {
			roomLabel.setText(zone.getParent().getName());
		}
		
		if (mPresetSelector != null) {
			ArrayAdapter<Scene> dataAdapter = new ArrayAdapter<Scene>(
					mView.getContext(),
					android.R.layout.simple_spinner_item, mShadeGroup
							.getScenes());
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mPresetSelector.setAdapter(dataAdapter);
			
	        mPresetSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	
	        	// The first selection event is ignored
	        	boolean skip = true;
	        	
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, 
	                    int pos, long id) {
	            	if (skip) {
	            		skip = false;
	            	} else {
	            		// updateZoneLevel sets mZoneLevelValue before calling setSelection, so a
	            		// selection caused by an incoming update matches and sends nothing back.
	            		// For example, with mZoneLevelValue 3, picking scene 5 sends goToScene 5,
	            		// while picking scene 3 sends nothing.
	            		if (mZoneLevelValue != mShadeGroup.getScenes().get(pos).getSceneNumber()) {
	            			mZoneControlStrat.goToScene(ShadeGroupPresetControlHelper.this, mShadeGroup.getScenes().get(pos).getSceneNumber());
	            		}
	            	}
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
		}
		
		initializeZoneMonitoring();
	}

	@Override
	public Zone getZone() {
		return mShadeGroup;
	}

	@Override
	public void updateZoneLevel(int sceneNumber) {
		// A negative number is stored as 0, so -1 selects and shows scene 0.
		mZoneLevelValue = sceneNumber < 0 ? 0 : sceneNumber;
		
		if (mPresetSelector != null && mShadeGroup != null) {
			// The position is the scene's index in getScenes, the same list the adapter was built
			// from.
			mPresetSelector.setSelection(mShadeGroup.getScenes().indexOf(mShadeGroup.getSceneByNumber(mZoneLevelValue)));
		}
		if (shouldShowZoneLevelText() && mShadeGroup != null) {
			postZoneLevelTextUpdate(mShadeGroup.getSceneByNumber(mZoneLevelValue).toString());
		}
	}
	
	@Override
	protected void initializeZoneMonitoring() {
		// Tests mShadeGroup, which configureUIForZone sets along with mZone.
		if (mShadeGroup != null && mQuery) {
			queryZoneLevel();
		}
	}

	@Override
	public void init(View view) {
		// Starts at -1, so an unlock before any report replays nothing.
		mZoneLevelValue = -1;
		mView = view;
		zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
		roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
		mPresetSelector = (Spinner) view.findViewById(R.id.shadegroup_presetcontrol_scene_selector);
		zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
	}

	@Override
	public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
		// Only this group's id is used, and an empty entry sends no message.
		if (mShadeGroup != null && updatedZones.containsKey(mShadeGroup.getIntegrationId())) {
			String actionAndLevel = updatedZones.get(mShadeGroup.getIntegrationId());
			if (!actionAndLevel.equals("")) {
				Message m = Message.obtain();
				m.obj = actionAndLevel;
				mZoneUpdateHandler.sendMessage(m);
			}
		}
	}

	@Override
	public int getIntegrationId() {
		// Uses mShadeGroup, so configureUIForZone must have run first.
		return mShadeGroup.getIntegrationId();
	}
	
	public void queryZoneLevel() {
		mZoneControlStrat.groupPresetQuery(this);		
	}
	
	@Override
	public boolean shouldSendProcCommands() {
		return true;
	}
	
	private static class ZoneUpdateHandler extends DradalorHandler<ShadeGroupPresetControlHelper> {

		public ZoneUpdateHandler(ShadeGroupPresetControlHelper target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			// Group updates go to handleGroupUpdate, the group counterpart of the zone update
			// path.
			getTarget().mZoneControlStrat.handleGroupUpdate(getTarget(), msg);
		}
	}
}
