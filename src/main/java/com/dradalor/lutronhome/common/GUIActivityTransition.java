package com.dradalor.lutronhome.common;

import android.app.Activity;

import com.dradalor.lutronhomeplus.R;

/**
 * Screen change animations; call right after startActivity or finish.
 */
public class GUIActivityTransition {

	/** Going back: the new screen slides in from the left. */
	public static void overridePendingTransitionLeft(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** Going forward: the new screen slides in from the right. */
	public static void overridePendingTransitionRight(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/** Closing a screen that came up from the bottom: it slides back down. */
	public static void overridePendingTransitionBottom(Activity activity) {
		activity.overridePendingTransition(R.anim.no_slide, R.anim.slide_top_to_bottom);
	}
}
