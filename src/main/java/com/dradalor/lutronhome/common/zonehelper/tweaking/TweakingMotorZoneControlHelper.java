package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.view.View;

import com.dradalor.lutronhome.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;

/**
 * Motor control in the editors. Motor zones are always locked there, so only the programmed fade
 * and delay are shown; the motor's level holds action codes, not a programmed level.
 */
public class TweakingMotorZoneControlHelper extends MotorZoneControlHelper implements TweakingZoneControlHelper {

	private final TweakingProgramming mProgramming = new TweakingProgramming();

	public TweakingMotorZoneControlHelper() {
	}

	@Override
	public void init(View view) {
		super.init(view);
		mProgramming.init(view);
	}

	@Override
	public void setProgramming(ZonePresetAssignmentHolder holder) {
		mProgramming.setProgramming(holder);
	}

	@Override
	public void setQuery(boolean query) {
		mQuery = query;
	}

	@Override
	public boolean shouldSendProcCommands() {
		return BuilderManager.getInstance().isLiveEditingEnabled();
	}
}
