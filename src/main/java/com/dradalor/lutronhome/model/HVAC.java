package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.common.HVACHelper;

import java.util.ArrayList;

/**
 * Class to represent an HVAC loop
 *
 */
public class HVAC extends DradalorDomainObject implements DradalorIntegrationObject {

    /**
     * Set true by setAvailableMiscModes when ECO is among the modes; nothing in this class sets it
     * back to false.
     */
    private boolean mHasEcoMode = false;
    private boolean mIsSingleSetpoint = false;
    /**
     * Starts true and is cleared by any of the three schedule misc modes. With no misc modes, or
     * only ECO and SINGLE_SETPOINT, it stays true.
     */
    private boolean mNoScheduling = true;
    private boolean mCanEditSchedule = false;
    private boolean mCanViewSchedule = false;
    private boolean mCanTurnScheduleOnOff = false;
    private int mIntegrationID;
    private int mMaxHeatSet;
    private int mMaxCoolSet;
    private int mMinHeatSet;
    private int mHeatCoolDelta;

    private int mTemperatureUnits;
    private DradalorSparseArray<HVACSchedule> mSchedules = new DradalorSparseArray<HVACSchedule>();
    /**
     * These three lists stay null until their setter has run.
     */
    private ArrayList<HVACHelper.HvacOperatingMode> mAvailableOperatingModes;
    private ArrayList<HVACHelper.FanMode> mAvailableFanModes;
    private ArrayList<HVACHelper.MiscMode> mAvailableMiscModes;

    private int mMinCoolSet;

    @Override
    public Integer getIntegrationId() {
        return mIntegrationID;
    }

    @Override
    public void setIntegrationId(Integer iID) {
        this.mIntegrationID = iID;
    }

    public HVAC(DradalorDomainObject p, DradalorObjectType ot, String name) {
        super(p, ot, name);
    }

    /**
     * Set the Max Heat Setpoint
     *
     * @param maxHeatSet Max Heat Setpoint
     */
    public void setMaxHeatSet(int maxHeatSet) {
        this.mMaxHeatSet = maxHeatSet;
    }

    /**
     * Retrieve the Max Heat Setpoint
     *
     * @return Max Heat Setpoint
     */
    public int getMaxHeatSet() {
        return mMaxHeatSet;
    }

    /**
     * Set the Max Cool Setpoint
     *
     * @param maxCoolSet Max Cool Setpoint
     */
    public void setMaxCoolSet(int maxCoolSet) {
        this.mMaxCoolSet = maxCoolSet;
    }

    /**
     * Retrieve the Max Cool Setpoint
     *
     * @return Max Cool Setpoint
     */
    public int getMaxCoolSet() {
        return mMaxCoolSet;
    }

    /**
     * Set the Min Heat Setpoint
     *
     * @param minHeatSet Min Heat Setpoint
     */
    public void setMinHeatSet(int minHeatSet) {
        this.mMinHeatSet = minHeatSet;
    }

    /**
     * Retrieve the Min Heat Setpoint
     *
     * @return Min Heat Setpoint
     */
    public int getMinHeatSet() {
        return mMinHeatSet;
    }

    /**
     * Set the Heat Cool Delta
     *
     * @param heatCoolDelta Heat Cool Delta
     */
    public void setHeatCoolDelta(int heatCoolDelta) {
        this.mHeatCoolDelta = heatCoolDelta;
    }

    /**
     * Retrieve the Heat Cool Delta
     *
     * @return HeatCoolDelta
     */
    public int getHeatCoolDelta() {
        return mHeatCoolDelta;
    }

    /**
     * Set the Min Cool Setpoint
     *
     * @param minCoolSet Min Cool Setpoint
     */
    public void setMinCoolSet(int minCoolSet) {
        this.mMinCoolSet = minCoolSet;
    }

    /**
     * Retrieve the Min Cool Setpoint
     *
     * @return Min Cool Setpoint
     */
    public int getMinCoolSet() {
        return mMinCoolSet;
    }

    /**
     * Retrieves all the schedules associated with this HVAC
     *
     * @return the schedules keyed by schedule number
     */
    public DradalorSparseArray<HVACSchedule> getSchedules() {
        return mSchedules;
    }

    /**
     * Associate and HVACSchedule with this HVAC
     *
     * @param s the schedule to add
     */
    public void addSchedule(HVACSchedule s) {
        // A null schedule is ignored. Schedules are keyed by their schedule number, so the number
        // must be set before adding.
        if (s != null) {
            mSchedules.put(s.getScheduleNumber(), s);
        }
    }

    /**
     * Sets the units that this HVAC is using
     *
     * @param units
     */
    public void setTemperatureUnits(int units) {
        this.mTemperatureUnits = units;
    }

    /**
     * Retrieves the units that the HVAC is using
     */
    public int getTemperatureUnits() {
        return mTemperatureUnits;
    }

