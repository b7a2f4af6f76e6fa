/*
 * Builds a table with one row per event of one HVAC schedule. Each row shows the event name, heat
 * and cool setpoints, start time and an enabled checkbox, and each control is wired to an editor.
 * The schedule index comes from the fragment arguments, and the HVAC comes from GUIManager's
 * selected schedule, so both must be set before the view is created. Checkbox, setpoint and time
 * edits go through ScheduleHelper and HvacSchedulingPane. Each editor's onSuccess callback redraws
 * only its own row from the event's current values. The action bar is titled once the activity
 * exists.
 */
package com.dradalor.lutronhome.fragments.temperature;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUITemperature;
import com.dradalor.lutronhome.activity.GUITemperature.HvacUiMode;
import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.HVACHelper.HvacOperatingMode;
import com.dradalor.lutronhome.common.HvacScheduleUi;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.ScheduleHelper.EditSetpointMode;
import com.dradalor.lutronhome.common.ScheduleHelper.HvacScheduleCallback;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.tablet.HvacSchedulingPane;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

public class TemperatureEventSettingsFragment extends DradalorFragment implements HvacScheduleUi {
	/**
	 * Argument key for the int index into the selected HVAC's schedule list; Bundle.getInt yields
	 * 0 when the key is absent.
	 */
	public static final String SCHEDULE_NUMBER_BUNDLE_KEY = "schedule_number";
	private HVACSchedule mCurrentSchedule;
	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null) {
			int currentScheduleNum = args.getInt(SCHEDULE_NUMBER_BUNDLE_KEY);
			// The selected schedule object is cast to an HVAC, and its schedule list is indexed by
			// the argument.
			HVAC hvac = (HVAC) GUIManager.getInstance().getSelectedSchedule();
			if (hvac != null) {
				mCurrentSchedule = hvac.getSchedules().get(currentScheduleNum);
			}
		}

		mContentView = inflater.inflate(R.layout.layout_temperature_schedule, null);
		TableLayout tablelayout = (TableLayout) mContentView.findViewById(R.id.ScheduleView);
		ScheduleHelper helper = new ScheduleHelper();
		// Each event appends a blank spacer row and then its settings row. After the last event,
		// two more spacers close the table, so four events give 4 + 4 + 2 = 10 rows.
		for (final HVACEvent event : mCurrentSchedule.getEvents()) {
			View rowSpacing = inflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);
			View endSpacing = inflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);
			View endSpacing2 = inflater.inflate(R.layout.layout_temperature_schedule_blank_row, null);
			View eventSection = inflater.inflate(R.layout.layout_temperature_schedule_edit_settings_row, null);
			LinearLayout parent = (LinearLayout) eventSection.findViewById(R.id.temp_edit_settings_box);
			TextView eventName = (TextView) parent.findViewById(R.id.temp_setting_name);
			final Button heatSetPointText = (Button) parent.findViewById(R.id.temp_settings_heat_setpoint);
			final Button coolSetPointText = (Button) parent.findViewById(R.id.temp_settings_cool_setpoint);
			final Button editTimeButton = (Button) parent.findViewById(R.id.temp_settings_time);
			final ImageButton checkbox = (ImageButton) parent.findViewById(R.id.temp_checkbox);
			// Set Labels and Values
			eventName.setText(event.getName());
			HVACHelper.setTemperatureText(heatSetPointText, ((HVAC) mCurrentSchedule.getParent()).getTemperatureUnits(), event.getHeatSetpoint(), heatSetPointText);
			HVACHelper.setTemperatureText(coolSetPointText, mCurrentSchedule.getHVAC().getTemperatureUnits(), event.getCoolSetpoint(), coolSetPointText);
			// A single-setpoint unit hides the cool row and relabels the heat row as the plain
			// setpoint. INVISIBLE rather than GONE keeps the hidden row's space, so the layout
			// does not shift.
			if (mCurrentSchedule.getHVAC().isSingleSetpoint()) {
				parent.findViewById(R.id.temp_settings_cool_setpoint_row).setVisibility(View.INVISIBLE);
				((TextView) parent.findViewById(R.id.temp_settings_heat_setpoint_text)).setText(R.string.setpoint);

			} else {//hide the setpoint rows for modes this HVAC does not support
				if(!mCurrentSchedule.getHVAC().getAvailableOperatingModes().contains(HvacOperatingMode.HEAT)){
					parent.findViewById(R.id.temp_settings_heat_setpoint_row).setVisibility(View.INVISIBLE);
				}

				if(!mCurrentSchedule.getHVAC().getAvailableOperatingModes().contains(HvacOperatingMode.COOL)){
					parent.findViewById(R.id.temp_settings_cool_setpoint_row).setVisibility(View.INVISIBLE);
				}
			}
			// Event times are always shown in 12-hour form, here and again after a time edit.
			editTimeButton.setText(TimeclockHelper.get12HrDisplayString(event.getEventTime()));
			if (event.getEventEnabled()) {
				checkbox.setImageResource(R.drawable.temp_checked);
			} else {
				checkbox.setImageResource(R.drawable.temp_checkbox);
			}

			// Final reference captured by the callbacks below, so they read the event's values as
			// they are after an edit.
			final HVACEvent eventRef = event;
			// The image is redrawn from the event's enabled flag after the helper reports success
			// rather than flipped locally, so the checkbox follows the model.
			checkbox.setOnClickListener(helper.new ScheduleCheckboxListener(
					event, 
					mCurrentSchedule.getHVAC(), 
					mCurrentSchedule, 
					this, 
					new HvacScheduleCallback() {
						@Override
						public void onSuccess() {
							if (eventRef.getEventEnabled()) {
								checkbox.setImageResource(R.drawable.temp_checked);
							} else {
								checkbox.setImageResource(R.drawable.temp_checkbox);
							}
						}
					}));

			// Set Enabled/Disabled state
			if (!((HVAC) mCurrentSchedule.getParent()).isScheduleEditable() || !SystemManager.getInstance().isHVACTweakableEnabled()) {
				// Read-only when the HVAC's schedule isn't editable or HVAC tweaking is off. The
				// checkbox is dimmed to alpha 150 of 255 and stops taking clicks, and the three
				// buttons are disabled.
				checkbox.setBackgroundDrawable(null);
				checkbox.setAlpha(150);
				checkbox.setClickable(false);
				heatSetPointText.setEnabled(false);
				coolSetPointText.setEnabled(false);
				editTimeButton.setPressed(true);
				editTimeButton.setEnabled(false);
			}

			// Each button carries its event as a tag and is the view handed to the popup or
			// picker.
			heatSetPointText.setTag(event);
			heatSetPointText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// After a heat edit, both setpoint texts are redrawn from the event, so any
					// change the popup made to either value shows.
					HvacSchedulingPane.createEditSetpointPopup(heatSetPointText, EditSetpointMode.HEAT, TemperatureEventSettingsFragment.this, new HvacScheduleCallback() {
						@Override
						public void onSuccess() {
							HVACHelper.setTemperatureText(heatSetPointText, ((HVAC) mCurrentSchedule.getParent()).getTemperatureUnits(), eventRef.getHeatSetpoint(), heatSetPointText);
							HVACHelper.setTemperatureText(coolSetPointText, ((HVAC) mCurrentSchedule.getParent()).getTemperatureUnits(), eventRef.getCoolSetpoint(), coolSetPointText);						}
					});

				}
			});

			// cool set point
			coolSetPointText.setTag(event);
			coolSetPointText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cool editor mirrors the heat one, with COOL mode, and also redraws both
					// setpoints on success.
					HvacSchedulingPane.createEditSetpointPopup(coolSetPointText, EditSetpointMode.COOL, TemperatureEventSettingsFragment.this, new HvacScheduleCallback() {
						@Override
						public void onSuccess() {
							HVACHelper.setTemperatureText(heatSetPointText, ((HVAC) mCurrentSchedule.getParent()).getTemperatureUnits(), eventRef.getHeatSetpoint(), heatSetPointText);
							HVACHelper.setTemperatureText(coolSetPointText, ((HVAC) mCurrentSchedule.getParent()).getTemperatureUnits(), eventRef.getCoolSetpoint(), coolSetPointText);						}
					});
				}
			});
			editTimeButton.setTag(event);
			editTimeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HvacSchedulingPane.createTimePickerDialog(editTimeButton, TemperatureEventSettingsFragment.this, new HvacScheduleCallback() {
						@Override
						public void onSuccess() {
							editTimeButton.setText(TimeclockHelper.get12HrDisplayString(eventRef.getEventTime()));
						}
					});
				}
			});

			tablelayout.addView(rowSpacing, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tablelayout.addView(eventSection, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// The last row is found by comparing the event with the list's final element by
			// reference.
			if (event == mCurrentSchedule.getEvents().get(mCurrentSchedule.getEvents().size() - 1)) {
				tablelayout.addView(endSpacing, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tablelayout.addView(endSpacing2, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}

		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupHeader();
	}

	/**
	 * Sets the event-settings header mode and titles the action bar with the schedule name. It
	 * relies on mCurrentSchedule, so it runs from onActivityCreated, after onCreateView has loaded
	 * the schedule.
	 */
	@Override
	public void setupHeader() {
		((GUITemperature) getActivity()).setupHeaderForMode(HvacUiMode.EventSettings);

		ActionBar bar = getActivity().getActionBar();
		if (bar != null) {
			bar.setTitle(mCurrentSchedule.getName());
		}
	}

	/**
	 * HvacScheduleUi needs a Context; the hosting activity is returned, and it is null while the
	 * fragment is detached.
	 */
	@Override
	public Context getContext() {
		return getActivity();
	}

	// Stub override of the interface method
	@Override
	public void updatePostEdit() {}

}
