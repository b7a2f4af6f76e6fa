/*
 * Lets the user choose the dates of the builder's current holiday time-clock event on a
 * multi-select calendar running from midnight today to two years on. onActivityCreated sets up the
 * header and then initUI, which seeds the calendar from the event's dates and adds selection
 * callbacks that change the event directly. An event that repeats annually stores its dates with
 * the year set to 1. Each such date is shown at every occurrence in range, and selecting or
 * unselecting one occurrence is mirrored to the others. The calendar reselects the event's last
 * remaining date, so it cannot be removed.
 */
package com.dradalor.lutronhome.fragments.timeclock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeclockEventEditorAddRemoveDatesFragment extends DradalorFragment
{
	/**
	 * Sets the length of the calendar's range, the window of shown non-repeating dates and the
	 * window for repeat occurrences.
	 */
	private static final int YEARS_TO_SHOW = 2;

	private CalendarPickerView mCalendarPickerView;

	private View mContentView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		reloadUi();
	}

	private void reloadUi()
	{
		// A header failure is only logged, so the calendar is still built.
		try
		{
			configureHeaderAndFooter();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		initUI();
	}

	private void configureHeaderAndFooter()
	{
		BuilderConstant.BuilderUiHost parent = BuilderManager.getInstance().getCurrentUIHost();

		parent.setHeaderText(BuilderManager.getInstance().getCurrentTimeClockEvent().getName());

		parent.setupHeaderForMode(BuilderConstant.BuilderUiMode.AddRemoveDates, null);

		// The header image may be missing from the activity's layout, so its background is set
		// only when the view is found.
		ImageView imageView = (ImageView) getActivity().findViewById(R.id.schedules_web);

		if (imageView != null)
		{
			GUIHelper.setHeaderBackground(imageView, "shades_header.svg");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mContentView = inflater.inflate(R.layout.layout_timeclock_event_editor_dates_fragment, null);

		return mContentView;
	}

	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    // Saves the current time clock's integration ID under the "area_name" key.
	    savedInstanceState.putInt("area_name", BuilderManager.getInstance().getCurrentTimeClock().getIntegrationId());
	}

	@Override
	public void setupHeader()
	{
		configureHeaderAndFooter();
	}

	private void initUI()
	{
		mCalendarPickerView = (CalendarPickerView) mContentView.findViewById(R.id.timeclock_event_editor_dates_calendar);

		// nextYear keeps the current time of day. If it is now 15:30, the calendar ends at 15:30
		// two years from today while its start is midnight today.
		Calendar nextYear = Calendar.getInstance();

		nextYear.add(Calendar.YEAR, YEARS_TO_SHOW);

		Calendar today = Calendar.getInstance();

		// The range starts today at midnight.
		today.set(Calendar.HOUR_OF_DAY, 0);

		today.set(Calendar.MINUTE, 0);

		today.set(Calendar.SECOND, 0);

		today.set(Calendar.MILLISECOND, 0);

		// The builder's current event must be a HolidayTimeClockEvent, or this cast throws.
		final HolidayTimeClockEvent event = (HolidayTimeClockEvent) BuilderManager.getInstance().getCurrentTimeClockEvent();

		List<Date> originalDates = event.getDates();

		List<Date> datesToShow;

		// Each stored year-1 date expands to its in-range occurrences, so one stored date can
		// select two days.
		if (event.getRepeatAnnually())
		{
			datesToShow = new ArrayList<Date> ();

			for (Date d : originalDates)
			{
				datesToShow.addAll(getAllOccurrencesOfRepeatDate(d));
			}
		}
		else
		{
			Calendar end = (Calendar) today.clone();

			end.add(Calendar.YEAR, YEARS_TO_SHOW);

			datesToShow = new ArrayList<Date> ();

			// A date outside the calendar's range cannot be selected in it; it stays in the event.
			for (Date d : originalDates)
			{
				// Only dates in the half-open range from midnight today to two years later are
				// preselected.
				if (!d.before(today.getTime()) && d.before(end.getTime()))
					datesToShow.add(d);
			}
		}

		// Selected dates outside the init range would not be valid for the picker, which is why
		// both branches trim to the range first.
		mCalendarPickerView.init(today.getTime(), nextYear.getTime())
		.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
		.withSelectedDates(datesToShow);

		mCalendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener()
		{
			@Override
			public void onDateUnselected(Date date)
			{
				Calendar c = Calendar.getInstance();

				c.setTime(date);

				// Setting the year to 1 gives the same form onDateSelected stores for repeating
				// dates, so removeDate can match it.
				c.set(Calendar.YEAR, 1);

				// At least one date must remain. Unselecting the only date reselects it and leaves
				// the event unchanged.
				if(event.getDates().size() > 1)
				{
					if (event.getRepeatAnnually())
					{
						event.removeDate(c.getTime());

						// Its other occurrences are unselected with it: selecting a selected date
						// unselects it.
						for (Date otherOccurrence : getAllOccurrencesOfRepeatDate(date))
						{
							if (!otherOccurrence.equals(date))
								mCalendarPickerView.selectDate(otherOccurrence);
						}
					}
					else
					{
						event.removeDate(date);
					}
				}
				else
				{
					mCalendarPickerView.selectDate(date);
				}
			}

			@Override
			public void onDateSelected(Date date)
			{
				if (event.getRepeatAnnually())
				{
					Calendar c = Calendar.getInstance();

					c.setTime(date);

					c.set(Calendar.YEAR, 1);

					// The date is stored in year-1 form. Every occurrence on the calendar maps
					// back to this single entry.
					event.addDate(c.getTime());

					// Picking one occurrence of a repeating date also selects its other
					// occurrences; the picked one is selected already.
					for (Date otherOccurrence : getAllOccurrencesOfRepeatDate(date))
					{
						c.setTime(otherOccurrence);

						if (!otherOccurrence.equals(date))
							mCalendarPickerView.selectDate(c.getTime());
					}
				}
				else
				{
					// Non-repeating dates are stored exactly as the calendar reports them.
					event.addDate(date);
				}
			}
		});
	}

	/**
	 * This keeps only the month and day, at midnight as the calendar's days are. A date in month M
	 * on day D gives M/D this year, next year and the year after, those within the calendar's
	 * range.
	 */
	private List<Date> getAllOccurrencesOfRepeatDate(Date repeatDate)
	{
		// Only the month and day of repeatDate are kept.
		List<Date> out = new ArrayList<Date>();

		Calendar originalDate = Calendar.getInstance();

		originalDate.setTime(repeatDate);

		Calendar c = Calendar.getInstance();

		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.YEAR, YEARS_TO_SHOW);

		c.setTime(start.getTime());

		c.set(Calendar.MONTH, originalDate.get(Calendar.MONTH));

		c.set(Calendar.DAY_OF_MONTH, originalDate.get(Calendar.DAY_OF_MONTH));

		// Three years of candidates cover every occurrence a two-year window can hold. Say today
		// is 10 June and the date is 5 March: this year's occurrence is before start, while next
		// year's and the one after fall before the end, 10 June two years on, so two are returned.
		for (int i = 0; i < 3; i++)
		{
			if (!c.before(start) && c.before(end))
				out.add(c.getTime());

			c.add(Calendar.YEAR, 1);
		}

		return out;
	}
	
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Turning homeowner editing on or off cancels the builder session and closes this screen.
		if (key.equals("com.dradalor.lutronhome.enable_homeowner_editing"))
		{
			BuilderManager.getInstance().cancelSession();

			finishActivity();
		}
	}
}
