/*
 * Shows an HVAC unit's schedules and keeps the screen in step with live HVAC state. onCreateView
 * loads the selected HVAC into an HVACHelper, adds one row per enabled schedule with buttons to
 * open its settings or edit its days, registers this fragment for HVAC updates and asks for the
 * current schedule mode. Each update arrives in hvacUpdateReceived and is handed to
 * mHVACUpdateHandler, whose handleMsg calls updateHVACSettings to feed the helper and choose which
 * of the away, hold, disabled or invalid panels is visible. mScheduleUpdateMap links each shown
 * schedule to its days label so updatePostEdit can refresh them. The update receiver is added in
 * onCreateView and removed in onDestroyView.
 */
package com.dradalor.lutronhome.fragments.temperature;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUITemperature;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.HvacScheduleUi;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.TemperatureUI;
import com.dradalor.lutronhome.communication.HVACState;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.HashMap;

public class TemperatureScheduleFragment extends DradalorFragment implements HvacScheduleUi, HVACUpdateReceiver, TemperatureUI {

	private TableLayout mScheduleAwayDisplay;
	private TableLayout mScheduleHoldDisplay;
	private TableLayout mScheduleInvalidDisplay;
	private TableLayout mScheduleDisabledDisplay;

    private HVACHelper mHVACHelper;

    /**
     * Filled only in onCreateView, with one entry per enabled schedule that gets a row;
     * updatePostEdit walks it to rewrite each days label.
     */
    private HashMap<HVACSchedule, TextView> mScheduleUpdateMap = new HashMap<HVACSchedule, TextView>();

    private View mContentView;
    
    /**
     * A static nested class holds no implicit reference to the fragment, so the handler reaches it
     * only through the target it was given.
     */
    private Handler mHVACUpdateHandler = new HVACUpdateHandler(this);
    
    private static class HVACUpdateHandler extends DradalorHandler<TemperatureScheduleFragment>
    {
    	public HVACUpdateHandler(TemperatureScheduleFragment target)
    	{
    		super(target);
    	}
    	
		@Override 
		public void handleMsg(Message msg)
		{
			// msg.obj is always the HVACState that hvacUpdateReceived put there.
			getTarget().updateHVACSettings((HVACState)msg.obj);
		}
    }

    @Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        mContentView = inflater.inflate(R.layout.layout_temperature_schedule, null);

        mHVACHelper = new HVACHelper(this);

        // The selected schedule object must be an HVAC, or this cast throws before any view is set
        // up.
        mHVACHelper.init((HVAC) GUIManager.getInstance().getSelectedSchedule());

        TableLayout scheduleTable = (TableLayout) mContentView.findViewById(R.id.ScheduleView);


		mScheduleAwayDisplay = (TableLayout) mContentView.findViewById(R.id.temp_schedule_away);

		mScheduleHoldDisplay = (TableLayout) mContentView.findViewById(R.id.temp_schedule_hold);

		mScheduleDisabledDisplay = (TableLayout) mContentView.findViewById(R.id.temp_schedule_disabled);

		mScheduleInvalidDisplay = (TableLayout) mContentView.findViewById(R.id.temp_schedule_invalid);

        // Hold starts visible; updateScheduleScreen below then picks the panel that matches the
        // current state.
        mScheduleHoldDisplay.setVisibility(View.VISIBLE);

        // Both schedule buttons are handed to the helper before configureScheduleButtons and
        // updateScheduleScreen run.
        mHVACHelper.scheduleOnButton = (Button) mContentView.findViewById(R.id.temp_schedule_on_button);

        mHVACHelper.scheduleOffButton = (Button) mContentView.findViewById(R.id.temp_schedule_off_button);
		
		mHVACHelper.initHVACAwayView(this.getActivity(), mScheduleAwayDisplay.findViewById(R.id.view_schedule_hvac_away_container));

		mHVACHelper.configureScheduleButtons();

		updateScheduleScreen();


