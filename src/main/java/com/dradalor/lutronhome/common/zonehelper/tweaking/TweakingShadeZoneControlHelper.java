package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;

/**
 * Shade control that edits the programmed level of a shade zone.
 */
public class TweakingShadeZoneControlHelper extends ShadeZoneControlHelper implements TweakingZoneControlHelper {

	private final TweakingProgramming mProgramming = new TweakingProgramming();

	public TweakingShadeZoneControlHelper() {
	}

	@Override
	public void init(View view) {
		super.init(view);
		mProgramming.init(view);
	}

	@Override
	public void setProgramming(ZonePresetAssignmentHolder holder) {
		updateZoneLevel(Math.round(mProgramming.setProgramming(holder).getLevel()));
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
	 * Once the user has worked a control, each level shown is kept as the programmed level.
	 */
	@Override
	public void updateZoneLevel(int level) {
		super.updateZoneLevel(level);
		if (mEditedByUser) {
			mProgramming.saveLevel(level);
		}
	}
}
