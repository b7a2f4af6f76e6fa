package com.dradalor.lutronhome.listener;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronhome.model.DradalorSecurityObject;

/**
 * Shows a lock on screen: the view is dimmed and disabled while its object is locked (or the zone
 * may not be built), and the other view, a "locked" label, is shown only while locked.
 */
public class SimpleSecurityUpdateListener implements DradalorSecurityObject.SecurityUpdateListener {
	private static final float LOCKED_ALPHA = 0.5f;
	private static Handler sHandler = new Handler(Looper.getMainLooper());

	private final View mView;
	private final View mOtherView;
	private boolean mZoneBuildLocked = false;
	private boolean mDisabled = false;

	public SimpleSecurityUpdateListener(View view, View otherView) {
		mView = view;
		mOtherView = otherView;
	}

	public void setZoneBuildLocked(boolean zoneBuildLocked) {
		mZoneBuildLocked = zoneBuildLocked;
	}

	/**
	 * May be called from the reader thread, so the views are changed on the main looper. Views
	 * are enabled again only after this listener disabled them, so that a view its screen disabled
	 * for another reason stays disabled.
	 */
	@Override
	public void setIsLocked(final boolean locked) {
		final boolean disabled = locked || mZoneBuildLocked;
		final boolean change = disabled || mDisabled;
		mDisabled = disabled;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mView != null && change) {
					setEnabled(mView, !disabled);
					mView.setAlpha(disabled ? LOCKED_ALPHA : 1f);
				}
				if (mOtherView != null) {
					mOtherView.setVisibility(locked ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	private void setEnabled(View view, boolean enabled) {
		// The label stays enabled so that it can be read.
		if (view == mOtherView) {
			return;
		}
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setEnabled(group.getChildAt(i), enabled);
			}
		}
	}
}