        if (mHVACHelper.getHVAC().isScheduleVisible())
        {
	        // The last schedule shown, which the trailing spacers follow.
	        HVACSchedule lastShown = null;
	        // The first pass finds the last enabled schedule in iteration order. The second loop
	        // walks the same values() in the same order, so the end spacers land after the last
	        // row added. With no enabled schedule, lastShown stays null and no end spacers are
	        // added.
	        for (HVACSchedule enabled : mHVACHelper.getHVAC().getSchedules().values())
	        {
	        	if (enabled.isScheduleEnabled()) lastShown = enabled;
	        }
	        for (final HVACSchedule schedule : mHVACHelper.getHVAC().getSchedules().values())
	        {
	        	//Hide schedules that are disabled
	        	if(schedule.isScheduleEnabled())
	        	{
		            // All three spacers are inflated for every schedule, but only some are added:
		            // one above the row and two below the last row.
		            View rowSpacing = inflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);

		            View endSpacing = inflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);

                    View endSpacing2 = inflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);

		            View scheduleSection = inflater.inflate(R.layout.layout_temperature_schedule_row, null);
		
		            LinearLayout parent = (LinearLayout) scheduleSection.findViewById(R.id.temp_schedule_info_box);

                    final TextView scheduleDays = (TextView)parent.findViewById(R.id.temp_days_text);


		            TextView scheduleName = (TextView) parent.findViewById(R.id.temp_schedule_name);

		            // The schedule string's $SCHEDULE_DATA$ placeholder is replaced with the
		            // schedule's name.
		            scheduleName.setText(getString(R.string.schedule).replace("$SCHEDULE_DATA$", schedule.getName()));

		            scheduleDays.setText(GUIHelper.daysListString(schedule.getDays(), false));

		            mScheduleUpdateMap.put(schedule, scheduleDays);

                    final HVACSchedule scheduleRef = schedule;
		
		            Button editSettings = (Button) parent.findViewById(R.id.temp_schedule_edit_settings_button);
		
		            editSettings.setOnClickListener(new View.OnClickListener()
		            {
		                @Override
		                public void onClick(View v)
		                {
		                    TemperatureEventSettingsFragment frag = new TemperatureEventSettingsFragment();
		
		                    Bundle b = new Bundle();
		
		                    // The settings fragment finds its schedule by number. The back-stack
		                    // entry added below lets Back return to this screen.
		                    b.putInt(TemperatureEventSettingsFragment.SCHEDULE_NUMBER_BUNDLE_KEY, scheduleRef.getScheduleNumber());
		
		                    frag.setArguments(b);
		
		                    FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		                    ft.replace(R.id.temperature_frame, frag);
		                    
		                    ft.addToBackStack(null);
		
		                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		                    ft.commit();
		                }
		            });
		
		            Button editDays = (Button) parent.findViewById(R.id.temp_schedule_edit_days_button);
		
