package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.DimmedZoneControlStrategy;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * Control helper for a dimmed zone: a 0-100 slider, on and off buttons, and raise and lower
 * buttons that move while held.
 */
public class DimmedZoneControlHelper extends SecurityZoneControlHelper {

	/**
	 * Read by the strategies: while tweaking, the level is queried right after each command.
	 */
	public boolean isTweaking = false;

	protected TextView zoneLabel, roomLabel;
	private SeekBar mSeekBar;
	private View mOnButton, mOffButton, mRaiseButton, mLowerButton;

	/**
	 * Set when the user works a control, so that a tweaking subclass keeps the levels that follow.
	 */
	protected boolean mEditedByUser = false;

	private DimmedZoneControlStrategy mZoneControlStrat;

	private Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

	public DimmedZoneControlHelper() {
	}

	/**
	 * Any view missing from the layout stays null, and every later use checks for that.
	 */
	@Override
	public void init(View view) {
		// -1 marks that no level has been reported yet, so unlocking replays nothing.
		mZoneLevelValue = -1;
		mView = view;
		mSeekBar = (SeekBar) view.findViewById(R.id.zonecontrol_seekbar);
		mOnButton = view.findViewById(R.id.dimmed_zonecontrol_on_button);
		mOffButton = view.findViewById(R.id.dimmed_zonecontrol_off_button);
		mRaiseButton = view.findViewById(R.id.dimmed_zonecontrol_raise_button);
		mLowerButton = view.findViewById(R.id.dimmed_zonecontrol_lower_button);
		zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
		roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
		zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
	}

	@Override
	public void configureUIForZone(Zone zone) {
		super.configureUIForZone(zone);

		// Fetched before initializeZoneMonitoring, because queryZoneLevel uses it.
		mZoneControlStrat = (DimmedZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.DIMMED_ZONE_CONTROL);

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
					if (mZoneControlStrat != null) {
						mEditedByUser = true;
						mZoneControlStrat.goToLevel(DimmedZoneControlHelper.this, seekBar.getProgress());
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
		}

		if (mOnButton != null) {
			mOnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mZoneControlStrat != null) {
						mEditedByUser = true;
						mZoneControlStrat.turnOn(DimmedZoneControlHelper.this);
					}
				}
			});
		}

		if (mOffButton != null) {
			mOffButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mZoneControlStrat != null) {
						mEditedByUser = true;
						mZoneControlStrat.turnOff(DimmedZoneControlHelper.this);
					}
				}
			});
		}

		// Raise and lower only start the movement, so releasing the button stops it.
		if (mRaiseButton != null) {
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
			mSeekBar.setProgress(level);
		}
		if (shouldShowZoneLevelText()) {
			postZoneLevelTextUpdate(level == 0 ? GUIGlobalSettings.getContext().getString(R.string.off) : level + "%");
		}
	}

	@Override
	public int getIntegrationId() {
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
		// An empty value means there is nothing to report.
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
			if (!pressed) {
				mZoneControlStrat.stop(DimmedZoneControlHelper.this);
			} else {
				mEditedByUser = true;
				if (mRaise) {
					mZoneControlStrat.raise(DimmedZoneControlHelper.this);
				} else {
					mZoneControlStrat.lower(DimmedZoneControlHelper.this);
				}
			}
		}
	}

	/**
	 * Zone updates arrive on the telnet thread; this handler hands them to the strategy on the UI
	 * thread.
	 */
	private static class ZoneUpdateHandler extends DradalorHandler<DimmedZoneControlHelper> {

		public ZoneUpdateHandler(DimmedZoneControlHelper target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			// The strategy is null until configureUIForZone, and null for groups on some systems.
			if (getTarget().mZoneControlStrat != null) {
				getTarget().mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
			}
		}
	}
}
