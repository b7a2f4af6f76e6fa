/*
 * Binds a fan zone's speed controls to a strategy taken from StrategyStore and keeps them in step
 * with the levels the zone reports. init finds the views in the given layout, and it must run
 * before configureUIForZone, which reads mView's context to fill the spinner, sets the labels and
 * wires the buttons. All of these controls send through setSpeed to the strategy. Updates arrive
 * in zoneUpdateReceived and are queued to ZoneUpdateHandler, which passes them to the strategy's
 * handleZoneUpdate. updateZoneLevel maps a level to the nearest speed, lights that button, selects
 * it in the spinner and sets the level text.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant.FanLevels;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.FanZoneControlStrategy;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

/**
 * Control helper for a fan zone. The grid item has one button per speed and the list row a speed
 * spinner; both show the speed nearest to the reported level.
 */
public class FanZoneControlHelper extends SecurityZoneControlHelper {

	/**
	 * Read by the strategies: while tweaking, the level is queried right after each command.
	 */
	public boolean isTweaking = false;

	/**
	 * Speeds from slowest to fastest; button ids, texts and spinner positions follow this order.
	 */
	private static final FanLevels[] SPEEDS = { FanLevels.OFF, FanLevels.LOW, FanLevels.MEDIUM,
			FanLevels.MEDIUM_HIGH, FanLevels.HIGH };
	/**
	 * Indexed in parallel with SPEEDS, so this array and TEXT_IDS must be as long as SPEEDS and in
	 * the same order, or init and updateZoneLevel index past the end.
	 */
	private static final int[] BUTTON_IDS = { R.id.fan_off, R.id.fan_low, R.id.fan_medium,
			R.id.fan_mediumhigh, R.id.fan_high };
	private static final int[] TEXT_IDS = { R.string.off, R.string.fanslow, R.string.fansmedium,
			R.string.fansmediumhigh, R.string.fanshigh };

	protected TextView zoneLabel, roomLabel;
	private View[] mSpeedButtons = new View[SPEEDS.length];
	private Spinner mSpeedSelector;
	/**
	 * Index into SPEEDS of the speed last shown; -1 until the first update, so it never matches a
	 * spinner position before then.
	 */
	private int mSpeedIndex = -1;

	/**
	 * Set when the user works a control, so that a tweaking subclass keeps the levels that follow.
	 */
	protected boolean mEditedByUser = false;

	private FanZoneControlStrategy mZoneControlStrat;

	/**
	 * Turns each matching entry from zoneUpdateReceived into a queued message for the strategy.
	 */
	private Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

	public FanZoneControlHelper() {
	}

	@Override
	public void init(View view) {
		// Reset to -1 until updateZoneLevel stores a reported level.
		mZoneLevelValue = -1;
		mView = view;
		for (int i = 0; i < SPEEDS.length; i++) {
			// findViewById gives null for a button this layout lacks, so every later use checks
			// it.
			mSpeedButtons[i] = view.findViewById(BUTTON_IDS[i]);
		}
		mSpeedSelector = (Spinner) view.findViewById(R.id.fan_zonecontrol_selector);
		zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
		roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
		zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
	}

	@Override
	public void configureUIForZone(Zone zone) {
		super.configureUIForZone(zone);

		// When the store has no strategy, setSpeed, queryZoneLevel and the update handler all do
		// nothing.
		mZoneControlStrat = (FanZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.FAN_ZONE_CONTROL);

		if (zoneLabel != null) {
			zoneLabel.setText(zone.getName());
		}
		if (roomLabel != null) {
			roomLabel.setText(zone.getParent().getName());
		}

		if (mSpeedSelector != null) {
			// Entries follow TEXT_IDS in SPEEDS order, so a spinner position is also a SPEEDS
			// index that setSpeed can use directly.
			String[] names = new String[SPEEDS.length];
			for (int i = 0; i < SPEEDS.length; i++) {
				names[i] = mView.getContext().getString(TEXT_IDS[i]);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mView.getContext(),
					android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpeedSelector.setAdapter(adapter);
			mSpeedSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				// The spinner reports its initial selection, which must not send a command.
				boolean skip = true;

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					if (skip) {
						skip = false;
					} else if (pos != mSpeedIndex) {
						// A selection made by updateZoneLevel matches mSpeedIndex and is not sent back.
						setSpeed(pos);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		initializeZoneMonitoring();

		for (int i = 0; i < SPEEDS.length; i++) {
			if (mSpeedButtons[i] != null) {
				// Copied to a final local so each click listener keeps its own speed index.
				final int speed = i;
				mSpeedButtons[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setSpeed(speed);
					}
				});
			}
		}
	}

	/**
	 * index must be a SPEEDS position from 0 to 4, as given by a button or the spinner.
	 */
	private void setSpeed(int index) {
		if (mZoneControlStrat == null) {
			return;
		}
		mEditedByUser = true;
		// OFF has no case of its own and falls to default, which turns the fan off.
		switch (SPEEDS[index]) {
		case HIGH:
			mZoneControlStrat.turnOnHigh(this);
			break;
		case MEDIUM_HIGH:
			mZoneControlStrat.turnOnMediumHigh(this);
			break;
		case MEDIUM:
			mZoneControlStrat.turnOnMedium(this);
			break;
		case LOW:
			mZoneControlStrat.turnOnLow(this);
			break;
		default:
			mZoneControlStrat.turnOff(this);
			break;
		}
	}

	/**
	 * A reported level may lie between speeds, for example 74, so the nearest speed is shown.
	 */
	@Override
	public void updateZoneLevel(int level) {
		mZoneLevelValue = level;
		// Linear search for the speed whose level is closest; on a tie the slower speed stays,
		// because only a strictly smaller distance replaces it.
		int nearest = 0;
		for (int i = 1; i < SPEEDS.length; i++) {
			if (Math.abs(SPEEDS[i].getLevel() - level) < Math.abs(SPEEDS[nearest].getLevel() - level)) {
				nearest = i;
			}
		}
		// Stored before setSelection below, so if the spinner reports this selection, the listener
		// sees the same position and sends no command back.
		mSpeedIndex = nearest;
		for (int i = 0; i < SPEEDS.length; i++) {
			if (mSpeedButtons[i] != null) {
				mSpeedButtons[i].setBackgroundResource(i == nearest ? R.drawable.fan_button_led_on_selector
						: R.drawable.fan_button_led_off_selector);
			}
		}
		if (mSpeedSelector != null) {
			mSpeedSelector.setSelection(nearest);
		}
		if (shouldShowZoneLevelText()) {
			postZoneLevelTextUpdate(TEXT_IDS[nearest]);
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
		// Updates that arrive while mZone is null, or that are for other zones, are ignored. An
		// empty action string is dropped as well.
		if (mZone != null && updatedZones.containsKey(mZone.getIntegrationId())) {
			String actionAndLevel = updatedZones.get(mZone.getIntegrationId());
			if (!actionAndLevel.equals("")) {
				// Message.obtain takes a pooled message; the raw action and level text travel in
				// obj.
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

	private static class ZoneUpdateHandler extends DradalorHandler<FanZoneControlHelper> {

		public ZoneUpdateHandler(FanZoneControlHelper target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			// Checked on each message because configureUIForZone can leave the strategy null.
			if (getTarget().mZoneControlStrat != null) {
				getTarget().mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
			}
		}
	}
}
