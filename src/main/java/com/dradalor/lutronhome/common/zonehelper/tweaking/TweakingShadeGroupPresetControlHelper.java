package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dradalor.lutronhome.common.zonehelper.ShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhomeplus.R;

/**
 * Shade group control that edits the programmed scene of a shade group.
 */
public class TweakingShadeGroupPresetControlHelper extends ShadeGroupPresetControlHelper implements TweakingZoneControlHelper {

	private final TweakingProgramming mProgramming = new TweakingProgramming();
	private Spinner mPresetSelector;
	private boolean mEditedByUser = false;

	public TweakingShadeGroupPresetControlHelper() {
	}

	@Override
	public void init(View view) {
		super.init(view);
		mPresetSelector = (Spinner) view.findViewById(R.id.shadegroup_presetcontrol_scene_selector);
		mProgramming.init(view);
	}

	/**
	 * Replaces the spinner listener set by the base class with one that also marks the user's
	 * choice, so the scenes that follow are kept.
	 */
	@Override
	public void configureUIForZone(Zone zone) {
		super.configureUIForZone(zone);
		if (mPresetSelector != null) {
			mPresetSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				// The spinner reports its initial selection, which must not send a scene.
				boolean skip = true;

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					int sceneNumber = mShadeGroup.getScenes().get(pos).getSceneNumber();
					if (skip) {
						skip = false;
					} else if (sceneNumber != mZoneLevelValue && mZoneControlStrat != null) {
						mEditedByUser = true;
						mZoneControlStrat.goToScene(TweakingShadeGroupPresetControlHelper.this, sceneNumber);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	@Override
	public void setProgramming(ZonePresetAssignmentHolder holder) {
		updateZoneLevel(mProgramming.setProgramming(holder).getNumber());
	}

	@Override
	public void setQuery(boolean query) {
		mQuery = query;
	}

	@Override
	public boolean shouldSendProcCommands() {
		return BuilderManager.getInstance().isLiveEditingEnabled();
	}

	@Override
	public void updateZoneLevel(int sceneNumber) {
		super.updateZoneLevel(sceneNumber);
		if (mEditedByUser) {
			mProgramming.saveScene(mZoneLevelValue);
		}
	}
}
