package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DradalorConstant.OffsetType;
import com.dradalor.lutronhome.common.DradalorConstant.VariableEvent;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.manager.SystemTimeManager;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Superclass for dealing with Timeclock commands
 */
public abstract class TimeClockEvent extends ProgrammableDradalorDomainObject implements
        Comparable<TimeClockEvent> {

    /**
     * The event number of events that are not yet numbered
     */
    private static final int NEW_EVENT_NUMBER = -1;
    /**
     * The modes that this event is tied to
     */
    protected List<TimeclockMode> mModes;
    /**
     * The hours of the time in 24hr format
     */
    private int mHours;
    /**
     * Then minutes of the time
     */
    private int mMinutes;
    /**
     * Any offset added to this event
     */
    private int mOffsetHours;
    /**
     * Any offset added to this event
     */
    private int mOffsetMinutes;
    /**
     * The number of this event
     */
    protected int mEventNumber;
    /**
     * Sunset, Sunrise, or null
     */
    private VariableEvent mVariableEvent;
    /**
     * The type of offset for this event (at, fixed, after, before)
     */
    private OffsetType mOffsetType;
    /**
     * Flag for if this event is enabled
     */
    private boolean mEnabled;
    /**
     * Flag dictating whether or not this TimeClockEvent can be added to groups after it's been
     * created.
     */
    private boolean mIsTimeClockEventTweakable;

    /**
     * Normal constructor
     *
     * @param parent     The parent domain object
     * @param objectType The type of this object
     * @param name       The name of the object
     */
    public TimeClockEvent(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
        super(parent, objectType, name);
        // Unnumbered events keep -1 so that isNewEvent() stays true until setEventNumber assigns a
        // real number.
        mEventNumber = NEW_EVENT_NUMBER;
        setEnabled(false);
        mModes = new ArrayList<TimeclockMode>();
    }

    /**
     * Copy constructor.  Should be called by derived classes when being copied, this will properly
     * copy all fields from the superclass over to the new object.
     *
     * @param eventToCopy The event to copy
     */
    protected TimeClockEvent(TimeClockEvent eventToCopy) {
        super(eventToCopy.mParent, eventToCopy.mObjectType, eventToCopy.mName);

        // Each Action is rebuilt with this new event passed in, so the copy's list holds new
        // Action objects rather than the original's.
        mActions = new ArrayList<Action>();

        for (Action action : eventToCopy.mActions) {
            mActions.add(new Action(action, this));
        }

        mName = eventToCopy.mName;
        mHours = eventToCopy.mHours;
        mMinutes = eventToCopy.mMinutes;
        mOffsetHours = eventToCopy.mOffsetHours;
        mOffsetMinutes = eventToCopy.mOffsetMinutes;
        mEventNumber = eventToCopy.mEventNumber;

        // A fresh list, so adding or removing modes on the copy leaves the original's list alone;
        // the TimeclockMode objects themselves are shared.
        mModes = new ArrayList<TimeclockMode>();
        mModes.addAll(eventToCopy.mModes);

        mVariableEvent = eventToCopy.mVariableEvent;
        mOffsetType = eventToCopy.mOffsetType;
        mEnabled = eventToCopy.mEnabled;
        mIsTimeClockEventTweakable = eventToCopy.mIsTimeClockEventTweakable;
    }


    /**
     * @return The name of the action
     */
    @Override
    public String getName() {
        return mName;
    }

    /**
     * @param name The new name of the object
     */
    @Override
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Set the event type (either fixed or variable soley on the XML text).  Based on the xml, this
     * will set the OffsetType to Fixed or At.
     *
     * @param type A string representing either a fixed or variable timeclock event.
     */
    public void setType(String type) {
        // Any other string leaves the offset type unchanged; a null type throws
        // NullPointerException.
        if (type.equals("Fixed"))
            this.mOffsetType = OffsetType.Fixed;
        else if (type.equals("Variable"))
            this.mOffsetType = OffsetType.At;
    }

    /**
     * @return The hour of the action
     */
    public int getHours() {
        return mHours;
    }

    /**
     * @return The minutes of the action
     */
    public int getMinutes() {
        return mMinutes;
    }

    /**
     * @param longTime If true, will return long time.
     * @return The time as a string
     */
    public String getTimeForDisplay(boolean longTime) {
        String out;
        // Fixed shows the clock time and At shows only the sunrise or sunset label. Every other
        // offset type, including null, takes the offset branch below.
        if (mOffsetType == OffsetType.Fixed) {
            out = TimeclockHelper.get12HrDisplayString(mHours, mMinutes);
        } else if (mOffsetType == OffsetType.At) {
            // Any variable event other than Sunrise, including null, is labelled as sunset.
            if (mVariableEvent == VariableEvent.Sunrise) {
                out = GUIGlobalSettings.getContext().getString(R.string.time_sunrise);
            } else {
                out = GUIGlobalSettings.getContext().getString(R.string.time_sunset);
            }
        } else {
            //Now we know that it is an offset
            String varEventOffsetFormat = GUIGlobalSettings.getContext().getString(R.string.var_event_offset_format);

            // The format's $OFFSET$ and $VAREVENT$ placeholders are replaced. Any offset type
            // other than After, including null, is worded as "before".
            if (mOffsetType == OffsetType.After) {
                String offset;

                if (!longTime) {
                    offset = shortOffsetTime();
                } else {
                    offset = longOffsetTime();
                }

                if (mVariableEvent == VariableEvent.Sunrise) {
                    out =
                            varEventOffsetFormat.replace(
                                    "$OFFSET$", offset).replace(
                                    "$VAREVENT$",
                                    GUIGlobalSettings.getContext().getString(R.string.time_after_sunrise));
                } else {
                    out =
                            varEventOffsetFormat.replace(
                                    "$OFFSET$", offset).replace(
                                    "$VAREVENT$",
                                    GUIGlobalSettings.getContext().getString(R.string.time_after_sunset));
                }
            } else {
                String offset;

                if (!longTime) {
                    offset = shortOffsetTime();
                } else {
                    offset = longOffsetTime();
                }

                if (mVariableEvent == VariableEvent.Sunrise) {
                    out =
                            varEventOffsetFormat.replace(
                                    "$OFFSET$", offset).replace(
                                    "$VAREVENT$",
                                    GUIGlobalSettings.getContext().getString(R.string.time_before_sunrise));
                } else {
                    out =
                            varEventOffsetFormat.replace(
                                    "$OFFSET$", offset).replace(
                                    "$VAREVENT$",
                                    GUIGlobalSettings.getContext().getString(R.string.time_before_sunset));
                }
            }
        }

        return out;
    }

    /**
     * @return The long string representation of this timeclock event's offset
     */
    public String longOffsetTime() {
        return TimeclockHelper.hrsMinsDisplay(mOffsetHours, mOffsetMinutes);
    }

    /**
     * Expects a sign character followed by "HH:MM". For example, "+01:33" gives {1, 33}. The sign
     * is ignored, and strings shorter than six characters throw StringIndexOutOfBoundsException.
     */
    public static int[] parseOffset(String offset) {
        int[] out = new int[2];

        out[0] = Integer.parseInt(offset.substring(1, 3));
        out[1] = Integer.parseInt(offset.substring(4, 6));

        return out;
    }

    /**
     * @return The short string representation of this timeclock event's offset
     */
    private String shortOffsetTime() {
        // Hours are not padded, so 1 hour 5 minutes starts as "1:" followed by the padded minutes.
        return Integer.toString(mOffsetHours) + ":" +
                TimeclockHelper.pad(mOffsetMinutes);
    }

    /**
     * @param time The new time of the object
     */
    public void setTime(String time) {
        // Hours are everything before the first colon and minutes are the two characters after it.
        // Both "7:05" and "07:05:00" give 7 and 5. A string with no colon throws.
        this.mHours =
                Integer.parseInt(time.substring(0, time.indexOf(':')));
        this.mMinutes =
                Integer.parseInt(time.substring(time.indexOf(':') + 1,
                        time.indexOf(':') + 3));
    }

    /**
     * Set the time for this event based on hours and minutes
     *
     * @param hour The hour
     * @param minute The minute
     */
    public void setTimeFrom24Hr(int hour, int minute) {
        mHours = hour;
        mMinutes = minute;
    }

    /**
     * @return The event number of the object
     */
    public int getEventNumber() {
        return mEventNumber;
    }

    /**
     * @param eventNumber The new event number
     */
    public void setEventNumber(int eventNumber) {
        this.mEventNumber = eventNumber;
    }

    /**
     * @return A comma separated list of the modes associated with this event
     */
    public String getModesString() {
        String modes = "";
        for (TimeclockMode mode : mModes) {
            // The first name gets no separator, for example "Day, Night". Order follows mModes,
            // which matters to areEventPropertiesEqual.
            if (modes.equals(""))
                modes += mode.getName();
            else
                modes += ", " + mode.getName();
        }

        return modes;
    }

    /**
     * Returns, for each mode of the parent timeclock other than suspend, whether this event uses it
     */
    public boolean[] getSelectedModes() {

        // The parent must be a TimeClock. Index i matches the order of getModesWithoutSuspend(),
        // and membership is tested with contains().
        List<TimeclockMode> parentModes = ((TimeClock) this.getParent()).getModesWithoutSuspend();
        boolean[] selectedModes = new boolean[parentModes.size()];

        for (int i = 0; i < parentModes.size(); i++) {
            selectedModes[i] = mModes.contains(parentModes.get(i));
        }

        return selectedModes;

    }

    public int getNumberOfModes() {
        return mModes.size();
    }

    /**
     * Abstract method for a schedule to get the next time to execute
     *
     * @return The next fire time of this schedule
     */
    public abstract Date getNextFireTime();

    /**
     * Set the variable event for this event
     *
     * @param variableEvent The event
     */
    public void setVariableEvent(VariableEvent variableEvent) {
        this.mVariableEvent = variableEvent;
    }

    /**
     * @return The type of variable event for this event
     */
    public VariableEvent getVariableEvent() {
        return mVariableEvent;
    }

    /**
     * @return The offset type for this event
     */
    public OffsetType getOffsetType() {
        return mOffsetType;
    }

    /**
     * Set the offset type
     *
     * @param type The type of offset
     */
    public void setOffsetType(OffsetType type) {
        this.mOffsetType = type;
    }

    /**
     * Set the offset of the event
     *
     * @param offset A string representing the offset (e.g. '+01:33' translates to a positive offset
     * of one hour and thirty three minutes)
     */
    public void setOffset(String offset) {
        // The sign at index 0 only picks the type. Hours are always read from characters 1-2 and
        // minutes from index 4 to the end, so "-00:45" gives Before, 0 h, 45 min.
        if (offset.startsWith("-"))
            this.mOffsetType = OffsetType.Before;
        else if (offset.startsWith("+"))
            this.mOffsetType = OffsetType.After;
        else
            this.mOffsetType = OffsetType.At;

        this.mOffsetHours = Integer.parseInt(offset.substring(1, 3));
        this.mOffsetMinutes = Integer.parseInt(offset.substring(4));
    }

    /**
     * Set the TimeClockEvent's tweakable flag.  Tweakable flag dictates whether or not this
     * TimeClockEvent can be added to groups after the event has been created.
     *
     * @param mIsTimeClockTweakable The flag indicating whether or not this TimeClockEvent can be
     * tweaked after creation.
     */
    public void setIsTimeClockEventTweakable(boolean mIsTimeClockTweakable) {
        this.mIsTimeClockEventTweakable = mIsTimeClockTweakable;
    }

    /**
     * Tweakable flag dictates whether or not this TimeClockEvent can be added to groups after the
     * event has been created.
     *
     * @return True if the timeClockEvent is tweakable. If false, the event cannot be modified
     * after it was created.
     */
    public boolean isTimeClockEventTweakable() {
        return mIsTimeClockEventTweakable;
    }

    /**
     * @return The offset hours
     */
    public int getOffsetHours() {
        return mOffsetHours;
    }

    /**
     * @return The offset minutes
     */
    public int getOffsetMinutes() {
        return mOffsetMinutes;
    }

    /**
     * @param hours The new offset hours
     */
    public void setOffsetHours(int hours) {
        mOffsetHours = hours;
    }

    /**
     * @param mins The new offset minutes
     */
    public void setOffsetMinutes(int mins) {
        mOffsetMinutes = mins;
    }

    /**
     * Sets the modes for this TimeClock Event
     *
     * @param string The mode as a comma separated string
     */
    public void setModes(String string) {
        // Null leaves the modes unchanged. Matched modes are appended without clearing the
        // existing ones, so repeated calls can add duplicates.
        if (string != null) {
            String[] modeNames = string.split(",");
            // The parent must be a TimeClock, otherwise this throws ClassCastException.
            TimeClock tc = (TimeClock) this.mParent;

            for (String s : modeNames) {
                for (TimeclockMode mode : tc.getModes()) {
                    // Names must match exactly with no trimming, so the " B" in "A, B" matches no
                    // mode. Unknown names are skipped.
                    if (mode.getName().equals(s)) {
                        mModes.add(mode);
                        break;
                    }
                }
            }
        }
    }

    /**
     * @return The list of timeclock modes
     */
    public List<TimeclockMode> getModes() {
        // Returns the internal list itself, so callers' changes affect this event.
        return mModes;
    }

    public void setModes(List<TimeclockMode> modes) {
        // Keeps the caller's list by reference, so later addMode/removeMode calls change that list
        // too.
        mModes = modes;
    }

    /**
     * Add a mode to this timeclock event
     *
     * @param mode The mode to add
     */
    public void addMode(TimeclockMode mode) {
        mModes.add(mode);
    }

    /**
     * Remove a timeclock mode
     *
     * @param mode The mode to remove
     */
    public void removeMode(TimeclockMode mode) {
        mModes.remove(mode);
    }

    /**
     * Some events are days of the week, some are days of the month, etc...
     *
     * @param otherEvent The event to compare with
     *
     * @return True if the two events have equal day parameters
     */
    public abstract boolean areDaysEqual(TimeClockEvent otherEvent);

    /**
     * @return True if the event is enabled
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Set the event enabled or disabled
     *
     * @param mEnabled True if enabled
     */
    public void setEnabled(boolean mEnabled) {
        this.mEnabled = mEnabled;
    }

    /**
     * @param otherEvent The event to compare with
     *
     * @return True if this event and the other event are set for the same relative time
     */
    public boolean isTimeEqual(TimeClockEvent otherEvent) {
        // Raw fields are compared for every offset type. Two Fixed events with different leftover
        // offset values are therefore not equal.
        return
                this.mHours == otherEvent.mHours &&
                        this.mMinutes == otherEvent.mMinutes &&
                        this.mOffsetHours == otherEvent.mOffsetHours &&
                        this.mOffsetMinutes == otherEvent.mOffsetMinutes &&
                        this.mOffsetType == otherEvent.mOffsetType &&
                        this.mVariableEvent == otherEvent.mVariableEvent;
    }

    /**
     * @param otherEvent The event to compare with
     *
     * @return True if the name, modes, days, time and event number of this timeclock event are
     * equal to those of the other event
     */
    public boolean areEventPropertiesEqual(TimeClockEvent otherEvent) {
        // mName must be non-null. Modes are compared by their joined names, so the same modes in a
        // different order are unequal.
        return this.mName.equals(otherEvent.mName) &&
                this.getModesString().equals(otherEvent.getModesString()) &&
                this.areDaysEqual(otherEvent) &&
                this.isTimeEqual(otherEvent) &&
                this.mEventNumber == otherEvent.mEventNumber;
    }

    /**
     * TimeClock events are "less" than if the relative time in the day is before the other event.
     * If they occur at the same time, they are equal
     */
    @Override
    public int compareTo(TimeClockEvent another) {
        // Only the time of day counts. Events at the same minute compare as 0 whatever their days,
        // names or modes.
        Date thisDate = getTimeInDay();
        Date otherDate = another.getTimeInDay();
        return thisDate.before(otherDate) ? -1 : thisDate.after(otherDate) ? 1 : 0;
    }

    /**
     * Gets the relative time for this event in the current day. For Variable events, it uses
     * 7:00 for sunrise or 19:00 for sunset, plus or minus the offset
     *
     * @return The time for this event in the appropriate day
     */
    public Date getTimeInDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(SystemTimeManager.getInstance().getCurrentTime());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Fixed events use the stored hours and minutes. Variable events use nominal 7:00 and
        // 19:00 anchors, not real sun times. If the variable event is null, the current hour and
        // minute stay in place.
        if (mOffsetType == OffsetType.Fixed) {
            cal.set(Calendar.HOUR_OF_DAY, mHours);
            cal.set(Calendar.MINUTE, mMinutes);
        } else {
            if (mVariableEvent == VariableEvent.Sunrise) {
                cal.set(Calendar.HOUR_OF_DAY, 7);
                cal.set(Calendar.MINUTE, 0);
            } else if (mVariableEvent == VariableEvent.Sunset) {
                cal.set(Calendar.HOUR_OF_DAY, 19);
                cal.set(Calendar.MINUTE, 0);
            }

            // Calendar.add rolls into neighbouring days. For example, 2:30 before sunset gives
            // 16:30, and 6:00 after sunset gives 01:00 on the next day.
            if (mOffsetType == OffsetType.Before) {
                cal.add(Calendar.MINUTE, -mOffsetMinutes);
                cal.add(Calendar.HOUR_OF_DAY, -mOffsetHours);
            } else if (mOffsetType == OffsetType.After) {
                cal.add(Calendar.MINUTE, mOffsetMinutes);
                cal.add(Calendar.HOUR_OF_DAY, mOffsetHours);
            }
        }

        return cal.getTime();
    }

    public TimeClock getParentTimeClock() {
        return (TimeClock) getParent();
    }

    public boolean isNewEvent() {
        return this.mEventNumber == NEW_EVENT_NUMBER;
    }
}
