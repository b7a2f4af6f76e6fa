package com.dradalor.lutronhome.manager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton that gives the system's current time to the schedule code. The processor's clock is
 * not read over telnet, so the device clock is used.
 */
public class SystemTimeManager {

	private SystemTimeManager() { }

	private static class SingletonHolder {
		private static final SystemTimeManager INSTANCE = new SystemTimeManager();
	}

	public static SystemTimeManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public Date getCurrentTime() {
		return new Date();
	}

	/**
	 * The English name of the current day, "Sunday" to "Saturday", whatever the device language,
	 * so that it matches a DAYS_OF_THE_WEEK constant.
	 */
	public static String getCurrentDay() {
		return new SimpleDateFormat("EEEE", Locale.US).format(getInstance().getCurrentTime());
	}
}