    /**
     * Sets the operating modes for this HVAC from a comma separated list,
     * or the default modes if the list is null
     */
    public void setAvailableOperatingModes(String modeList) {
        // A new list is built on each call, so earlier modes never carry over.
        mAvailableOperatingModes = new ArrayList<HVACHelper.HvacOperatingMode>();

        // A null list means the loop sent none, so the full default set is used. DRY and FAN are
        // never defaults.
        if (modeList == null) {
            mAvailableOperatingModes.add(HVACHelper.HvacOperatingMode.HEAT);
            mAvailableOperatingModes.add(HVACHelper.HvacOperatingMode.COOL);
            mAvailableOperatingModes.add(HVACHelper.HvacOperatingMode.AUTO);
            mAvailableOperatingModes.add(HVACHelper.HvacOperatingMode.OFF);
            mAvailableOperatingModes.add(HVACHelper.HvacOperatingMode.EM_HEAT);
        } else {
            // Names are trimmed and then matched case-sensitively. Unknown names are dropped and
            // duplicates are kept. For example, "Heat, Cool,heat,Fan" gives [HEAT, COOL, FAN]. An
            // empty string gives an empty list, not the defaults.
            String[] modes = modeList.split(",");

            for (String m : modes) {
                m = m.trim();
                HVACHelper.HvacOperatingMode l = getOperatingModeForString(m);
                if (l != HVACHelper.HvacOperatingMode.invalid) {
                    mAvailableOperatingModes.add(l);
                }
            }
        }
    }

    /**
     * Set the available operating modes
     *
     * @param modes
     */
    public void setAvailableOperatingModes(ArrayList<HVACHelper.HvacOperatingMode> modes) {
        // Stores the caller's list itself, so later changes to that list show up here.
        mAvailableOperatingModes = modes;
    }

    /**
     * Returns invalid, never null, for an unmatched name so callers can filter on it.
     */
    private static HVACHelper.HvacOperatingMode getOperatingModeForString(String m) {
        if (m.equals(HEAT)) {
            return HVACHelper.HvacOperatingMode.HEAT;
        } else if (m.equals(COOL)) {
            return HVACHelper.HvacOperatingMode.COOL;
        } else if (m.equals(AUTO)) {
            return HVACHelper.HvacOperatingMode.AUTO;
        } else if (m.equals(EM_HEAT)) {
            return HVACHelper.HvacOperatingMode.EM_HEAT;
        } else if (m.equals(DRY)) {
            return HVACHelper.HvacOperatingMode.DRY;
        } else if (m.equals(FAN)) {
            return HVACHelper.HvacOperatingMode.FAN;
        } else if (m.equals(OFF)) {
            return HVACHelper.HvacOperatingMode.OFF;
        }

        return HVACHelper.HvacOperatingMode.invalid;
    }

    /**
     * Retrieve the available operating modes for this HVAC
     *
     * @return the modes as an ArryList
     */
    public ArrayList<HVACHelper.HvacOperatingMode> getAvailableOperatingModes() {
        // Returns the live list; changes made by the caller alter this HVAC's modes.
        return mAvailableOperatingModes;
    }

    /**
     * Sets the fan modes for this HVAC from a comma separated list,
     * or the default modes if the list is null
     */
    public void setAvailableFanModes(String modeList) {
        mAvailableFanModes = new ArrayList<HVACHelper.FanMode>();

        // A null list gives only AUTO and ON. The speed modes must be listed explicitly.
        if (modeList == null) {
            mAvailableFanModes.add(HVACHelper.FanMode.AUTO);
            mAvailableFanModes.add(HVACHelper.FanMode.ON);
        } else {
            String[] modes = modeList.split(",");
            for (String m : modes) {
                m = m.trim();
                HVACHelper.FanMode l = getFanModeForString(m);
                if (l != HVACHelper.FanMode.invalid) {
                    mAvailableFanModes.add(l);
                }
            }
        }
    }

    private static HVACHelper.FanMode getFanModeForString(String m) {
        if (m.equals(AUTO)) {
            return HVACHelper.FanMode.AUTO;
        } else if (m.equals(ON)) {
            return HVACHelper.FanMode.ON;
        } else if (m.equals(HIGH)) {
            return HVACHelper.FanMode.HIGH;
        } else if (m.equals(MEDIUM)) {
            return HVACHelper.FanMode.MEDIUM;
        } else if (m.equals(LOW)) {
            return HVACHelper.FanMode.LOW;
        } else if (m.equals(CYCLE)) {
            // The text "Cycler" maps to CYCLE.
            return HVACHelper.FanMode.CYCLE;
        } else if (m.equals(TOP)) {
            return HVACHelper.FanMode.TOP;
        }

        return HVACHelper.FanMode.invalid;
    }

    /**
     * Retrieves the fan modes for this HVAC
     *
     * @return the modes as an ArrayList
     */
    public ArrayList<HVACHelper.FanMode> getAvailableFanModes() {
        return mAvailableFanModes;
    }

