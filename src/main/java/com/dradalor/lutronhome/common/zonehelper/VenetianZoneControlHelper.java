/*
 * Binds a venetian zone or group to the strategy returned by findStrategy, with lift and tilt
 * controls that each send their own commands. configureUIForZone wires both seek bars through
 * LevelListener, the four open and close buttons through setClick, and the four raise and lower
 * buttons through MoveListener. Every one of these listeners does nothing while the strategy is
 * null. Updates pass from zoneUpdateReceived through ZoneUpdateHandler to the strategy.
 * updateZoneLevel and updateVenetianTilt keep lift and tilt apart, and only the lift is shown as
 * level text. setTiltEnabled lets a subclass lock the tilt controls.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.VenetianZoneControlStrategy;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * Control helper for a venetian zone or group. Lift has a slider, open, close, raise and lower;
 * tilt has its own slider, open, close, raise and lower. The zone level is the lift; the tilt is
 * kept apart.
 */
public class VenetianZoneControlHelper extends SecurityZoneControlHelper {

	protected TextView zoneLabel, roomLabel;
	private SeekBar mLiftSeekBar, mTiltSeekBar;
	private View mOpenButton, mCloseButton, mRaiseButton, mLowerButton;
	private View mTiltOpenButton, mTiltCloseButton, mTiltRaiseButton, mTiltLowerButton;

	protected int mTiltValue = -1;

	/**
	 * Set when the user works a control, so that a tweaking subclass keeps the levels that follow.
	 */
	protected boolean mEditedByUser = false;

	private VenetianZoneControlStrategy mZoneControlStrat;

	private Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

	public VenetianZoneControlHelper() {
	}

	@Override
	public void init(View view) {
		// Reset to -1 until updateZoneLevel stores a reported lift level.
		mZoneLevelValue = -1;
		mView = view;
		// Any of these views can be absent from the layout and come back null; each later use
		// checks for that.
		mLiftSeekBar = (SeekBar) view.findViewById(R.id.venetian_zonecontrol_seekbar);
		mOpenButton = view.findViewById(R.id.venetian_zonecontrol_open_button);
		mCloseButton = view.findViewById(R.id.venetian_zonecontrol_close_button);
		mRaiseButton = view.findViewById(R.id.venetian_zonecontrol_raise_button);
		mLowerButton = view.findViewById(R.id.venetian_zonecontrol_lower_button);
		mTiltSeekBar = (SeekBar) view.findViewById(R.id.venetian_zonecontrol_tilt_level);
		mTiltOpenButton = view.findViewById(R.id.venetian_zonecontrol_tilt_open);
		mTiltCloseButton = view.findViewById(R.id.venetian_zonecontrol_tilt_close);
		mTiltRaiseButton = view.findViewById(R.id.venetian_zonecontrol_tilt_raise);
		mTiltLowerButton = view.findViewById(R.id.venetian_zonecontrol_tilt_lower);
		zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
		roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
		zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
	}

	/**
	 * The horizontal sheer helpers override this to ask for the sheer strategies. The result is null
	 * on HWI, and for groups on CCT.
	 */
	protected VenetianZoneControlStrategy findStrategy(Zone zone) {
		// ShadeGroup instances get the group strategy, and any other zone gets the zone strategy.
		return (VenetianZoneControlStrategy) StrategyStore.getStrategy(zone instanceof ShadeGroup
				? StrategyStore.DradalorStrategy.VENETIAN_GROUP_CONTROL : StrategyStore.DradalorStrategy.VENETIAN_ZONE_CONTROL);
	}

	@Override
	public void configureUIForZone(Zone zone) {
		super.configureUIForZone(zone);

		// Called after super.configureUIForZone, so a subclass override of findStrategy decides
		// the strategy. A null result disables every listener.
		mZoneControlStrat = findStrategy(zone);

		if (zoneLabel != null) {
			zoneLabel.setText(zone.getName());
		}
		if (roomLabel != null) {
			roomLabel.setText(zone.getParent().getName());
		}

		initializeZoneMonitoring();

		if (mLiftSeekBar != null) {
			// false makes the listener send lift levels, true tilt levels.
			mLiftSeekBar.setOnSeekBarChangeListener(new LevelListener(false));
		}
		if (mTiltSeekBar != null) {
			mTiltSeekBar.setOnSeekBarChangeListener(new LevelListener(true));
		}
		// These command numbers must match the switch inside setClick.
		setClick(mOpenButton, 0);
		setClick(mCloseButton, 1);
		setClick(mTiltOpenButton, 2);
		setClick(mTiltCloseButton, 3);
		if (mRaiseButton != null) {
			// The first flag picks tilt over lift, and the second picks raise over lower.
			mRaiseButton.setOnTouchListener(new MoveListener(false, true));
		}
		if (mLowerButton != null) {
			mLowerButton.setOnTouchListener(new MoveListener(false, false));
		}
		if (mTiltRaiseButton != null) {
			mTiltRaiseButton.setOnTouchListener(new MoveListener(true, true));
		}
		if (mTiltLowerButton != null) {
			mTiltLowerButton.setOnTouchListener(new MoveListener(true, false));
		}
	}

