package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.DradalorConstant.DAYS_OF_THE_WEEK;
import com.dradalor.lutronhome.common.WeeklySchedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HVACSchedule extends DradalorDomainObject implements WeeklySchedule {

    private int mScheduleNumber;
    private boolean mScheduleEnabled;
    private Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean> mDays;
    private ArrayList<HVACEvent> mEvents = new ArrayList<HVACEvent>();

    public HVACSchedule(DradalorDomainObject p, DradalorObjectType ot, String name, int scheduleNumber, String isEnabled) {
        super(p, ot, name);
        // All seven days are put in up front. getDays, setDays and getSelectedDays only walk the
        // existing keys, so a missing day could never be set.
        mDays = new HashMap<DAYS_OF_THE_WEEK, Boolean>();
        mDays.put(DAYS_OF_THE_WEEK.Monday, false);
        mDays.put(DAYS_OF_THE_WEEK.Tuesday, false);
        mDays.put(DAYS_OF_THE_WEEK.Wednesday, false);
        mDays.put(DAYS_OF_THE_WEEK.Thursday, false);
        mDays.put(DAYS_OF_THE_WEEK.Friday, false);
        mDays.put(DAYS_OF_THE_WEEK.Saturday, false);
        mDays.put(DAYS_OF_THE_WEEK.Sunday, false);

        this.mScheduleNumber = scheduleNumber;
        // Only the exact text "TRUE" or "FALSE" is recognised. Anything else leaves the schedule
        // disabled, and a null argument throws.
        if (isEnabled.equals("TRUE")) {
            mScheduleEnabled = true;
        } else if (isEnabled.equals("FALSE")) {
            mScheduleEnabled = false;
        }
    }

    /**
     * Copy Constructor
     *
     * @param scheduleToCopy the schedule to copy
     */
    public HVACSchedule(HVACSchedule scheduleToCopy) {
        super(scheduleToCopy.mParent, scheduleToCopy.mObjectType, scheduleToCopy.mName);
        // Copies the event list but not the HVACEvent objects, so edits to an event show in both
        // schedules. The day map is copied, so day changes stay separate.
        mEvents.addAll(scheduleToCopy.mEvents);
        mDays = new HashMap<DAYS_OF_THE_WEEK, Boolean>();
        mDays.putAll(scheduleToCopy.mDays);
        mScheduleNumber = scheduleToCopy.mScheduleNumber;
        mScheduleEnabled = scheduleToCopy.mScheduleEnabled;
    }

    /**
     * Retreives the days that this schedule appears on
     *
     * @return the days that this schedule appears on as a list of strings
     */
    public List<String> getDays() {
        List<String> d = new ArrayList<String>();
        // Order follows HashMap iteration, not weekday order.
        for (DAYS_OF_THE_WEEK day : mDays.keySet()) {
            if (mDays.get(day)) {
                d.add(day.toString());
            }
        }
        return d;
    }

    /**
     * Return an array with the selected days. Elements are marked as true if selected, false if unselected.
     * The days are indexed by their ordinal.
     *
     * @return an array marking the selected days
     */
    @Override
    public boolean[] getSelectedDays() {
        boolean[] selected = new boolean[7];

        for (DAYS_OF_THE_WEEK day : mDays.keySet()) {
            // Indexed by the enum ordinal, so the seven days fill indexes 0 to 6.
            selected[day.ordinal()] = mDays.get(day);
        }

        return selected;
    }

    /**
     * Sets the days for which this schedule appears on
     *
     * @param d a string list of days when the schedule is active
     */
    public void setDays(List<String> d) {
        for (DAYS_OF_THE_WEEK day : mDays.keySet()) {
            // Each day is matched by its enum name. Days absent from d are cleared, unknown names
            // are ignored, and a null list throws.
            mDays.put(day, d.contains(day.toString()));
        }
    }

    /**
     * Remove a day from this schedule
     *
     * @param day
     */
    @Override
    public void removeDay(DAYS_OF_THE_WEEK day) {
        mDays.put(day, false);
    }

    /**
     * Add a day to this schedule
     *
     * @param day
     */
    @Override
    public void addDay(DAYS_OF_THE_WEEK day) {
        mDays.put(day, true);
    }

    /**
     * Adds an HVACEvent to this schedule
     *
     * @param event the event to add
     */
    public void addEvent(HVACEvent event) {
        mEvents.add(event);
    }

    /**
     * Retreives the events associated with this schedule
     *
     * @return a list of HVACEvents that this schedule has
     */
    public ArrayList<HVACEvent> getEvents() {
        // Returns the live list, so adding to it adds events to this schedule.
        return mEvents;
    }

    /**
     * Sets the schedule number of this HVACSchedule
     *
     * @param num the schedule number to set
     */
    public void setScheduleNumber(int num) {
        this.mScheduleNumber = num;
    }

    /**
     * Gets the schedule number of this HVACSchedule
     *
     * @return the schedule number
     */
    public int getScheduleNumber() {
        return mScheduleNumber;
    }

    /**
     * Sets whether this schedule is enabled or not
     *
     * @param en boolean that sets the enabled state of this schedule
     */
    public void setScheduleEnabled(boolean en) {
        this.mScheduleEnabled = en;
    }

    /**
     * Determines if this schedule is enabled
     *
     * @return a boolean
     */
    public boolean isScheduleEnabled() {
        return mScheduleEnabled;
    }

    /**
     * Returns the HVAC that this schedule belongs to.
     *
     * @return HVAC that this schedule belongs to.
     */
    public HVAC getHVAC() {
        // Returns null when the parent is not an HVAC.
        if (mParent instanceof HVAC) {
            return (HVAC) mParent;
        } else {
            return null;
        }
    }
}