    /**
     * Sets the misc modes for this HVAC from a comma separated list,
     * or the default modes if the list is null, and updates the
     * capability flags accordingly
     */
    public void setAvailableMiscModes(String modeList) {
        mAvailableMiscModes = new ArrayList<HVACHelper.MiscMode>();

        // The defaults switch on eco and all three schedule capabilities but not SINGLE_SETPOINT.
        if (modeList == null) {
            mAvailableMiscModes.add(HVACHelper.MiscMode.ECO);
            mAvailableMiscModes.add(HVACHelper.MiscMode.SCHEDULE_EDITABLE);
            mAvailableMiscModes.add(HVACHelper.MiscMode.SCHEDULE_VISIBLE);
            mAvailableMiscModes.add(HVACHelper.MiscMode.SCHEDULE_ON_OFF);
        } else {
            String[] modes = modeList.split(",");

            for (String m : modes) {
                m = m.trim();
                HVACHelper.MiscMode l = getMiscModeForString(m);
                if (l != HVACHelper.MiscMode.invalid) {
                    mAvailableMiscModes.add(l);
                }
            }
        }

        // Flags are only ever raised here. A later call with fewer modes leaves flags set by an
        // earlier call unchanged.
        for (HVACHelper.MiscMode m : mAvailableMiscModes) {
            switch (m) {
                case ECO:
                    mHasEcoMode = true;
                    break;
                case SINGLE_SETPOINT:
                    mIsSingleSetpoint = true;
                    break;
                case SCHEDULE_EDITABLE:
                    mCanEditSchedule = true;
                    mNoScheduling = false;
                    break;
                case SCHEDULE_VISIBLE:
                    mCanViewSchedule = true;
                    mNoScheduling = false;
                    break;
                case SCHEDULE_ON_OFF:
                    mCanTurnScheduleOnOff = true;
                    mNoScheduling = false;
                default:
                    break;
            }
        }
    }

    private static HVACHelper.MiscMode getMiscModeForString(String m) {
        // Matches against the text constants at the bottom of the class, case-sensitively.
        if (m.equals(ECO)) {
            return HVACHelper.MiscMode.ECO;
        } else if (m.equals(SCHEDULE_VISIBLE)) {
            return HVACHelper.MiscMode.SCHEDULE_VISIBLE;
        } else if (m.equals(SCHEDULE_EDITABLE)) {
            return HVACHelper.MiscMode.SCHEDULE_EDITABLE;
        } else if (m.equals(SCHEDULE_ON_OFF)) {
            return HVACHelper.MiscMode.SCHEDULE_ON_OFF;
        } else if (m.equals(SINGLE_SETPOINT)) {
            return HVACHelper.MiscMode.SINGLE_SETPOINT;
        }

        return HVACHelper.MiscMode.invalid;
    }

    /**
     * Determines if this hvac object has eco mode enabled.
     *
     * @return true if the eco mode is enabled, false otherwise.
     */
    public boolean hasEcoMode() {
        return mHasEcoMode;
    }

    /**
     * Determines if this hvac object has a single setpoint or not.
     *
     * @return true if the hvac has a single setpoint, false otherwise.
     */
    public boolean isSingleSetpoint() {
        return mIsSingleSetpoint;
    }

    /**
     * Determines if this hvac object has no scheduling.
     *
     * @return true if the hvac has no scheduling, false otherwise.
     */
    public boolean hasNoScheduling() {
        return mNoScheduling;
    }

    /**
     * Determines if the schedule for this hvac object is visible or not.
     *
     * @return true if the schedule is visible, false otherwise.
     */
    public boolean isScheduleVisible() {
        return mCanViewSchedule;
    }

    /**
     * Determines if this schedule is editable or not.
     *
     * @return true if the schedule is editable, false otherwise
     */

    public boolean isScheduleEditable() {
        return mCanEditSchedule;
    }

    /**
     * Determines if the schedule for this hvac object can be turned on/off
     *
     * @return true if the schedule can be turned on/off, false otherwise
     */
    public boolean canTurnScheduleOnOff() {
        return mCanTurnScheduleOnOff;
    }

    private static final String COOL = "Cool";
    private static final String DRY = "Dry";
    private static final String FAN = "Fan";
    private static final String EM_HEAT = "Emergency Heat";
    private static final String HEAT = "Heat";
    private static final String AUTO = "Auto";
    private static final String OFF = "Off";

    private static final String ON = "On";
    private static final String HIGH = "High";
    private static final String MEDIUM = "Medium";
    private static final String LOW = "Low";
    private static final String CYCLE = "Cycler";
    private static final String TOP = "Top";

    private static final String ECO = "Eco";
    private static final String SCHEDULE_VISIBLE = "Schedule Visible";
    private static final String SCHEDULE_EDITABLE = "Schedule Editable";
    private static final String SCHEDULE_ON_OFF = "Schedule On Off";
    private static final String SINGLE_SETPOINT = "Single Setpoint";
}
