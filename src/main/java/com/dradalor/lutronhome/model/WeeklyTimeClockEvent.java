package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant.DAYS_OF_THE_WEEK;
import com.dradalor.lutronhome.common.WeeklySchedule;
import com.dradalor.lutronhome.manager.SystemTimeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeeklyTimeClockEvent extends TimeClockEvent implements WeeklySchedule {

    /**
     * Map of days of the week with true/false values for whether to execute on those days of the week
     */
    private Map<DAYS_OF_THE_WEEK, Boolean> mDays;

    public WeeklyTimeClockEvent(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
        super(parent, objectType, name);
        mActions = new ArrayList<Action>();

        // All seven days are keyed and enabled by default. getNextDayAfter unboxes mDays.get for
        // every day, so each key must stay present.
        mDays = new HashMap<DAYS_OF_THE_WEEK, Boolean>();
        mDays.put(DAYS_OF_THE_WEEK.Monday, true);
        mDays.put(DAYS_OF_THE_WEEK.Tuesday, true);
        mDays.put(DAYS_OF_THE_WEEK.Wednesday, true);
        mDays.put(DAYS_OF_THE_WEEK.Thursday, true);
        mDays.put(DAYS_OF_THE_WEEK.Friday, true);
        mDays.put(DAYS_OF_THE_WEEK.Saturday, true);
        mDays.put(DAYS_OF_THE_WEEK.Sunday, true);
    }

    public WeeklyTimeClockEvent(WeeklyTimeClockEvent eventToCopy) {
        super(eventToCopy);
        mDays = new HashMap<DAYS_OF_THE_WEEK, Boolean>();
        mDays.putAll(eventToCopy.mDays);
    }

    /**
     * @return A list of the days that are enabled for this event
     */
    public List<String> getDays() {
        List<String> days = new ArrayList<String>();
        // HashMap iteration order, so the list is not in weekday order.
        for (DAYS_OF_THE_WEEK day : mDays.keySet()) {
            if (mDays.get(day))
                days.add(day.toString());
        }

        return days;
    }

    /**
     * @return A boolean array corresponding to the ordinal values of the enums in DAYS_OF_THE_WEEK
     */
    @Override
    public boolean[] getSelectedDays() {

        // The size 7 must equal the number of DAYS_OF_THE_WEEK constants, or the ordinal index
        // goes out of bounds.
        boolean[] array = new boolean[7];
        for (DAYS_OF_THE_WEEK day : mDays.keySet()) {
            array[day.ordinal()] = mDays.get(day);
        }

        return array;
    }

    /**
     * @param days Days in this list are added to this event, all others are removed
     */
    public void setDays(List<String> days) {
        // Only existing keys are updated, so no day is ever added or dropped. Names must equal the
        // enum's toString exactly.
        for (DAYS_OF_THE_WEEK day : mDays.keySet()) {
            mDays.put(day, days.contains(day.toString()));
        }
    }

    /**
     * Set the days from a comma separated string of day names.  Any days that are missing from
     * this string will be set to not firing
     *
     * @param days A comma separated list of days to fire
     */
    public void setDays(String days) {
        // Null leaves the days unchanged. An empty string splits to [""] and disables every day.
        if (days != null)
            setDays(Arrays.asList(days.split(",")));
    }

    /**
     * @param day The day of the week to remove (enters a String instead of the enum so can be used
     * by spinners and other GUI code
     */
    public void removeDay(String day) {
        // valueOf throws IllegalArgumentException for a name that is not an enum constant.
        removeDay(DAYS_OF_THE_WEEK.valueOf(day));
    }

    @Override
    public void removeDay(DAYS_OF_THE_WEEK day) {
        mDays.put(day, false);
    }

    /**
     * @see com.dradalor.lutronhome.model.WeeklyTimeClockEvent#removeDay(String)
     */
    public void addDay(String day) {
        addDay(DAYS_OF_THE_WEEK.valueOf(day));
    }

    @Override
    public void addDay(DAYS_OF_THE_WEEK day) {
        mDays.put(day, true);
    }

    @Override
    public boolean areDaysEqual(TimeClockEvent otherEvent) {

        // Always false when the other event is not weekly.
        return (otherEvent instanceof WeeklyTimeClockEvent) &&
                this.mDays.equals(((WeeklyTimeClockEvent) otherEvent).mDays);
    }

    /**
     * @param day A day of the week
     * @return The next enabled day after the provide day of the week.  If there are no days after
     * the current day, it will return the first enabled day of the week
     */
    private DAYS_OF_THE_WEEK getNextDayAfter(DAYS_OF_THE_WEEK day) {
        DAYS_OF_THE_WEEK[] weekDays = DAYS_OF_THE_WEEK.values();
        // Scans forward from the day after, then wraps from the start up to the day before. The
        // day itself comes back only when no other day is enabled, whether or not it is enabled.
        int i = day.ordinal() + 1;
        for (; i < weekDays.length; i++) {
            if (mDays.get(weekDays[i]))
                return weekDays[i];
        }
        for (i = 0; i < day.ordinal(); i++) {
            if (mDays.get(weekDays[i]))
                return weekDays[i];
        }

        return day;
    }

    /**
     * Sets the internal calendar to the next time that this timeclock event should execute.  It
     * will move forward to the next enabled day if today is not enabled or the current time is
     * already past the time when this event should execute on that day
     *
     * @return The next time this event should execute
     */
    @Override
    public Date getNextFireTime() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(getTimeInDay());

    /*
     * The event will get the fire time for the current day, if today is not enabled or the current
     * time is after that time then the date moves forward to the next enabled day.
     */
        // getCurrentDay() must return a name that matches a DAYS_OF_THE_WEEK constant.
        DAYS_OF_THE_WEEK dayOfWeek = DAYS_OF_THE_WEEK.valueOf(SystemTimeManager.getCurrentDay());
        if (!mDays.get(dayOfWeek) || SystemTimeManager.getInstance().getCurrentTime().after(cal.getTime())) {
            DAYS_OF_THE_WEEK nextDay = getNextDayAfter(dayOfWeek);

            // Worked example: today at ordinal 5 and next at ordinal 1 gives 7 - (5 - 1) = 4 days
            // ahead. With no other enabled day, it moves a full week.
            if (dayOfWeek.ordinal() == nextDay.ordinal()) {
                cal.add(Calendar.DAY_OF_YEAR, 7);  //No other day is enabled
            } else if (dayOfWeek.ordinal() < nextDay.ordinal()) {
                cal.add(Calendar.DAY_OF_YEAR, nextDay.ordinal() - dayOfWeek.ordinal());
            } else {
                cal.add(Calendar.DAY_OF_YEAR, 7 - (dayOfWeek.ordinal() - nextDay.ordinal()));
            }
        }

        return cal.getTime();
    }
}
