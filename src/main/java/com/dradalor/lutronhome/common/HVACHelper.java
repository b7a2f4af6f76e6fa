package com.dradalor.lutronhome.common;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.communication.HVACState;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhomeplus.R;

import java.util.List;

/**
 * Shows and changes the state of one HVAC unit for a TemperatureUI, and converts temperatures for
 * display. Temperatures are kept in degrees Fahrenheit, as the processor sends them.
 * <p/>
 * Commands: "#HVAC,id,2,heat,cool" set points, ",3,n" operating mode, ",4,n" fan mode,
 * ",5,1|2" eco on or off, ",7,1|2" schedule on or off. queryEverything asks for ",1" (current
 * temperature), 2, 3, 4, 5, 7 and 11 (system mode).
 */
public class HVACHelper {

    /**
     * The value of a mode is its number on the wire, its position in the list counted from 1.
     */
    public enum HvacOperatingMode {
        HEAT(R.string.heat, R.drawable.temp_flame),
        COOL(R.string.cool, R.drawable.temp_snowflake),
        AUTO(R.string.auto, R.drawable.temp_auto_on),
        OFF(R.string.off, 0),
        EM_HEAT(R.string.em_heat, R.drawable.temp_flame),
        DRY(R.string.dry, 0),
        FAN(R.string.fan, R.drawable.temp_fan),
        invalid(R.string.unknown, 0);

        private final int mTextId;
        private final int mIconId;

        HvacOperatingMode(int textId, int iconId) {
            mTextId = textId;
            mIconId = iconId;
        }

        public int getValue() {
            return ordinal() + 1;
        }

        public static HvacOperatingMode fromValue(int value) {
            return value > 0 && value <= invalid.ordinal() ? values()[value - 1] : invalid;
        }
    }

    /**
     * The value of a mode is its number on the wire, its position in the list counted from 1.
     */
    public enum FanMode {
        AUTO(R.string.auto), ON(R.string.on), HIGH(R.string.high), MEDIUM(R.string.medium),
        LOW(R.string.low), CYCLE(R.string.cycle), TOP(R.string.top), invalid(R.string.unknown);

        private final int mTextId;

        FanMode(int textId) {
            mTextId = textId;
        }

        public int getValue() {
            return ordinal() + 1;
        }

        public static FanMode fromValue(int value) {
            return value > 0 && value <= invalid.ordinal() ? values()[value - 1] : invalid;
        }
    }

    public enum MiscMode {
        ECO, SCHEDULE_EDITABLE, SCHEDULE_VISIBLE, SCHEDULE_ON_OFF, SINGLE_SETPOINT, invalid
    }

    private static final int FAHRENHEIT = 1;
    private static final int ECO_ON = 1;
    private static final int ECO_OFF = 2;
    /**
     * Schedule modes 1 and 3 both mean the schedule runs; 2 means it is off and 0 unavailable.
     */
    private static final int SCHEDULE_ON = 1;
    private static final int SCHEDULE_OFF = 2;
    private static final int SCHEDULE_ON_OTHER = 3;
    private static final String NO_TEMPERATURE = "--";
    private static final int[] QUERIES = {1, 2, 3, 4, 5, 7, 11};

    /**
     * Updates can arrive on the telnet thread, so their view changes are posted here.
     */
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public TextView setPointTempView, currentTempView, currentOperatingMode, currentFanMode;
    public Button autoHeatButton, autoCoolButton, changeOpModeButton, changeFanModeButton, raiseButton,
            lowerButton, ecoButton, scheduleOnButton, scheduleOffButton;
    public View opModeArea, fanModeArea, adjustSetpointsRow, setpointsRow, hvacOffRow;
    public ImageView modeIcon, mFanIcon;

    private final TemperatureUI mUI;
    private HVAC mHVAC;
    private HVACState mState;
    private HVACState mBackup;
    private View mAwayContainer;
    /**
     * In auto mode the arrows move the heat set point when true and the cool set point otherwise.
     */
    private boolean mAdjustingHeat = true;

