package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.common.DradalorConstant.DAYS_OF_THE_WEEK;

/**
 * A schedule that runs on selected days of the week.
 */
public interface WeeklySchedule {
	/**
	 * @return one entry per day, indexed by DAYS_OF_THE_WEEK ordinal; true if the day is selected
	 */
	boolean[] getSelectedDays();

	void addDay(DAYS_OF_THE_WEEK day);

	void removeDay(DAYS_OF_THE_WEEK day);
}