		            editDays.setOnClickListener(new View.OnClickListener()
		            {
		                public void onClick(View v)
		                {
		                    // The popup edits a copy. scheduleRef takes the new days only when the
		                    // popup's listener runs, and then the label is redrawn and the days
		                    // are sent.
		                    final HVACSchedule scheduleCopy = new HVACSchedule(scheduleRef);
		
		                    GUIHelper.makeDayRepeatPopup(getActivity(), scheduleCopy, new DialogInterface.OnClickListener()
		                    {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which)
		                        {
		                            scheduleRef.setDays(scheduleCopy.getDays());

		                            scheduleDays.setText(GUIHelper.daysListString(scheduleRef.getDays(), false));

		                            // Passes this fragment as the HvacScheduleUi, which supplies
		                            // the context and integration ID.
		                            ScheduleHelper.sendEditedDays(scheduleRef, TemperatureScheduleFragment.this);
		                        }
		                    });
		                }
		            });
		
		            // The screen is read-only if the HVAC schedule is not editable or tweaking is
		            // off system-wide. The settings button then reads as view-only and day editing
		            // is disabled.
		            if (!mHVACHelper.getHVAC().isScheduleEditable() || !SystemManager.getInstance().isHVACTweakableEnabled())
		            {
		                editSettings.setText(getString(R.string.view_settings));
		
		                editDays.setEnabled(false);
		            }
		
		            // Compares by reference with the schedule stored under key 0, so every other
		            // shown schedule gets a spacer above it.
		            if (schedule != mHVACHelper.getHVAC().getSchedules().get(0))
		            {
		                scheduleTable.addView(rowSpacing, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		            }
		
		            scheduleTable.addView(scheduleSection, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		            // Two trailing spacers follow the last schedule shown.
		            if (schedule == lastShown)
		            {
		                scheduleTable.addView(endSpacing, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        scheduleTable.addView(endSpacing2, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		            }
	        	}
	        }
        }

        // Updates start arriving once registered, and onDestroyView removes this registration.
        TelnetManager.getInstance().addHVACUpdateReceiver(this);

        // The reply to this query comes back as an HVAC update, which refreshes the mode panels.
        ScheduleHelper.queryScheduleMode(mHVACHelper.getHVAC().getIntegrationId());
		
        return mContentView;
	}

	/**
	 * In away system mode only the away panel is shown. Otherwise schedule mode 0 shows the
	 * disabled panel, modes 1 to 3 show hold, and any other value shows invalid.
	 */
	private void updateScheduleScreen()
	{
		if (mHVACHelper.getState().getSystemMode() == HVACState.HVACSystemMode.AWAY.getValue())
		{
			mScheduleAwayDisplay.setVisibility(View.VISIBLE);
			mScheduleHoldDisplay.setVisibility(View.GONE);
			mScheduleInvalidDisplay.setVisibility(View.GONE);
			mScheduleDisabledDisplay.setVisibility(View.GONE);
		}
		else
		{
			mScheduleAwayDisplay.setVisibility(View.GONE);

			// The schedule buttons are refreshed only when the system is not in away mode.
			mHVACHelper.updateScheduleButtons();
			
			switch(mHVACHelper.getState().getScheduleMode())
			{
				case 0:
				{
					mScheduleHoldDisplay.setVisibility(View.GONE);
					mScheduleInvalidDisplay.setVisibility(View.GONE);
					mScheduleDisabledDisplay.setVisibility(View.VISIBLE);
					break;
				}
				case 1:
				case 2:
				case 3:
				{
					mScheduleHoldDisplay.setVisibility(View.VISIBLE);
					mScheduleInvalidDisplay.setVisibility(View.GONE);
					mScheduleDisabledDisplay.setVisibility(View.GONE);
					break;
				}
				default:
				{
					mScheduleHoldDisplay.setVisibility(View.GONE);
					mScheduleInvalidDisplay.setVisibility(View.VISIBLE);
					mScheduleDisabledDisplay.setVisibility(View.GONE);
					break;
				}
			}
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setupHeader();
    }
    
    @Override
    public void setupHeader()
    {
		((GUITemperature) getActivity()).setupHeaderForMode(GUITemperature.HvacUiMode.Schedule);

        ActionBar bar = getActivity().getActionBar();

        if (bar != null)
        {
            bar.setTitle(R.string.schedule_button);
        }
    }

    /**
     * Rewrites every shown days label from its schedule's current days, for example after the days
     * changed elsewhere.
     */
    public void updatePostEdit()
    {
        for (HVACSchedule schedule : mScheduleUpdateMap.keySet())
        {
            mScheduleUpdateMap.get(schedule).setText(GUIHelper.daysListString(schedule.getDays(), false));
        }
    }

    // HvacScheduleUi.
    
    public Context getContext()
    {
    	// Returns the hosting activity, which is null while the fragment is detached.
    	return this.getActivity();
    }

    public int integrationID()
    {
        return mHVACHelper.getHVAC().getIntegrationId();
    }

    // HVACUpdateReceiver
    
    public void hvacUpdateReceived(HVACState update)
    {
    	//Send message to update on UI thread
    	Message m = Message.obtain();
    	// Message.obtain takes a message from the shared pool; only obj is set, since handleMsg
    	// reads nothing else.
    	m.obj = update;
    	mHVACUpdateHandler.sendMessage(m);
    }
    
    private void updateHVACSettings(HVACState update)
    {
		// The helper is updated first because updateScheduleScreen reads mHVACHelper.getState()
		// right after.
		mHVACHelper.temperatureUpdate(update);
		updateScheduleScreen();
    }

    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	// Removing the receiver stops updates from reaching a fragment whose views are gone.
    	TelnetManager.getInstance().removeHVACUpdateReceiver(this);
    }

    //Temperature UI

    @Override
    public void updateScreen()
    {
        // Runs the button refresh on the UI thread. getActivity() must be non-null when this is
        // called.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mHVACHelper.updateScheduleButtons();
            }
        });
    }

    @Override
    public Object getContainer()
    {
        // The fragment itself serves as the container.
        return this;
    }
	
}