    public HVACHelper(TemperatureUI ui) {
        mUI = ui;
    }

    /**
     * Values are returned unchanged for Fahrenheit units (1) and converted to whole degrees Celsius
     * otherwise, e.g. 87 gives 31.
     */
    public static int convertFromFToCIfNeeded(int units, int tempF) {
        return units == FAHRENHEIT ? tempF : (int) Math.round((tempF - 32) * 5 / 9.0);
    }

    /**
     * One step up. A Celsius display moves 2 degrees Fahrenheit, about one degree Celsius.
     */
    public static int getConvertedTempPlusOne(int temp, int units) {
        return temp + (units == FAHRENHEIT ? 1 : 2);
    }

    public static int getConvertedTempMinusOne(int temp, int units) {
        return temp - (units == FAHRENHEIT ? 1 : 2);
    }

    /**
     * Shows the temperature with its unit, e.g. "72°F".
     */
    public static void setTemperatureText(TextView text, int units, int temp) {
        text.setText(getTemperatureText(units, temp));
    }

    /**
     * Shows the short form, e.g. "72°", and gives the full form to the described view for
     * accessibility.
     */
    public static void setTemperatureText(TextView text, int units, int temp, View described) {
        text.setText(convertFromFToCIfNeeded(units, temp) + "\u00B0");
        described.setContentDescription(getTemperatureText(units, temp));
    }

    private static String getTemperatureText(int units, int temp) {
        return convertFromFToCIfNeeded(units, temp) + GUIGlobalSettings.getContext().getString(
                units == FAHRENHEIT ? R.string.units_Fahrenheit : R.string.units_Celsius);
    }

    /**
     * Queries the whole state of a unit; the replies arrive as HVACState updates.
     */
    public static void queryEverything(int integrationId) {
        String[] commands = new String[QUERIES.length];
        for (int i = 0; i < QUERIES.length; i++) {
            commands[i] = "?HVAC," + integrationId + "," + QUERIES[i];
        }
        TelnetManager.getInstance().sendCommands(commands);
    }

    /**
     * Selects the unit and resets the state to its defaults.
     */
    public void init(HVAC hvac) {
        mHVAC = hvac;
        getDefaultModeSettings();
    }

    public HVAC getHVAC() {
        return mHVAC;
    }

    public HVACState getState() {
        return mState;
    }

    /**
     * The state shown before any report: the first available modes, the widest set points, eco
     * off, and the schedule on when the unit has one.
     */
    public void getDefaultModeSettings() {
        mState = new HVACState(mHVAC.getIntegrationId());
        List<HvacOperatingMode> modes = mHVAC.getAvailableOperatingModes();
        mState.setOperatingMode(modes.isEmpty() ? HVACState.UNKNOWN : modes.get(0).getValue());
        List<FanMode> fanModes = mHVAC.getAvailableFanModes();
        mState.setFanMode(fanModes.isEmpty() ? HVACState.UNKNOWN : fanModes.get(0).getValue());
        mState.setHeatSetPoint(mHVAC.getMinHeatSet());
        mState.setCoolSetPoint(mHVAC.isSingleSetpoint() ? mHVAC.getMinHeatSet() : mHVAC.getMaxCoolSet());
        mState.setEcoMode(ECO_OFF);
        mState.setScheduleMode(mHVAC.hasNoScheduling() ? 0 : SCHEDULE_ON);
        mAdjustingHeat = true;
    }

    /**
     * Keeps a copy of the state, which updateUIForState compares with.
     */
    public void backUpState() {
        mBackup = new HVACState(mHVAC.getIntegrationId());
        merge(mState, mBackup);
    }

    /**
     * Takes every field that the update carries into the state.
     */
    public void temperatureUpdate(HVACState update) {
        merge(update, mState);
    }

