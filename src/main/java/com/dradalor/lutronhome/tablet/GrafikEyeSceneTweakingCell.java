package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.tweaking.TweakingValueHolder;
import com.dradalor.lutronhome.widget.DeviceLevelEditingView;

/**
 * Level editor cell for a scene controller the button sends to a scene: the scene picker of
 * DeviceLevelEditingView, showing the scene the user already picked when the screen keeps one.
 */
public class GrafikEyeSceneTweakingCell extends LinearLayout {

	public GrafikEyeSceneTweakingCell(Context context, int index, ZonePresetAssignmentHolder holder) {
		super(context);
		DeviceLevelEditingView view = new DeviceLevelEditingView(context);
		view.setValueOnView(holder, ((Device) holder.getDradalorDO()).getDeviceFamily());
		TweakingValueHolder saved = TweakingValueHolder.findSaved(context, holder.getPresetAssignment().getTargetIntegrationId());
		if (saved != null && saved.getSceneNumber() != null) {
			view.setValueToSpinner(saved.getSceneNumber());
		}
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
