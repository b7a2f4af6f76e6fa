/*
 * Base for zone control helpers: it keeps the bound zone, the last level and the level label, and
 * replaces the label while the zone is locked. Binding a zone attaches a listener to it. When the
 * lock state changes, the listener shows the locked text or replays the stored level through the
 * subclass's updateZoneLevel. All label changes go through one main-looper handler shared by every
 * instance, so they run on the UI thread in the order posted.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.listener.SimpleSecurityUpdateListener;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.lang.ref.WeakReference;

public abstract class SecurityZoneControlHelper implements ZoneControlHelper {
	
	protected View mView;
	protected int mZoneLevelValue;
	protected Zone mZone;
	protected TextView zoneLevelText;
	
	/**
	 * When false, initializeZoneMonitoring sends no level query.
	 */
	protected boolean mQuery = true;
	
	private boolean mShowZoneLevelText = true;
	/**
	 * Only read when setupSecurityListener builds a listener, so setZoneBuildLocked must come
	 * before configureUIForZone to take effect.
	 */
	private boolean mZoneBuildLocked = false;
	private ZoneSecurityUpdateListener mSecurityListener;
	
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	
	public void setZoneBuildLocked(boolean zoneBuildLocked) {
		mZoneBuildLocked = zoneBuildLocked;
	}

	public void configureUIForZone(Zone zone) {
		mZone = zone;
		// mZone must be set first, because the listener captures helper.mZone when it is built.
		// Each call replaces the listener of the call before.
		setupSecurityListener();
	}
	
	protected void setupSecurityListener() {
		// Removes the old listener from the zone it was built for, held in its own mMyZone,
		// because mZone may already be the new zone.
		if (mSecurityListener != null && mSecurityListener.mMyZone != null) {
			mSecurityListener.mMyZone.removeSecurityUpdateListener(mSecurityListener);
		}
		mSecurityListener = new ZoneSecurityUpdateListener(mView, null, this);
		SimpleSecurityUpdateListener secUpList = mSecurityListener;
		secUpList.setZoneBuildLocked(mZoneBuildLocked);
		if (mZone != null) {
			mZone.addSecurityUpdateListener(secUpList);
		}
	}
	
	protected boolean isLocked() {
		return mZone != null && mZone.isLocked();
	}

	protected void postZoneLevelTextUpdate(int resId) {
		postZoneLevelTextUpdate(GUIGlobalSettings.getContext().getString(resId));
	}
	
	/**
	 * The show flag is read when the runnable runs rather than when it is posted, so a later
	 * setShowZoneLevelText(false) also hides text that is still queued.
	 */
	protected void postZoneLevelTextUpdate(final String levelText) {
		if (zoneLevelText != null) {
			mHandler.post(new Runnable() {
			
				@Override
				public void run() {
					if (mShowZoneLevelText) {
						zoneLevelText.setText(levelText);
				        zoneLevelText.setEnabled(true);
				        zoneLevelText.setVisibility(View.VISIBLE);
					} else {
						zoneLevelText.setVisibility(View.INVISIBLE);
					}
				}
			
			});
		}
	}
	
	/**
	 * Shows the level again, as it stands when the main looper gets to it, so that a level that
	 * arrives meanwhile is not replaced by an older one. -1 means no level has been received yet,
	 * so there is nothing to replay.
	 */
	protected void postZoneLevelUpdate() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mZoneLevelValue != -1) {
					updateZoneLevel(mZoneLevelValue);
				}
			}

		});
	}
	
	public void setShowZoneLevelText(boolean shouldShowText) {
        mShowZoneLevelText = shouldShowText;
        // The empty string only triggers the hide branch: with the flag false, the runnable makes
        // the label invisible and leaves its text alone.
        if (!mShowZoneLevelText) {
        	postZoneLevelTextUpdate("");
        }
	}
	
	protected boolean shouldShowZoneLevelText() {
		return (!isLocked() && mShowZoneLevelText);
	}
	
	protected void initializeZoneMonitoring() {
		if (mZone != null && mQuery) {
			queryZoneLevel();
		}
	}
	
	private static class ZoneSecurityUpdateListener extends SimpleSecurityUpdateListener {
		
		private Zone mMyZone; 
		
		/**
		 * Weak, so being registered on the zone does not keep a discarded helper and its views
		 * alive.
		 */
		final WeakReference<SecurityZoneControlHelper> helperHolder;
		
		public ZoneSecurityUpdateListener(View view, View otherView, SecurityZoneControlHelper helper) {
			super(view, otherView);
			mMyZone = helper.mZone;
			helperHolder = new WeakReference<SecurityZoneControlHelper>(helper);
		}
		
		@Override
		public void setIsLocked(boolean locked) {
			super.setIsLocked(locked);
			SecurityZoneControlHelper helper = helperHolder.get();
			if (helper != null) {
				if (locked) {
					helper.postZoneLevelTextUpdate(R.string.locked);
				} else {
					helper.postZoneLevelUpdate();
				}
			} else {
				// Once the helper is gone, the next lock change removes this listener from its
				// zone.
				mMyZone.removeSecurityUpdateListener(this);
			}
		}
	}
}