	/**
	 * Command 0 opens, 1 closes, 2 opens the tilt and 3 closes it.
	 */
	private void setClick(View button, final int command) {
		if (button == null) {
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mZoneControlStrat == null) {
					return;
				}
				mEditedByUser = true;
				VenetianZoneControlHelper helper = VenetianZoneControlHelper.this;
				// Any value other than 0, 1 or 2 falls to default and closes the tilt.
				switch (command) {
				case 0:
					mZoneControlStrat.open(helper);
					break;
				case 1:
					mZoneControlStrat.close(helper);
					break;
				case 2:
					mZoneControlStrat.openTilt(helper);
					break;
				default:
					mZoneControlStrat.closeTilt(helper);
					break;
				}
			}
		});
	}

	/**
	 * Enables or disables the tilt controls, for a horizontal sheer whose vanes can only turn at
	 * the zero-cross point.
	 */
	protected void setTiltEnabled(boolean enabled) {
		// Built on each call, so the views found by the latest init are used; absent ones are
		// skipped.
		View[] tiltViews = { mTiltSeekBar, mTiltOpenButton, mTiltCloseButton, mTiltRaiseButton, mTiltLowerButton };
		for (View v : tiltViews) {
			if (v != null) {
				v.setEnabled(enabled);
			}
		}
	}

	/**
	 * Sets the lift level, 0-100.
	 */
	@Override
	public void updateZoneLevel(int level) {
		mZoneLevelValue = level;
		if (mLiftSeekBar != null) {
			// SeekBar clamps progress to its range, so an out-of-range level shows at an end while
			// mZoneLevelValue keeps the raw value.
			mLiftSeekBar.setProgress(level);
		}
		if (shouldShowZoneLevelText()) {
			// The lift uses the shade wording, so a fully open lift reads as open rather than as a
			// percentage.
			postZoneLevelTextUpdate(ShadeZoneControlHelper.shadeLevelText(level));
		}
	}

	/**
	 * Sets the tilt, 0-100 with 50 fully open. The lift level is not touched.
	 */
	public void updateVenetianTilt(int tilt) {
		mTiltValue = tilt;
		if (mTiltSeekBar != null) {
			// Only the tilt slider shows this value; no level text is posted for tilt.
			mTiltSeekBar.setProgress(tilt);
		}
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

	/**
	 * The strategy queries lift and tilt, so two replies follow.
	 */
	@Override
	public void queryZoneLevel() {
		if (mZoneControlStrat != null) {
			mZoneControlStrat.zoneLevelQuery(this);
		}
	}

	/**
	 * One class serves both sliders; mTilt picks goToLevelTilt or goToLevel.
	 */
	private class LevelListener implements SeekBar.OnSeekBarChangeListener {

		private final boolean mTilt;

		LevelListener(boolean tilt) {
			mTilt = tilt;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Only the end of a drag sends a command, so setProgress from the update methods never
			// loops back to the zone.
			if (mZoneControlStrat == null) {
				return;
			}
			mEditedByUser = true;
			if (mTilt) {
				mZoneControlStrat.goToLevelTilt(VenetianZoneControlHelper.this, seekBar.getProgress());
			} else {
				mZoneControlStrat.goToLevel(VenetianZoneControlHelper.this, seekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * Left empty so that programmatic progress changes send nothing.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	}

	private class MoveListener extends HoldListener {

		private final boolean mTilt, mRaise;

		MoveListener(boolean tilt, boolean raise) {
			mTilt = tilt;
			mRaise = raise;
		}

		@Override
		protected void onHold(boolean pressed) {
			if (mZoneControlStrat == null) {
				return;
			}
			VenetianZoneControlHelper helper = VenetianZoneControlHelper.this;
			// Release or cancel stops only the axis this button moves, lift or tilt, and returns
			// before mEditedByUser is set.
			if (!pressed) {
				if (mTilt) {
					mZoneControlStrat.stopTilt(helper);
				} else {
					mZoneControlStrat.stop(helper);
				}
				return;
			}
			mEditedByUser = true;
			// Tilt buttons call the tilt commands; lift buttons call raise or lower.
			if (mTilt) {
				if (mRaise) {
					mZoneControlStrat.raiseTilt(helper);
				} else {
					mZoneControlStrat.lowerTilt(helper);
				}
			} else if (mRaise) {
				mZoneControlStrat.raise(helper);
			} else {
				mZoneControlStrat.lower(helper);
			}
		}
	}

	private static class ZoneUpdateHandler extends DradalorHandler<VenetianZoneControlHelper> {

		public ZoneUpdateHandler(VenetianZoneControlHelper target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			// Checked on each message because findStrategy can return null.
			if (getTarget().mZoneControlStrat != null) {
				getTarget().mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
			}
		}
	}
}
