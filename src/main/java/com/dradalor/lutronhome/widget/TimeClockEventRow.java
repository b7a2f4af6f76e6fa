package com.dradalor.lutronhome.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhomeplus.R;

/**
 * A row for a timeclock event: its name, when it runs, its modes, and whether the processor has it
 * enabled.
 */
public class TimeClockEventRow extends LinearLayout implements TimeclockUpdateReceiver {
	protected TimeClockEvent mEvent;
	private final TextView mName, mExtras, mModes;
	private final CompoundButton mEnabled;

	public TimeClockEventRow(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_timeclock_event_row, this);
		mName = (TextView) findViewById(R.id.timeclock_area_txt);
		mExtras = (TextView) findViewById(R.id.timeclock_days_time_txt);
		mModes = (TextView) findViewById(R.id.timeclock_modes_txt);
		mEnabled = (CompoundButton) findViewById(R.id.timeclock_event_enable_disable);
	}

	/**
	 * Shows the event. A new event is registered for its enabled state and its state is asked for.
	 */
	public void init(TimeClockEvent e) {
		boolean changed = e != mEvent;
		mEvent = e;
		mName.setText(e.getName());
		mExtras.setText(getExtrasText());
		mModes.setText(e.getModesString());
		mEnabled.setChecked(e.isEnabled());
		if (changed && !e.isNewEvent()) {
			TelnetManager.getInstance().addTimeClockUpdateReceiver(this);
			TelnetManager.getInstance().sendCommands("?TIMECLOCK," + getIntegrationId() + ",6," + e.getEventNumber());
		}
	}

	/**
	 * @return the days of a weekly event or the dates of a holiday event, then its time
	 */
	protected String getExtrasText() {
		String when = "";
		if (mEvent instanceof WeeklyTimeClockEvent) {
			when = GUIHelper.daysListString(((WeeklyTimeClockEvent) mEvent).getDays(), false);
		} else if (mEvent instanceof HolidayTimeClockEvent) {
			when = ((HolidayTimeClockEvent) mEvent).getDatesString();
		}
		return when + ", " + mEvent.getTimeForDisplay(false);
	}

	@Override
	public Integer getIntegrationId() {
		return mEvent.getParentTimeClock().getIntegrationId();
	}

	@Override
	public void timeclockModeReceived(String mode) {
	}

	/**
	 * Called from the reader thread: the model takes the state, then the row shows it.
	 */
	@Override
	public void timeclockEventEnabledUpdateReceived(final int eventNumber, final int state) {
		final TimeClockEvent event = mEvent;
		post(new Runnable() {
			@Override
			public void run() {
				if (event == mEvent && eventNumber == event.getEventNumber()) {
					event.getParentTimeClock().timeclockEventEnabledUpdateReceived(eventNumber, state);
					mEnabled.setChecked(event.isEnabled());
				}
			}
		});
	}
}
