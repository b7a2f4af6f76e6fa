package com.dradalor.lutronhome.tablet.hg.timeClock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.TimeclockMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The overview's mode spinner: shows the timeclock's mode as the processor reports it, sends the
 * mode the user picks, and lists only the events of the current mode.
 */
public class TimeClockOverviewSpinnerHelper implements TimeclockUpdateReceiver {
	private final Context mContext;
	private final TimeClock mTimeClock;
	private final ArrayAdapter<TimeClockEvent> mAdapter;
	private final ArrayList<TimeClockEvent> mList;
	private final List<TimeclockMode> mModes;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Spinner mSpinner;
	/**
	 * The mode last reported; null until the first report.
	 */
	TimeclockMode mCurrentMode;

	public TimeClockOverviewSpinnerHelper(Context ctx, TimeClock tc, ArrayAdapter<TimeClockEvent> adapter, ArrayList<TimeClockEvent> list) {
		mContext = ctx;
		mTimeClock = tc;
		mAdapter = adapter;
		mList = list;
		mModes = tc.getModesWithoutSuspend();
	}

	/**
	 * Fills the spinner with the modes and asks the processor for the current one.
	 */
	public void setupUIControls(Spinner spinner) {
		mSpinner = spinner;
		if (mSpinner != null) {
			ArrayAdapter<TimeclockMode> modes = new ArrayAdapter<TimeclockMode>(mContext, android.R.layout.simple_spinner_item, mModes);
			modes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(modes);
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Only a choice that differs from the reported mode is sent.
					TimeclockMode mode = mModes.get(position);
					if (mCurrentMode != null && mode != mCurrentMode) {
						TelnetManager.getInstance().sendCommands("#TIMECLOCK," + mTimeClock.getIntegrationId() + ",1," + mode.getModeNumber());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		TelnetManager.getInstance().sendCommands("?TIMECLOCK," + mTimeClock.getIntegrationId() + ",1");
	}

	@Override
	public Integer getIntegrationId() {
		return mTimeClock.getIntegrationId();
	}

	/**
	 * Called from the reader thread with the mode number.
	 */
	@Override
	public void timeclockModeReceived(final String mode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (TimeclockMode m : mTimeClock.getModes()) {
					if (String.valueOf(m.getModeNumber()).equals(mode)) {
						showMode(m);
					}
				}
			}
		});
	}

	private void showMode(TimeclockMode mode) {
		mCurrentMode = mode;
		if (mSpinner != null && mModes.contains(mode)) {
			mSpinner.setSelection(mModes.indexOf(mode));
		}
		mList.clear();
		mList.addAll(mTimeClock.getAllTimeClockEvents());
		TimeClockOverviewHelper.filterWithin24Hours(mList, mode);
		Collections.sort(mList, new Comparator<TimeClockEvent>() {
			@Override
			public int compare(TimeClockEvent lhs, TimeClockEvent rhs) {
				return TimeClockOverviewHelper.compare(lhs, rhs);
			}
		});
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void timeclockEventEnabledUpdateReceived(int eventNumber, int state) {
	}
}
