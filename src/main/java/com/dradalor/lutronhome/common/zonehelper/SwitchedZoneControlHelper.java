package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.SwitchedZoneControlStrategy;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * Control helper for a switched zone (also a switched fan or a misc zone): on and off buttons,
 * with the LED look on the button that matches the reported state.
 */
public class SwitchedZoneControlHelper extends SecurityZoneControlHelper {

	/**
	 * Read by the strategies: while tweaking, the level is queried right after each command.
	 */
	public boolean isTweaking = false;

	protected TextView zoneLabel, roomLabel;
	private View mOnButton, mOffButton;

	private int mLedOnRes = R.drawable.zonecontrol_switch_led_onoff_selector;
	private int mLedOffRes = R.drawable.zonecontrol_switch_onoff_selector;

	/**
	 * Set when the user works a control, so that a tweaking subclass keeps the levels that follow.
	 */
	protected boolean mEditedByUser = false;

	private SwitchedZoneControlStrategy mZoneControlStrat;

	private Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

	public SwitchedZoneControlHelper() {
	}

	/**
	 * Sets the backgrounds for the lit and unlit buttons, for example the fan ones. They are applied
	 * on the next level update.
	 */
	public void setLedButtonRes(int ledOnResId, int ledOffResId) {
		mLedOnRes = ledOnResId;
		mLedOffRes = ledOffResId;
	}

	@Override
	public void init(View view) {
		mZoneLevelValue = -1;
		mView = view;
		mOnButton = view.findViewById(R.id.switch_zonecontrol_on_button);
		mOffButton = view.findViewById(R.id.switch_zonecontrol_off_button);
		zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
		roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
		zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
	}

	@Override
	public void configureUIForZone(Zone zone) {
		super.configureUIForZone(zone);

		mZoneControlStrat = (SwitchedZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SWITCHED_ZONE_CONTROL);

		if (zoneLabel != null) {
			zoneLabel.setText(zone.getName());
		}
		if (roomLabel != null) {
			roomLabel.setText(zone.getParent().getName());
		}

		initializeZoneMonitoring();

		if (mOnButton != null) {
			mOnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mZoneControlStrat != null) {
						mEditedByUser = true;
						mZoneControlStrat.turnOn(SwitchedZoneControlHelper.this);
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
						mZoneControlStrat.turnOff(SwitchedZoneControlHelper.this);
					}
				}
			});
		}
	}

	/**
	 * The lit background goes to the on button when the level is above 0, otherwise to the off
	 * button.
	 */
	@Override
	public void updateZoneLevel(int level) {
		mZoneLevelValue = level;
		boolean on = level > 0;
		if (mOnButton != null) {
			mOnButton.setBackgroundResource(on ? mLedOnRes : mLedOffRes);
		}
		if (mOffButton != null) {
			mOffButton.setBackgroundResource(on ? mLedOffRes : mLedOnRes);
		}
		if (shouldShowZoneLevelText()) {
			postZoneLevelTextUpdate(on ? R.string.on : R.string.off);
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

	private static class ZoneUpdateHandler extends DradalorHandler<SwitchedZoneControlHelper> {

		public ZoneUpdateHandler(SwitchedZoneControlHelper target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			if (getTarget().mZoneControlStrat != null) {
				getTarget().mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
			}
		}
	}
}
