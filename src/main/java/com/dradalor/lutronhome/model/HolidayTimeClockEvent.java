package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.manager.SystemTimeManager;
import com.dradalor.lutronhomeplus.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HolidayTimeClockEvent extends TimeClockEvent {
    /**
     * A date whose year is 1 marks the holiday as repeating every year.
     */
    public static final int REPEAT_YEAR = 1;

    private List<Date> mDates;
    private boolean mRepeatYearly = true;

    public HolidayTimeClockEvent(
            DradalorDomainObject p,
            DradalorObjectType ot,
            String name) {
        super(p, ot, name);
        mDates = new ArrayList<Date>();
    }

    /**
     * Copy Constructor
     *
     * @param eventToCopy the schedule to copy
     */
    public HolidayTimeClockEvent(HolidayTimeClockEvent eventToCopy) {
        // The date list is new, but the Date objects themselves are shared with the source.
        super(eventToCopy);
        mDates = new ArrayList<Date>();
        for (Date d : eventToCopy.mDates) {
            mDates.add(d);
        }
        mRepeatYearly = eventToCopy.mRepeatYearly;
    }


    public List<Date> getDates() {
        return mDates;
    }

    /**
     * When the event repeats yearly, each stored date is copied into the year
     * of the given date and moved one year ahead if it would still fall before
     * it; otherwise the dates keep their own year. No date in the past is
     * returned
     *
     * @param date
     * @return all dates that appear after date
     */
    public List<Date> getDatesAfter(Date date) {
        List<Date> out = new ArrayList<Date>();
        for (Date d : mDates) {
            // Keeps the stored month, day and time and takes the year from date. For example,
            // stored Jan 1 with date Mar 5 2024 gives Jan 1 2024. That is before date, so it
            // becomes Jan 1 2025. A date equal to the argument is kept. The output is not sorted.
            if (mRepeatYearly) {
                d = copyYear(d, date);
                if (d.before(date)) {
                    d = incrimentYear(d);
                }
            }
            if (!d.before(date)) {
                out.add(d);
            }
        }
        return out;
    }

    private Date copyYear(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        c1.set(Calendar.YEAR, c2.get(Calendar.YEAR));
        return c1.getTime();
    }


    private Date incrimentYear(Date d) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d);
        // roll changes only the year field and leaves month, day and time as they are.
        c1.roll(Calendar.YEAR, true);
        return c1.getTime();
    }

    /**
     * Set the dates for this HolidayTimeClockEvent
     *
     * @param dates a list of dates
     */
    public void setDates(List<Date> dates) {
        // Stores the caller's list as is; the dates are not cut to midnight as addDate does.
        mDates = dates;
    }

    /**
     * Add a specific date to this schedule
     *
     * @param date to add
     */
    public void addDate(Date date) {

        // Dates are cut to local midnight, so contains and removeDate only match midnight values.
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // Just use the Date part
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // A duplicate date is ignored and does not change the repeat flag.
        if (!mDates.contains(c.getTime())) {
            int year = c.get(Calendar.YEAR);

            // Each newly added date sets the repeat flag from its own year, so the last one added
            // decides.
            if (year == REPEAT_YEAR) {
                mRepeatYearly = true;
            } else {
                mRepeatYearly = false;
            }

            mDates.add(c.getTime());
        }
    }

    /**
     * Removes a specific date from this schedule
     *
     * @param date to remove
     */
    public boolean removeDate(Date date) {

        // Needs the exact stored instant, normally local midnight.
        return mDates.remove(date);
    }

    /**
     * Retrieves up to the first three dates set in the schedule
     * in a string for event name formating.
     *
     * @return a string containing the dates in this schedule
     */
    public String getDatesString() {

        String out = "";

        if (mDates.size() == 0) {
            out = GUIGlobalSettings.getContext().getString(R.string.no_dates);
        } else {
            // At most three dates are shown. "MM/dd" is used when repeating yearly, otherwise the
            // locale's short date.
            for (int i = 0; i < 3; i++) {
                if (mDates.size() > i) {
                    if (mRepeatYearly) {
                        out += new SimpleDateFormat("MM/dd").format(mDates.get(i)) + ", ";
                    } else {
                        out += DateFormat.getDateInstance(DateFormat.SHORT).format(mDates.get(i)) + ", ";
                    }
                }
            }

            // Cuts off the trailing ", ". At least one date was appended here, so the length is
            // always 2 or more. Four dates give something like "01/01, 07/04, 12/25...".
            out = out.substring(0, out.length() - 2);

            if (mDates.size() > 3) {
                out += "...";
            }
        }

        return out;
    }

    /*
     * Compares the dates from this holiday event to another to see if they are equal
     *
     * @param otherEvent the event to compare to this one.
     * @return true if the dates are equal, false otherwise
     */
    @Override
    public boolean areDaysEqual(TimeClockEvent otherEvent) {
        if (otherEvent instanceof HolidayTimeClockEvent) {
            HolidayTimeClockEvent otherHoliday = (HolidayTimeClockEvent) otherEvent;
            // List equality, so the same dates in a different order count as unequal.
            return mDates.equals(otherHoliday.getDates());
        } else {
            return false;
        }
    }

    public void setRepeatAnnually(boolean repeat) {
        mRepeatYearly = repeat;
    }

    public boolean getRepeatAnnually() {
        return mRepeatYearly;
    }

    /**
     * Returns the next fire time for this holiday event: the earliest of its
     * dates, at its time in day, that is not before now. With no dates left,
     * the time in day is used.
     *
     * @return the next fire time
     */
    @Override
    public Date getNextFireTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(SystemTimeManager.getInstance().getCurrentTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // How far into its day the event fires. A date is still due until that much of it has
        // passed, so the dates are looked up from now less that time and then moved to it.
        long timeInDay = this.getTimeInDay().getTime() - cal.getTimeInMillis();
        List<Date> potentialDates = getDatesAfter(new Date(SystemTimeManager.getInstance().getCurrentTime().getTime() - timeInDay));
        Date fireTime;

        // getDatesAfter never returns null, so only the empty case reaches the fallback.
        if (potentialDates.size() > 0) {
            fireTime = new Date(Collections.min(potentialDates).getTime() + timeInDay);
        } else {
            // No dates left, so fall back to the time in day
            fireTime = this.getTimeInDay();
        }

        return fireTime;
    }
}
