/*
 * Binds a shade zone or roller shade group to a shade strategy. The slider and the open and close
 * buttons send one command each, and MoveListener sends raise or lower on press and stop on
 * release. init finds the views; without it the null checks in configureUIForZone leave the
 * controls unwired. configureUIForZone picks the group or zone strategy, fills the labels and
 * attaches the listeners. Reported updates pass from zoneUpdateReceived through ZoneUpdateHandler
 * to the strategy. updateZoneLevel moves the slider and sets the level text from shadeLevelText.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.ShadeZoneControlStrategy;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * Control helper for a shade zone or a roller shade group: a 0-100 slider, open and close buttons,
 * and raise and lower buttons that move while held.
 */
public class ShadeZoneControlHelper extends SecurityZoneControlHelper {

	protected TextView zoneLabel, roomLabel;
	private SeekBar mSeekBar;
	private View mOpenButton, mCloseButton, mRaiseButton, mLowerButton;

	/**
	 * Set when the user works a control, so that a tweaking subclass keeps the levels that follow.
	 */
	protected boolean mEditedByUser = false;

	private ShadeZoneControlStrategy mZoneControlStrat;

	private Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

	public ShadeZoneControlHelper() {
	}

	@Override
	public void init(View view) {
		// Reset to -1 until updateZoneLevel stores a reported level.
		mZoneLevelValue = -1;
		mView = view;
		// Any of these views can be absent from the layout and come back null; each later use
		// checks for that.
		mSeekBar = (SeekBar) view.findViewById(R.id.shade_zonecontrol_seekbar);
		mOpenButton = view.findViewById(R.id.shade_zonecontrol_open_button);
		mCloseButton = view.findViewById(R.id.shade_zonecontrol_close_button);
		mRaiseButton = view.findViewById(R.id.shade_zonecontrol_raise_button);
		mLowerButton = view.findViewById(R.id.shade_zonecontrol_lower_button);
		zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
		roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
		zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
	}

	@Override
	public void configureUIForZone(Zone zone) {
		super.configureUIForZone(zone);

		// Null for groups on HWI and CCT, so every use checks it.
		mZoneControlStrat = (ShadeZoneControlStrategy) StrategyStore.getStrategy(zone instanceof ShadeGroup
				? StrategyStore.DradalorStrategy.SHADE_GROUP_CONTROL : StrategyStore.DradalorStrategy.SHADE_ZONE_CONTROL);

		if (zoneLabel != null) {
			zoneLabel.setText(zone.getName());
		}
		if (roomLabel != null) {
			roomLabel.setText(zone.getParent().getName());
		}

		initializeZoneMonitoring();

		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Sends only when the drag ends, so one drag gives one goToLevel with the
					// final progress rather than one per step.
					if (mZoneControlStrat != null) {
						mEditedByUser = true;
						mZoneControlStrat.goToLevel(ShadeZoneControlHelper.this, seekBar.getProgress());
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				// Left empty, so setProgress from updateZoneLevel never sends a command back to
				// the zone.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
		}

		if (mOpenButton != null) {
			mOpenButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mZoneControlStrat != null) {
						mEditedByUser = true;
						mZoneControlStrat.open(ShadeZoneControlHelper.this);
					}
				}
			});
		}

		if (mCloseButton != null) {
			mCloseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mZoneControlStrat != null) {
						mEditedByUser = true;
						mZoneControlStrat.close(ShadeZoneControlHelper.this);
					}
				}
			});
		}

		if (mRaiseButton != null) {
			// true makes this the raise button, false the lower one.
			mRaiseButton.setOnTouchListener(new MoveListener(true));
		}
		if (mLowerButton != null) {
			mLowerButton.setOnTouchListener(new MoveListener(false));
		}
	}

	@Override
	public void updateZoneLevel(int level) {
		mZoneLevelValue = level;
		if (mSeekBar != null) {
			// SeekBar clamps progress to its range, so an out-of-range level shows at an end while
			// the text uses the raw value.
			mSeekBar.setProgress(level);
		}
		if (shouldShowZoneLevelText()) {
			postZoneLevelTextUpdate(shadeLevelText(level));
		}
	}

	/**
	 * 0 reads as closed and 100 as open; other levels as a percentage.
	 */
	static String shadeLevelText(int level) {
		if (level == 0) {
			// Uses the context from GUIGlobalSettings instead of mView, so this static method can
			// also serve VenetianZoneControlHelper; a level of 37 gives "37%".
			return GUIGlobalSettings.getContext().getString(R.string.closed);
		} else if (level == 100) {
			return GUIGlobalSettings.getContext().getString(R.string.open);
		}
		return level + "%";
	}

	@Override
	public int getIntegrationId() {
		// Throws NullPointerException if mZone has not been set.
		return mZone.getIntegrationId();
	}

	@Override
	public Zone getZone() {
		return mZone;
	}

	@Override
	public boolean shouldSendProcCommands() {
		return true;
	}

	@Override
	public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
		// Updates that arrive while mZone is null, or that are for other zones, are ignored, and
		// an empty action string is dropped.
		if (mZone != null && updatedZones.containsKey(mZone.getIntegrationId())) {
			String actionAndLevel = updatedZones.get(mZone.getIntegrationId());
			if (!actionAndLevel.equals("")) {
				Message m = Message.obtain();
				m.obj = actionAndLevel;
				mZoneUpdateHandler.sendMessage(m);
			}
		}
	}

	@Override
	public void queryZoneLevel() {
		if (mZoneControlStrat != null) {
			mZoneControlStrat.zoneLevelQuery(this);
		}
	}

	/**
	 * Shared by the raise and lower buttons; only the direction differs.
	 */
	private class MoveListener extends HoldListener {

		private final boolean mRaise;

		MoveListener(boolean raise) {
			mRaise = raise;
		}

		@Override
		protected void onHold(boolean pressed) {
			if (mZoneControlStrat == null) {
				return;
			}
			// Release or cancel sends stop for either button and leaves mEditedByUser unchanged.
			if (!pressed) {
				mZoneControlStrat.stop(ShadeZoneControlHelper.this);
			} else {
				mEditedByUser = true;
				if (mRaise) {
					mZoneControlStrat.raise(ShadeZoneControlHelper.this);
				} else {
					mZoneControlStrat.lower(ShadeZoneControlHelper.this);
				}
			}
		}
	}

	private static class ZoneUpdateHandler extends DradalorHandler<ShadeZoneControlHelper> {

		public ZoneUpdateHandler(ShadeZoneControlHelper target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			// Checked on each message because the strategy can be null for groups.
			if (getTarget().mZoneControlStrat != null) {
				getTarget().mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
			}
		}
	}
}
