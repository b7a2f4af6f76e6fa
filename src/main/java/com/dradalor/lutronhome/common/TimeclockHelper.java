package com.dradalor.lutronhome.common;

import android.app.Activity;
import android.content.Context;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Time formatting and permission checks for timeclocks and their events.
 */
public class TimeclockHelper {
	private static List<TimeClock> sFlattenedTimeclocks;

	/**
	 * @return e.g. "7:05 AM" for 7 and 5, "12:30 PM" for 12 and 30
	 */
	public static String get12HrDisplayString(int hours, int minutes) {
		Context c = GUIGlobalSettings.getContext();
		int displayHours = (hours % 12 == 0) ? 12 : hours % 12;
		String amPm = c.getString(hours < 12 ? R.string.time_AM : R.string.time_PM);
		return displayHours + ":" + pad(minutes) + " " + amPm;
	}

	/**
	 * @param hhmm24 a 24 hour time, "HH:MM"
	 */
	public static String get12HrDisplayString(String hhmm24) {
		int[] hoursAndMinutes = hourAndMinuteFromDisplayString(hhmm24);
		return get12HrDisplayString(hoursAndMinutes[0], hoursAndMinutes[1]);
	}

	/**
	 * @param hhmm24 a 24 hour time, "HH:MM"
	 * @return the hour at index 0 and the minute at index 1
	 */
	public static int[] hourAndMinuteFromDisplayString(String hhmm24) {
		String[] parts = hhmm24.trim().split(":");
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
	}

	/**
	 * @return the value with at least two digits, e.g. "05"
	 */
	public static String pad(int value) {
		return (value < 10 ? "0" : "") + value;
	}

	/**
	 * @return e.g. "1 hrs 30 mins"
	 */
	public static String hrsMinsDisplay(int hours, int minutes) {
		Context c = GUIGlobalSettings.getContext();
		return hours + " " + c.getString(R.string.hrs) + " " + minutes + " " + c.getString(R.string.mins);
	}

	/**
	 * Forgets the cached timeclock list, e.g. when the project is torn down.
	 */
	public static synchronized void reset() {
		sFlattenedTimeclocks = null;
	}

	/**
	 * @return the project's timeclocks in one list, built once per loaded project
	 */
	public static synchronized Collection<? extends DradalorDomainObject> getFlattenedTimeclockList() {
		if (sFlattenedTimeclocks == null) {
			sFlattenedTimeclocks = new ArrayList<TimeClock>(Project.getInstance().getTimeClockList());
		}
		return sFlattenedTimeclocks;
	}

	/**
	 * Checks the name of the event being edited: it must not be empty and no other event of its
	 * timeclock may have it. Otherwise an error is shown.
	 *
	 * @param name the name to check, or null for the event's own name
	 * @return true if the name can be saved
	 */
	public static boolean validateTimeClockEventName(Activity activity, String name) {
		TimeClockEvent event = (TimeClockEvent) BuilderManager.getInstance().getCurrentProgrammableObject();
		String eventName = (name != null) ? name : event.getName();
		int error = 0;
		if (eventName == null || eventName.trim().length() == 0) {
			error = R.string.timeclock_event_tweak_error_name;
		} else if (((TimeClock) event.getParent()).hasTimeClockEventWithName(eventName, event)) {
			error = R.string.event_name_conflict;
		}
		if (error != 0) {
			GUIHelper.makeGenericDialogWindow(activity, activity.getString(error));
		}
		return error == 0;
	}

	/**
	 * @return true if the user may add events to the selected timeclock
	 */
	public static boolean isCurrentTimeclockBuildingAllowed() {
		DradalorDomainObject schedule = GUIManager.getInstance().getSelectedSchedule();
		return (schedule instanceof TimeClock) && SystemManager.getInstance().isTimeClockBuildingEnabled()
				&& ((TimeClock) schedule).canBuild();
	}

	/**
	 * @return true if the user may change events of the selected timeclock
	 */
	public static boolean isCurrentTimeclockTweakingAllowed() {
		DradalorDomainObject schedule = GUIManager.getInstance().getSelectedSchedule();
		return (schedule instanceof TimeClock) && SystemManager.getInstance().isTimeClockTweakableEnabled()
				&& ((TimeClock) schedule).canEdit();
	}
}