    private static void merge(HVACState from, HVACState to) {
        if (from.getCurrentTemperature() != HVACState.UNKNOWN) to.setCurrentTemperature(from.getCurrentTemperature());
        if (from.getHeatSetPoint() != HVACState.UNKNOWN) to.setHeatSetPoint(from.getHeatSetPoint());
        if (from.getCoolSetPoint() != HVACState.UNKNOWN) to.setCoolSetPoint(from.getCoolSetPoint());
        if (from.getOperatingMode() != HVACState.UNKNOWN) to.setOperatingMode(from.getOperatingMode());
        if (from.getFanMode() != HVACState.UNKNOWN) to.setFanMode(from.getFanMode());
        if (from.getEcoMode() != HVACState.UNKNOWN) to.setEcoMode(from.getEcoMode());
        if (from.getSystemMode() != HVACState.UNKNOWN) to.setSystemMode(from.getSystemMode());
        if (from.getScheduleMode() != HVACState.UNKNOWN) to.setScheduleMode(from.getScheduleMode());
    }

    /**
     * Shows or hides the away view when the update reports the system mode, and redraws the
     * temperatures, plus the modes when they differ from the backed up state. Safe off the UI
     * thread.
     */
    public void updateUIForState(final HVACState update) {
        final HVACState before = mBackup;
        sUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAwayContainer != null && update.getSystemMode() != HVACState.UNKNOWN) {
                    mAwayContainer.setVisibility(isAway() ? View.VISIBLE : View.GONE);
                }
                if (currentTempView != null) {
                    if (before == null || before.getOperatingMode() != mState.getOperatingMode()
                            || before.getFanMode() != mState.getFanMode() || before.getEcoMode() != mState.getEcoMode()) {
                        updateForMode();
                    }
                    updateTempText();
                    greyOutArrows(false);
                }
            }
        });
    }

    private boolean isAway() {
        return mState.getSystemMode() == HVACState.HVACSystemMode.AWAY.getValue();
    }

    /**
     * Wires the controls of the temperature screen to the commands they send.
     */
    public void initButtonListeners() {
        raiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSetPoint(true);
            }
        });
        lowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSetPoint(false);
            }
        });
        autoHeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdjustingHeat = true;
                mUI.updateScreen();
            }
        });
        autoCoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdjustingHeat = false;
                mUI.updateScreen();
            }
        });
        ecoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int eco = mState.getEcoMode() == ECO_ON ? ECO_OFF : ECO_ON;
                mState.setEcoMode(eco);
                send(",5," + eco);
            }
        });
        changeOpModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMode(false);
            }
        });
        changeFanModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMode(true);
            }
        });
    }

    /**
     * Offers the unit's available fan or operating modes and sends the one picked.
     */
    private void chooseMode(final boolean fan) {
        List<? extends Enum<?>> modes = fan ? mHVAC.getAvailableFanModes() : mHVAC.getAvailableOperatingModes();
        String[] names = new String[modes.size()];
        final int[] values = new int[modes.size()];
        for (int i = 0; i < names.length; i++) {
            Enum<?> mode = modes.get(i);
            names[i] = getContext().getString(fan ? ((FanMode) mode).mTextId : ((HvacOperatingMode) mode).mTextId);
            values[i] = fan ? ((FanMode) mode).getValue() : ((HvacOperatingMode) mode).getValue();
        }
        new AlertDialog.Builder(getContext()).setTitle(fan ? R.string.fan_mode : R.string.operating_mode)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fan) {
                            mState.setFanMode(values[which]);
                            send(",4," + values[which]);
                        } else {
                            mState.setOperatingMode(values[which]);
                            send(",3," + values[which]);
                        }
                    }
                }).show();
    }

    /**
     * Steps the set point that the arrows move, within the unit's limits. As in ScheduleHelper,
     * raising heat pushes cool up and lowering cool pushes heat down to keep the heat-cool delta.
     */
    private void changeSetPoint(boolean raise) {
        int units = mHVAC.getTemperatureUnits();
        int heat = mState.getHeatSetPoint();
        int cool = mState.getCoolSetPoint();
        int delta = mHVAC.getHeatCoolDelta();
        if (mHVAC.isSingleSetpoint()) {
            if (raise && heat < mHVAC.getMaxHeatSet()) {
                heat = getConvertedTempPlusOne(heat, units);
            } else if (!raise && heat > mHVAC.getMinHeatSet()) {
                heat = getConvertedTempMinusOne(heat, units);
            }
            cool = heat;
        } else if (isAdjustingHeat()) {
            if (raise && heat < mHVAC.getMaxHeatSet()) {
                heat = getConvertedTempPlusOne(heat, units);
                if (heat + delta > cool) {
                    cool = getConvertedTempPlusOne(cool, units);
                }
            } else if (!raise && heat > mHVAC.getMinHeatSet()) {
                heat = getConvertedTempMinusOne(heat, units);
            }
        } else {
            if (raise && cool < mHVAC.getMaxCoolSet()) {
                cool = getConvertedTempPlusOne(cool, units);
            } else if (!raise && cool > mHVAC.getMinCoolSet()) {
                cool = getConvertedTempMinusOne(cool, units);
                if (cool - delta < heat) {
                    heat = getConvertedTempMinusOne(heat, units);
                }
            }
        }
        mState.setHeatSetPoint(heat);
        mState.setCoolSetPoint(cool);
        send(",2," + heat + "," + cool);
    }

    /**
     * Sends "#HVAC,<id>" plus the given action and value, then redraws. Demo mode drops the
     * command, so the local state is all that changes there.
     */
    private void send(String actionAndValue) {
        TelnetManager.getInstance().sendCommands("#HVAC," + mHVAC.getIntegrationId() + actionAndValue);
        mUI.updateScreen();
    }

    private Context getContext() {
        Object container = mUI.getContainer();
        return container instanceof Fragment ? ((Fragment) container).getActivity() : (Context) container;
    }

    private boolean isAdjustingHeat() {
        HvacOperatingMode mode = HvacOperatingMode.fromValue(mState.getOperatingMode());
        return mHVAC.isSingleSetpoint() || mode == HvacOperatingMode.HEAT || mode == HvacOperatingMode.EM_HEAT
                || (mode != HvacOperatingMode.COOL && mAdjustingHeat);
    }

    /**
     * Shows or hides the controls that the unit's capabilities allow.
     */
    public void initButtonViews() {
        ecoButton.setVisibility(mHVAC.hasEcoMode() ? View.VISIBLE : View.GONE);
        opModeArea.setVisibility(mHVAC.getAvailableOperatingModes().isEmpty() ? View.GONE : View.VISIBLE);
        fanModeArea.setVisibility(mHVAC.getAvailableFanModes().isEmpty() ? View.GONE : View.VISIBLE);
        changeOpModeButton.setEnabled(mHVAC.getAvailableOperatingModes().size() > 1);
        changeFanModeButton.setEnabled(mHVAC.getAvailableFanModes().size() > 1);
    }

    /**
     * Enables the arrows unless the moved set point is at its limit, or greys both out when all is
     * true.
     */
    public void greyOutArrows(boolean all) {
        boolean heat = isAdjustingHeat();
        int setPoint = heat ? mState.getHeatSetPoint() : mState.getCoolSetPoint();
        setEnabled(raiseButton, !all && setPoint < (heat ? mHVAC.getMaxHeatSet() : mHVAC.getMaxCoolSet()));
        setEnabled(lowerButton, !all && setPoint > (heat ? mHVAC.getMinHeatSet() : mHVAC.getMinCoolSet()));
    }

    private static void setEnabled(View view, boolean enabled) {
        if (enabled) {
            GUIHelper.enableButton(view);
        } else {
            GUIHelper.disableButtons(view);
        }
    }

    /**
     * Shows the operating and fan modes and the rows that go with them: set points for heat, cool,
     * auto and emergency heat, the heat and cool choice only in auto with two set points, and the
     * off row when off.
     */
    public void updateForMode() {
        HvacOperatingMode mode = HvacOperatingMode.fromValue(mState.getOperatingMode());
        boolean hasSetPoint = mode == HvacOperatingMode.HEAT || mode == HvacOperatingMode.COOL
                || mode == HvacOperatingMode.AUTO || mode == HvacOperatingMode.EM_HEAT;
        int autoVisibility = mode == HvacOperatingMode.AUTO && !mHVAC.isSingleSetpoint() ? View.VISIBLE : View.GONE;
        currentOperatingMode.setText(mode.mTextId);
        if (mode.mIconId == 0) {
            modeIcon.setVisibility(View.INVISIBLE);
        } else {
            modeIcon.setImageResource(mode.mIconId);
            modeIcon.setVisibility(View.VISIBLE);
        }
        hvacOffRow.setVisibility(mode == HvacOperatingMode.OFF ? View.VISIBLE : View.GONE);
        setpointsRow.setVisibility(hasSetPoint ? View.VISIBLE : View.GONE);
        adjustSetpointsRow.setVisibility(hasSetPoint ? View.VISIBLE : View.GONE);
        autoHeatButton.setVisibility(autoVisibility);
        autoCoolButton.setVisibility(autoVisibility);
        autoHeatButton.setSelected(mAdjustingHeat);
        autoCoolButton.setSelected(!mAdjustingHeat);
        FanMode fanMode = FanMode.fromValue(mState.getFanMode());
        currentFanMode.setText(fanMode.mTextId);
        mFanIcon.setVisibility(fanMode == FanMode.invalid ? View.INVISIBLE : View.VISIBLE);
        ecoButton.setSelected(mState.getEcoMode() == ECO_ON);
    }

    /**
     * Shows the current temperature, the set point that the arrows move, and in auto both set
     * points on their buttons.
     */
    public void updateTempText() {
        int units = mHVAC.getTemperatureUnits();
        if (mState.getCurrentTemperature() == HVACState.UNKNOWN) {
            currentTempView.setText(NO_TEMPERATURE);
        } else {
            setTemperatureText(currentTempView, units, mState.getCurrentTemperature());
        }
        setTemperatureText(setPointTempView, units,
                isAdjustingHeat() ? mState.getHeatSetPoint() : mState.getCoolSetPoint());
        setTemperatureText(autoHeatButton, units, mState.getHeatSetPoint(), autoHeatButton);
        setTemperatureText(autoCoolButton, units, mState.getCoolSetPoint(), autoCoolButton);
    }

    /**
     * Wires the schedule on and off buttons; they stay disabled when the unit does not allow
     * turning its schedule on and off.
     */
    public void configureScheduleButtons() {
        scheduleOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScheduleState(true);
            }
        });
        scheduleOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScheduleState(false);
            }
        });
        if (!mHVAC.canTurnScheduleOnOff()) {
            GUIHelper.disableButtons(scheduleOnButton, scheduleOffButton);
        }
    }

    /**
     * Marks the button of the current schedule mode as selected.
     */
    public void updateScheduleButtons() {
        scheduleOnButton.setSelected(isScheduleOn());
        scheduleOffButton.setSelected(mState.getScheduleMode() == SCHEDULE_OFF);
    }

    private boolean isScheduleOn() {
        return mState.getScheduleMode() == SCHEDULE_ON || mState.getScheduleMode() == SCHEDULE_ON_OTHER;
    }

    /**
     * Turns the schedule on or off. Nothing is sent when it is already in that state, so setting a
     * switch from the state does not send again.
     */
    public void toggleScheduleState(boolean on) {
        if (on ? isScheduleOn() : mState.getScheduleMode() == SCHEDULE_OFF) {
            return;
        }
        int mode = on ? SCHEDULE_ON : SCHEDULE_OFF;
        mState.setScheduleMode(mode);
        send(",7," + mode);
    }

    /**
     * Fills the container with the away notice. Its visibility is left to the caller, and
     * updateUIForState changes it when the system mode is reported.
     */
    public void initHVACAwayView(Context context, View container) {
        mAwayContainer = container;
        LayoutInflater.from(context).inflate(R.layout.layout_hvac_away, (ViewGroup) container, true);
    }
}
