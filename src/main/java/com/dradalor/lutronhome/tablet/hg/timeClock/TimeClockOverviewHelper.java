package com.dradalor.lutronhome.tablet.hg.timeClock;

import com.dradalor.lutronhome.manager.SystemTimeManager;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.TimeclockMode;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The rules of the timeclock overview: which events it lists and in what order.
 */
public class TimeClockOverviewHelper {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private TimeClockOverviewHelper() { }

	/**
	 * Keeps, in place, the events that fire within the next 24 hours and, with a mode given, run
	 * in that mode.
	 */
	public static void filterWithin24Hours(ArrayList<TimeClockEvent> events, TimeclockMode mode) {
		long end = SystemTimeManager.getInstance().getCurrentTime().getTime() + DAY;
		Iterator<TimeClockEvent> it = events.iterator();
		while (it.hasNext()) {
			TimeClockEvent event = it.next();
			if (event.getNextFireTime().getTime() > end || (mode != null && !event.getModes().contains(mode))) {
				it.remove();
			}
		}
	}

	/**
	 * The event that fires first comes first.
	 */
	public static int compare(TimeClockEvent lhs, TimeClockEvent rhs) {
		return lhs.getNextFireTime().compareTo(rhs.getNextFireTime());
	}
}
