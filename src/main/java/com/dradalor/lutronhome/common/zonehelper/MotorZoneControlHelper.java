/*
 * Drives a motor zone's raise, stop and lower buttons and shows what the motor is doing. init must
 * run first to find the views. configureUIForZone then binds a zone: the base class records it and
 * attaches a lock listener, the motor strategy is fetched, the labels are filled, a level query is
 * sent and each button click is routed to the strategy. Updates for the zone arrive through
 * zoneUpdateReceived and pass through mZoneUpdateHandler to the strategy. They come back as
 * updateZoneLevel with an action code that picks the status text and which button glows.
 */
package com.dradalor.lutronhome.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.strategy.MotorZoneControlStrategy;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;

public class MotorZoneControlHelper extends SecurityZoneControlHelper {
	
	protected TextView zoneLabel, roomLabel;
	private Button motorRaiseButton, motorStopButton, motorLowerButton;
	
	private MotorZoneControlStrategy mZoneControlStrat;
	
	private Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);
	
	public MotorZoneControlHelper() {		
	}
	
	/**
	 * A view id missing from the layout leaves its field null, and every later use checks for
	 * null, so that part of the UI is simply skipped.
	 */
	public void init(View view) {
		this.mView = view;
		
		motorRaiseButton = (Button) view.findViewById(R.id.zonecontrol_motor_raise_button);
		motorStopButton = (Button) view.findViewById(R.id.zonecontrol_motor_stop_button);
		motorLowerButton = (Button) view.findViewById(R.id.zonecontrol_motor_lower_button);
		zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
		roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
		zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);
	}

	@Override
	public int getIntegrationId() {
		return mZone.getIntegrationId();
	}
	
	@Override
	public void configureUIForZone(Zone zone) {

		super.configureUIForZone(zone);
		
		// Fetched before initializeZoneMonitoring below, because queryZoneLevel calls into this
		// strategy.
		mZoneControlStrat = (MotorZoneControlStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.MOTOR_ZONE_CONTROL);
		
		if (zoneLabel != null) {
			zoneLabel.setText(zone.getName());
		}
		
		if (roomLabel != null) {
			roomLabel.setText(zone.getParent().getName());
		}
		
		initializeZoneMonitoring();
		
		if (motorRaiseButton != null) {
			
			motorRaiseButton.setTag(zone);
			
			motorRaiseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The strategy receives the helper itself rather than the clicked view.
					mZoneControlStrat.raise(MotorZoneControlHelper.this);
				}
			});	
		}
		
		if (motorLowerButton != null) {
			
			motorLowerButton.setTag(zone);
			
			motorLowerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mZoneControlStrat.lower(MotorZoneControlHelper.this);
				}
			});	
		}
		
		if (motorStopButton != null) {
			
			motorStopButton.setTag(zone);
			
			motorStopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mZoneControlStrat.stop(MotorZoneControlHelper.this);
				}
			});	
		}
		
	}
	
	/**
	 * The button for the action glows and the other two go back to the normal selector: 2 lights
	 * raise, 3 lights lower and 4 lights stop. Any other value leaves the backgrounds as they are.
	 */
	protected void handleLEDsForMotor(int action) {
		switch (action) {
		case 2:
			if (motorRaiseButton != null)
				motorRaiseButton.setBackgroundResource(R.drawable.motor_glow);
			if (motorStopButton != null)
				motorStopButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);
			if (motorLowerButton != null)
				motorLowerButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);			
			break;
		case 3:
			if (motorRaiseButton != null)
				motorRaiseButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);
			if (motorStopButton != null)
				motorStopButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);
			if (motorLowerButton != null)
				motorLowerButton.setBackgroundResource(R.drawable.motor_glow);
			break;
		case 4:
			if (motorRaiseButton != null)
				motorRaiseButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);
			if (motorStopButton != null)
				motorStopButton.setBackgroundResource(R.drawable.motor_glow);
			if (motorLowerButton != null)
				motorLowerButton.setBackgroundResource(R.drawable.zonecontrol_motor_button_selector);			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void updateZoneLevel(int level) {
		// Kept so the base class can replay it through postZoneLevelUpdate when the zone is
		// unlocked.
		mZoneLevelValue = level;
		updateZoneLevelText(level);
		
		handleLEDsForMotor(level);
	}
	
	/**
	 * Uses the same action codes as handleLEDsForMotor. While the zone is locked or the text is
	 * hidden, nothing is posted, so the locked label stays.
	 */
	protected void updateZoneLevelText(int action) {
		if (shouldShowZoneLevelText()) {
			switch (action) {
			case 2:
				postZoneLevelTextUpdate(R.string.raise);
				break;
			case 3:
				postZoneLevelTextUpdate(R.string.lower);
				break;
			case 4:	
				postZoneLevelTextUpdate(R.string.stop);
				break;
			default:
				break;
			}			
		}
	}

	@Override
	public Zone getZone() {
		return mZone;
	}

	@Override
	public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
		
		// The table may hold many zones, and only this zone's integration id is used. An empty
		// entry sends no message, and the string is handed to the strategy unparsed.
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
		// Relies on mZoneControlStrat, which is only set in configureUIForZone.
		mZoneControlStrat.zoneLevelQuery(this);		
	}
	
	@Override
	public boolean shouldSendProcCommands() {
		return true;
	}
	
	private static class ZoneUpdateHandler extends DradalorHandler<MotorZoneControlHelper> {

		public ZoneUpdateHandler(MotorZoneControlHelper target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			getTarget().mZoneControlStrat.handleZoneUpdate(getTarget(), msg);
		}
				
	}
}
