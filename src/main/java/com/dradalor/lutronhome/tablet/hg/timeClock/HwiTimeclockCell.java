/*
 * A two-button row that turns the controller's timeclock on or off over telnet and mirrors the
 * mode the controller reports. The constructor inflates and sizes the buttons, paints the initial
 * state, wires the clicks, registers with TelnetManager and then queries the current state. Mode
 * reports arrive on a background thread and are posted through ModeHandler so that
 * setCurrentStatus runs on the UI thread. Whoever drops the cell must call removeListener to undo
 * the registration.
 */
package com.dradalor.lutronhome.tablet.hg.timeClock;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhomeplus.R;

public class HwiTimeclockCell extends android.widget.LinearLayout implements
		TimeclockUpdateReceiver {
	/**
	 * Raw telnet commands passed unchanged to TelnetManager.sendCommands.
	 */
	private static final String ENABLE_TIMECLOCK_TELNET_COMMAND = "TCE";
	private static final String DISABLE_TIMECLOCK_TELNET_COMMAND = "TCD";
	private static final String QUERY_TIMECLOCK_STATE = "TCS";
	private Button mOnButton;
	private Button mOffButton;
	/**
	 * Starts false, so a new cell always paints "disabled" until a mode report says otherwise.
	 */
	private boolean mTimeClockEnabled = false;
	private Handler mTimeClockModeHandler = new ModeHandler(this);

	/**
	 * Static nested handler, so it holds no implicit outer reference; the cell is reached only
	 * through getTarget.
	 */
	private static class ModeHandler extends DradalorHandler<HwiTimeclockCell> {

		public ModeHandler(final HwiTimeclockCell target) {
			super(target);
		}

		@Override
		public void handleMsg(final Message msg) {
			// msg.obj carries the mode string that timeclockModeReceived posted.
			getTarget().setCurrentStatus((String) msg.obj);
		}
	}

	public HwiTimeclockCell(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_hwi_timeclock_cell, this);
		mOnButton = (Button) findViewById(R.id.on_button);
		mOffButton = (Button) findViewById(R.id.off_button);
		buttonHack(mOnButton);
		buttonHack(mOffButton);

		if (isTimeclockEnabled()) {
			setCurrentStatus("enabled");
		} else {
			setCurrentStatus("disabled");
		}

		mOnButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enableTimeclock();	
				// The buttons repaint at once without waiting for a reply; a later mode report
				// overwrites this state.
				setCurrentStatus("enabled");
			}
		});
		
		mOffButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				disableTimeclockMonitoring();	
				setCurrentStatus("disabled");
			}
		});

		// Registering before the query ensures the reply to it reaches this cell.
		TelnetManager.getInstance().addTimeClockUpdateReceiver(this);
		queryTimeClockState();
	}

	private void enableTimeclock() {
		TelnetManager.getInstance().sendCommands(ENABLE_TIMECLOCK_TELNET_COMMAND);
	}

	private void disableTimeclockMonitoring() {
		TelnetManager.getInstance().sendCommands(DISABLE_TIMECLOCK_TELNET_COMMAND);
	}

	protected void queryTimeClockState() {
		TelnetManager.getInstance().sendCommands(QUERY_TIMECLOCK_STATE);
	}

	private boolean isTimeclockEnabled() {
		return mTimeClockEnabled;
	}

	private void buttonHack(final Button button) {
		// asymmetric size
		button.getLayoutParams().height = GUIHelper.getPixelsForDips(50);
		button.getLayoutParams().width = GUIHelper.getPixelsForDips(81);
	}

	@Override
	public void timeclockEventEnabledUpdateReceived(final int eventNumber, final int enable) {
	}

	@Override
	public Integer getIntegrationId() {
		return 0;
	}

	@Override
	public void timeclockModeReceived(final String mode) {
		/*
		 * This method is called from background thread, have to create a msg
		 * and sent to UI thread to handle
		 */
		Message m = Message.obtain();
		m.obj = mode;
		mTimeClockModeHandler.sendMessage(m);

	}

	private void setCurrentStatus(final String status) {
		// Only "enabled" and "disabled" change anything; any other string leaves the flag and
		// colours untouched. The selected side gets the "on" selector and purple text, the other
		// side the plain selector and black text.
		if (status.equals("enabled")) {
			mTimeClockEnabled = true;
			mOnButton.setBackgroundResource(R.drawable.timeclock_status_button_on_selector);
			mOffButton.setBackgroundResource(R.drawable.timeclock_status_button_selector);
			mOnButton.setTextColor(DradalorConstant.PURPLE_SELECTED_COLOR);
			mOffButton.setTextColor(Color.BLACK);
		} else if (status.equals("disabled")) {
			mTimeClockEnabled = false;
			mOffButton.setBackgroundResource(R.drawable.timeclock_status_button_on_selector);
			mOnButton.setBackgroundResource(R.drawable.timeclock_status_button_selector);
			mOffButton.setTextColor(DradalorConstant.PURPLE_SELECTED_COLOR);
			mOnButton.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Must be called when the cell is discarded, since the constructor registered it with the
	 * TelnetManager singleton.
	 */
	public void removeListener() {
		TelnetManager.getInstance().removeTimeClockUpdateReceiver(this);
	}

}
