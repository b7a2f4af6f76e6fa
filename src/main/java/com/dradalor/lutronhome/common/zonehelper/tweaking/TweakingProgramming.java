package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.tweaking.TweakingValueHolder;
import com.dradalor.lutronhomeplus.R;

/**
 * The programming a tweaking helper shows and edits. While a keypad button is being tweaked, an
 * edit goes to the tweaking strategy as a changed copy of the assignment; otherwise (in the
 * builder) it is written into the holder's assignment itself.
 */
class TweakingProgramming {

	private ZonePresetAssignmentHolder mHolder;
	private TextView mFadeText, mDelayText;
	private View mView;

	void init(View view) {
		mView = view;
		mFadeText = (TextView) view.findViewById(R.id.fade_textview);
		mDelayText = (TextView) view.findViewById(R.id.delay_textview);
	}

	/**
	 * Stores the holder, shows its fade and delay, and returns its assignment for the helper to
	 * show the level; values the user already gave it, kept by the screen, replace its own.
	 */
	PresetAssignment setProgramming(ZonePresetAssignmentHolder holder) {
		mHolder = holder;
		PresetAssignment pa = holder.getPresetAssignment();
		TweakingValueHolder saved = mView == null ? null : TweakingValueHolder.findSaved(mView.getContext(), pa.getTargetIntegrationId());
		if (saved != null) {
			pa = saved.applyTo(pa);
		}
		if (mFadeText != null) {
			mFadeText.setText(TweakingStrategy.text(pa.getFade()));
		}
		if (mDelayText != null) {
			mDelayText.setText(TweakingStrategy.text(pa.getDelay()));
		}
		return pa;
	}

	void saveLevel(int level) {
		PresetAssignment pa = editable();
		if (pa != null) {
			pa.setLevel(level);
			saved(pa);
		}
	}

	void saveLiftAndTilt(int lift, int tilt) {
		PresetAssignment pa = editable();
		if (pa != null) {
			pa.setLevel(lift);
			pa.setTilt(tilt);
			saved(pa);
		}
	}

	void saveScene(int sceneNumber) {
		PresetAssignment pa = editable();
		if (pa != null) {
			pa.setNumber(sceneNumber);
			saved(pa);
		}
	}

	private static TweakingStrategy strategy() {
		return (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
	}

	/**
	 * Null until setProgramming has run, so nothing is saved before the programming is shown.
	 */
	private PresetAssignment editable() {
		if (mHolder == null) {
			return null;
		}
		PresetAssignment pa = mHolder.getPresetAssignment();
		return strategy().getButtonForTweaking() != null ? new PresetAssignment(pa, pa.getParent()) : pa;
	}

	private void saved(PresetAssignment pa) {
		if (pa != mHolder.getPresetAssignment()) {
			strategy().zoneChanged(pa);
		}
	}
}
