package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;

/**
 * Venetian control that edits the programmed lift and tilt of a zone.
 */
public class TweakingVenetianZoneControlHelper extends VenetianZoneControlHelper implements TweakingZoneControlHelper {

	private final TweakingProgramming mProgramming = new TweakingProgramming();

	public TweakingVenetianZoneControlHelper() {
	}

	@Override
	public void init(View view) {
		super.init(view);
		mProgramming.init(view);
	}

	@Override
	public void setProgramming(ZonePresetAssignmentHolder holder) {
		PresetAssignment pa = mProgramming.setProgramming(holder);
		updateZoneLevel(Math.round(pa.getLevel()));
		updateVenetianTilt(pa.getTilt());
	}

	@Override
	public void setQuery(boolean query) {
		mQuery = query;
	}

	/**
	 * Commands go to the processor only with live editing on; otherwise levels change locally.
	 */
	@Override
	public boolean shouldSendProcCommands() {
		return BuilderManager.getInstance().isLiveEditingEnabled();
	}

	/**
	 * Once the user has worked a control, lift and tilt are kept together whenever either changes.
	 */
	@Override
	public void updateZoneLevel(int level) {
		super.updateZoneLevel(level);
		if (mEditedByUser) {
			mProgramming.saveLiftAndTilt(mZoneLevelValue, mTiltValue);
		}
	}

	@Override
	public void updateVenetianTilt(int tilt) {
		super.updateVenetianTilt(tilt);
		if (mEditedByUser) {
			mProgramming.saveLiftAndTilt(mZoneLevelValue, mTiltValue);
		}
	}
}
