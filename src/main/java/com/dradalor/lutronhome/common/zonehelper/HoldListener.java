package com.dradalor.lutronhome.common.zonehelper;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for raise and lower buttons: a press starts the movement and the release (or a
 * cancelled touch) stops it.
 */
abstract class HoldListener implements View.OnTouchListener {

	protected abstract void onHold(boolean pressed);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			onHold(true);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			onHold(false);
		}
		// Not consumed, so the button still shows its pressed state.
		return false;
	}
}
