package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhomeplus.R;

/**
 * Class that represents an HVAC Event
 *
 */
public class HVACEvent extends DradalorDomainObject {

    /**
     * These match the values setEventEnabled accepts: 0 is disabled, 1 is enabled.
     */
    private static final int DISABLE = 0;
    private static final int ENABLE = 1;

    private int mHeatSetpoint;
    private int mCoolSetpoint;
    private int mEventEnabled;
    private String mEventTime;
    private int mEventNumber;

    public HVACEvent(DradalorDomainObject p, DradalorObjectType ot, String name) {
        super(p, ot, name);
        // super stores the raw name, then the four known names are replaced with localized text.
        // Any other name is kept as given. A null name throws here. An app context must already be
        // set up.
        if (name.equals("Awake")) {
            name = GUIGlobalSettings.getContext().getString(R.string.awake_hvac_event);
        } else if (name.equals("Away")) {
            name = GUIGlobalSettings.getContext().getString(R.string.away_hvac_event);
        } else if (name.equals("Home")) {
            name = GUIGlobalSettings.getContext().getString(R.string.home_hvac_event);
        } else if (name.equals("Sleep")) {
            name = GUIGlobalSettings.getContext().getString(R.string.sleep_hvac_event);
        }
        mName = name;
    }

    /**
     * Sets this event's heat setpoint
     *
     * @param setpoint the heat setpoint to set
     */
    public void setHeatSetpoint(int setpoint) {
        this.mHeatSetpoint = setpoint;
    }

    /**
     * Retreives this event's heat setpoint
     *
     * @return this event's heat setpoint
     */
    public int getHeatSetpoint() {
        return mHeatSetpoint;
    }

    /**
     * Sets this event's cool setpoint
     *
     * @param setpoint the cool setpoint to set
     */
    public void setCoolSetpoint(int setpoint) {
        this.mCoolSetpoint = setpoint;
    }

    /**
     * Retreives this event's cool setpoint
     *
     * @return this event's cool setpoint
     */
    public int getCoolSetpoint() {
        return mCoolSetpoint;
    }

    /**
     * Sets this event to enabed or disabled
     *
     * @param enabled 1 if this event should be enabled, 0 otherwise
     */
    public void setEventEnabled(int enabled) {
        this.mEventEnabled = enabled;
    }

    /**
     * Disables this event
     */
    public void disableEvent() {
        mEventEnabled = DISABLE;
    }

    /**
     * Enables this event
     */
    public void enableEvent() {
        mEventEnabled = ENABLE;
    }

    /**
     * Determines if this event is currently enabled
     *
     * @return a boolean representing the event's enabled state
     */
    public boolean getEventEnabled() {
        // Only exactly 1 counts as enabled. Any other stored value, such as 2 or -1, reads as
        // disabled.
        return mEventEnabled == ENABLE;

    }

    /**
     * Sets this event's time.
     *
     * @param eventTime the time of the event
     */
    public void setEventTime(String eventTime) {
        this.mEventTime = eventTime;
    }

    /**
     * Gets this event's time.
     *
     * @return this event's time.
     */
    public String getEventTime() {
        return mEventTime;
    }

    /**
     * Sets this event's event number
     *
     * @param num the event number.
     */
    public void setEventNumber(int num) {
        this.mEventNumber = num;
    }

    /**
     * Gets this event's event number
     *
     * @return the event number
     */
    public int getEventNumber() {
        return mEventNumber;
    }
}
