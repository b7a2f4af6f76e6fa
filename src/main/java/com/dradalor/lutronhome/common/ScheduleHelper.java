package com.dradalor.lutronhome.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.XMLManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ScheduleHelper {

    // Tweak Commands to set up and edit HVAC schedules (protocol commands for Entu)
    private static final String TELNET_TWEAK = "#TWEAK,";
    private static final String GET_HVAC_SYSTEM_MODE_TELNET_COMMAND = ",11";
    private static final String GET_SCHEDULE_MODE_TELNET_COMMAND = ",7";
    private static final String TWEAK_SCHEDULES_TELNET_COMMAND = ",3,";
    private static final String QUERY_TELNET_COMMAND = "?HVAC,";
    /**
     * These codes are the type field at index 3 of a tweak command, and updateBackEnd switches on
     * the same values.
     */
    private static final int TWEAK_ENABLE_TELNET_COMMAND = 4;
    private static final int TWEAK_DISABLE_TELNET_COMMAND = 5;
    private static final int TWEAK_COOL_TELNET_COMMAND = 6;
    private static final int TWEAK_HEAT_TELNET_COMMAND = 7;
    private static final int TWEAK_TIME_TELNET_COMMAND = 8;
    private static final int TWEAK_DAYS_TELNET_COMMAND = 9;

    private static HVACSchedule sEditingSchedule = null;
    private static HVACEvent sScheduleEvent = null;
    private static HVAC sScheduleHvac = null;
    private static int sTemporaryCoolSetpoint;
    private static int sTemporaryHeatSetpoint;

    /**
     * Query system for its current mode setting
     * 
     * @param integrationId
     */
    public static void queryScheduleMode(int integrationId) {
        // Sends two queries, e.g. "?HVAC,5,11" and "?HVAC,5,7" for id 5.
        TelnetManager.getInstance().sendCommands(QUERY_TELNET_COMMAND + integrationId + GET_HVAC_SYSTEM_MODE_TELNET_COMMAND,
                QUERY_TELNET_COMMAND + integrationId + GET_SCHEDULE_MODE_TELNET_COMMAND);
    }

    /**
     * Formats the days into the format sent to Entu in the Telnet string
     * 
     * @param days
     *            the list of days to format
     * @return the formatted days ("1100000"), a 1 for every selected day, 0 for
     *         every unselected day, starting with Sunday
     */
    public static String formatDaysForTelnet(List<String> days) {
        // Always seven characters, Sunday first. Names must match exactly and case-sensitively.
        // For example, ["Monday", "Friday"] gives "0100010", and an empty list gives "0000000".
        String convertedDays = "";
        if (days.contains("Sunday"))
            convertedDays += "1";
        else
            convertedDays += "0";
        if (days.contains("Monday"))
            convertedDays += "1";
        else
            convertedDays += "0";
        if (days.contains("Tuesday"))
            convertedDays += "1";
        else
            convertedDays += "0";
        if (days.contains("Wednesday"))
            convertedDays += "1";
        else
            convertedDays += "0";
        if (days.contains("Thursday"))
            convertedDays += "1";
        else
            convertedDays += "0";
        if (days.contains("Friday"))
            convertedDays += "1";
        else
            convertedDays += "0";
        if (days.contains("Saturday"))
            convertedDays += "1";
        else
            convertedDays += "0";
        return convertedDays;
    }

    /**
     * Formats a list of dates into the format sent to Entu in the Telnet string
     * 
     * @param dates
     *            the list of dates to format
     * @return the formatted dates ("2,13,2014"), month, day and year for each date
     */
    public static String formatDatesForTelnet(List<Date> dates) {
        // Caps the output at ten dates. subList only narrows the local reference; the caller's
        // list is not changed.
        if (dates.size() > 10) { // Only process the first 10 in the list
            dates = dates.subList(0, 10);
        }
        String out = "";
        for (Date date : dates) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.MONTH is 0-based, hence +1. For example, 13 Feb 2014 gives "2,13,2014,".
            // Year 1 is sent as "0000".
            out = out + (cal.get(Calendar.MONTH) + 1) + "," +
                    cal.get(Calendar.DAY_OF_MONTH) + "," +
                    ((cal.get(Calendar.YEAR) == 1) ? "0000" : cal.get(Calendar.YEAR)) + ",";
        }

        // Remove last comma
        out = out.substring(0, out.length() - 1);
        // Needs at least one date. With an empty list out is "", and substring(0, -1) throws.
        return out;
    }

    /**
     * Formats the days into the format we store internally in the XML
     * 
     * @param days
     *            the list of days to format
     * @return the formatted days (List now containing "Sunday", "Monday", for every selected day)
     */
    private static ArrayList<String> formatDaysForBackEnd(String days) {
        // Inverse of formatDaysForTelnet. Requires at least seven characters, and only '1' counts
        // as selected.
        ArrayList<String> convertedDays = new ArrayList<String>();
        if (days.charAt(0) == '1')
            convertedDays.add("Sunday");
        if (days.charAt(1) == '1')
            convertedDays.add("Monday");
        if (days.charAt(2) == '1')
            convertedDays.add("Tuesday");
        if (days.charAt(3) == '1')
            convertedDays.add("Wednesday");
        if (days.charAt(4) == '1')
            convertedDays.add("Thursday");
        if (days.charAt(5) == '1')
            convertedDays.add("Friday");
        if (days.charAt(6) == '1')
            convertedDays.add("Saturday");
        return convertedDays;
    }

    /**
     * Tweaks the schedule to enable and disable days as necessary
     * (days selected in this schedule are removed from any other schedule
     * that also has them selected)
     * 
     * @param s
     *            the current HVACSchedule being edited
     * @param ui
     *            the current schedule UI being displayed
     */
    public static void sendEditedDays(HVACSchedule s, HvacScheduleUi ui) {
        HVAC h = (HVAC) s.getParent();
        ArrayList<String> commandsToSend = new ArrayList<String>();
        // Every other schedule of the same HVAC loses any day the edited schedule now has. The
        // days are taken off a copy, so the model changes only once the hub accepts the command.
        for (HVACSchedule hvacSchedule : h.getSchedules().values()) {
            if (hvacSchedule == s) {
                continue;
            }
            hvacSchedule = new HVACSchedule(hvacSchedule);

            boolean[] daysCurrentlyEnabled = hvacSchedule.getSelectedDays();
            boolean[] daysThatChanged = s.getSelectedDays();
            boolean sendUpdatedDays = false;
            for (int i = 0; i < 7; ++i) {
                if (daysCurrentlyEnabled[i] && daysThatChanged[i]) {
                    sendUpdatedDays = true;
                    // Maps index i of getSelectedDays through DAYS_OF_THE_WEEK.values(), so both
                    // must list days in the same order.
                    hvacSchedule.removeDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[i]);
                }
            }

            // If we made a change that could cause repercussions, then
            // we need to send the new setting to Entu
            if (sendUpdatedDays) {
                String daysToSend = formatDaysForTelnet(hvacSchedule.getDays());
                commandsToSend.add(TELNET_TWEAK
                        + ((HVAC) s.getParent()).getIntegrationId() // HVAC id
                        + TWEAK_SCHEDULES_TELNET_COMMAND
                        + TWEAK_DAYS_TELNET_COMMAND
                        + ","
                        + hvacSchedule.getScheduleNumber()
                        + ","
                        + daysToSend);
            }
        }
        // The edited schedule is always sent and queued last, after the other schedules have
        // released its days. For example, "#TWEAK,5,3,9,2,0100010".
        String daysToSend = formatDaysForTelnet(s.getDays());
        commandsToSend.add(TELNET_TWEAK + ((HVAC) s.getParent()).getIntegrationId() // HVAC
                                                                                    // id
                + TWEAK_SCHEDULES_TELNET_COMMAND
                + TWEAK_DAYS_TELNET_COMMAND + "," + s.getScheduleNumber() + "," + daysToSend);

        // The task is a non-static inner class, so a static method needs an enclosing
        // ScheduleHelper instance to create it.
        ScheduleHelper helper = new ScheduleHelper();
        ScheduleEditingAsyncTask scheduleEditingTask = helper.new ScheduleEditingAsyncTask(
                commandsToSend, (HVAC) s.getParent(), ui, null);
        scheduleEditingTask.execute();
    }

    /**
     * Sends a command to change the time on a particular event
     * 
     * @param hour
     *            the hour we want to change the time to
     * @param min
     *            the minute we want to change the time to
     * @param event
     *            the event we're changing the time on
     * @param scheduleNumber
     *            the schedule number the event corresponds to
     * @param eventNumber
     *            the event number to edit
     * @param ui
     *            the current Schedule UI
     * @param callback
     *            Interface notified when editing the schedule event succeeded
     */
    public static void sendEditTimeCommand(int hour, int min, HVACEvent event, int scheduleNumber, int eventNumber,
            HvacScheduleUi ui, HvacScheduleCallback callback) {
        // Only send a command if the time actually changed!
        int[] originalTime = TimeclockHelper.hourAndMinuteFromDisplayString(event.getEventTime());
        // No command when the time is unchanged. The UI is refreshed, but the callback is not
        // called.
        if (originalTime[0] == hour && originalTime[1] == min) {
            ui.updatePostEdit();
        } else {
            HVAC h = (HVAC) event.getParent().getParent();
            ArrayList<String> commandsToSend = new ArrayList<String>();
            // Produces e.g. "#TWEAK,5,3,8,2,1,0705", which updateBackEnd later splits back apart.
            commandsToSend.add(TELNET_TWEAK + h.getIntegrationId() // HVAC id
                    + TWEAK_SCHEDULES_TELNET_COMMAND
                    + TWEAK_TIME_TELNET_COMMAND + ","
                    + scheduleNumber
                    + ","
                    + eventNumber
                    + ","
                    + TimeclockHelper.pad(hour) + TimeclockHelper.pad(min));
            ScheduleHelper helper = new ScheduleHelper();
            ScheduleEditingAsyncTask scheduleEditingTask = helper.new ScheduleEditingAsyncTask(
                    commandsToSend, h, ui, callback);
            scheduleEditingTask.execute();
        }
    }

    public static int getTemporaryHeatSetpoint() {
        return sTemporaryHeatSetpoint;
    }

    public static int getTemporaryCoolSetpoint() {
        return sTemporaryCoolSetpoint;
    }

    /**
     * Must be called before the raise, lower, graying and send methods, which all read these
     * statics. Only one setpoint edit can be in progress at a time.
     */
    public static void initSetpointEditing(HVAC hvac, HVACSchedule sched, HVACEvent event) {
        sScheduleHvac = hvac;
        sEditingSchedule = sched;
        sScheduleEvent = event;
        sTemporaryCoolSetpoint = event.getCoolSetpoint();
        sTemporaryHeatSetpoint = event.getHeatSetpoint();
    }

    public enum EditSetpointMode {
        HEAT, COOL
    }

    public static void raiseTempForEditSetpoints(EditSetpointMode mode) {
        if (mode == EditSetpointMode.COOL) {
            if (sTemporaryCoolSetpoint < sScheduleHvac.getMaxCoolSet()) {
                sTemporaryCoolSetpoint = HVACHelper.getConvertedTempPlusOne(sTemporaryCoolSetpoint,
                        sScheduleHvac.getTemperatureUnits());
            }
        } else if (mode == EditSetpointMode.HEAT) {
            // Check heat setpoint does not exceed max heat set. Or if it's within heat-cool delta of cool setpoint
            if (sTemporaryHeatSetpoint < sScheduleHvac.getMaxHeatSet()) {
                sTemporaryHeatSetpoint = HVACHelper.getConvertedTempPlusOne(sTemporaryHeatSetpoint,
                        sScheduleHvac.getTemperatureUnits());
                // Keeps cool at least the heat-cool delta above heat by stepping cool along with
                // heat. For example, with delta 2, heat 70 and cool 72, stepping heat to 71 gives
                // 73 > 72, so cool is stepped as well.
                if (sTemporaryHeatSetpoint + sScheduleHvac.getHeatCoolDelta() > sTemporaryCoolSetpoint) {
                    // Then auto increment cool setpoint
                    sTemporaryCoolSetpoint = HVACHelper.getConvertedTempPlusOne(sTemporaryCoolSetpoint,
                            sScheduleHvac.getTemperatureUnits());
                }
            }
        }
    }

    public static void lowerTempForEditSetpoints(EditSetpointMode mode) {
        if (mode == EditSetpointMode.COOL) {
            if (sTemporaryCoolSetpoint > sScheduleHvac.getMinCoolSet()) {
                sTemporaryCoolSetpoint = HVACHelper.getConvertedTempMinusOne(sTemporaryCoolSetpoint,
                        sScheduleHvac.getTemperatureUnits());
                // Mirror of the heat case: lowering cool pushes heat down a step when they would
                // come closer than the delta.
                if (sTemporaryCoolSetpoint - sScheduleHvac.getHeatCoolDelta() < sTemporaryHeatSetpoint) {
                    sTemporaryHeatSetpoint = HVACHelper.getConvertedTempMinusOne(sTemporaryHeatSetpoint,
                            sScheduleHvac.getTemperatureUnits());
                }
            }
        } else if (mode == EditSetpointMode.HEAT) {
            if (sTemporaryHeatSetpoint > sScheduleHvac.getMinHeatSet()) {
                sTemporaryHeatSetpoint = HVACHelper.getConvertedTempMinusOne(sTemporaryHeatSetpoint,
                        sScheduleHvac.getTemperatureUnits());
            }
        }
    }

    public static void handleGrayingOutArrowsForEditSetPoints(ImageButton upCool, ImageButton upHeat,
                                                              ImageButton downCool, ImageButton downHeat) {
        // Gray out the up / down arrows depending on the min/max cool set
        // and min/max heat set points.
        if (sTemporaryCoolSetpoint >= sScheduleHvac.getMaxCoolSet()) {
            GUIHelper.disableButtons(upCool);
            GUIHelper.enableButton(downCool);
        } else if (sTemporaryCoolSetpoint <= sScheduleHvac.getMinCoolSet()) {
            GUIHelper.disableButtons(downCool);
            GUIHelper.enableButton(upCool);
        } else {
            GUIHelper.enableButton(upCool);
            GUIHelper.enableButton(downCool);
        }

        if (sTemporaryHeatSetpoint >= sScheduleHvac.getMaxHeatSet()) {
            GUIHelper.disableButtons(upHeat);
            GUIHelper.enableButton(downHeat);
        } else if (sTemporaryHeatSetpoint <= sScheduleHvac.getMinHeatSet()) {
            GUIHelper.disableButtons(downHeat);
            GUIHelper.enableButton(upHeat);
        } else {
            GUIHelper.enableButton(upHeat);
            GUIHelper.enableButton(downHeat);
        }
    }

    /**
     * Sends a command to change the setpoint on an event
     * 
     * @param ui
     *            the current Schedule UI
     * @param callback Interface notified when editing the set points succeeded
     */
    public static void sendEditedSetpoints(HvacScheduleUi ui, HvacScheduleCallback callback) {
        // The unchanged path refreshes the UI but does not call the callback.
        if (sScheduleEvent.getHeatSetpoint() == sTemporaryHeatSetpoint
                && sScheduleEvent.getCoolSetpoint() == sTemporaryCoolSetpoint) {
            // Don't send anything to the hub if nothing was changed
            ui.updatePostEdit();
        } else {
            // Both setpoints are always sent once either one changed. The order only matters for
            // the delta check below.
            ArrayList<String> commandsToSend = new ArrayList<String>();

            // Send heat setpoint first, unless it would conflict with the current cool setpoint
            commandsToSend.add(TELNET_TWEAK + sScheduleHvac.getIntegrationId() // HVAC
                                                                               // id
                    + TWEAK_SCHEDULES_TELNET_COMMAND
                    + TWEAK_HEAT_TELNET_COMMAND + ","
                    + sEditingSchedule.getScheduleNumber()
                    + ","
                    + sScheduleEvent.getEventNumber()
                    + ","
                    + prepareSetPointToSend(sTemporaryHeatSetpoint));
            commandsToSend.add(TELNET_TWEAK + sScheduleHvac.getIntegrationId() // HVAC
                                                                               // id
                    + TWEAK_SCHEDULES_TELNET_COMMAND
                    + TWEAK_COOL_TELNET_COMMAND + ","
                    + sEditingSchedule.getScheduleNumber()
                    + ","
                    + sScheduleEvent.getEventNumber()
                    + ","
                    + prepareSetPointToSend(sTemporaryCoolSetpoint));
            // If the new heat setpoint is within the heat-cool delta of the original cool setpoint,
            // set the cool setpoint first, before setting heat setpoint.
            if (sScheduleEvent.getCoolSetpoint() - sTemporaryHeatSetpoint < sScheduleHvac.getHeatCoolDelta()) {
                Collections.reverse(commandsToSend);
            }
            ScheduleHelper helper = new ScheduleHelper();
            ScheduleEditingAsyncTask scheduleEditingTask = helper.new ScheduleEditingAsyncTask(
                    commandsToSend, sScheduleHvac, ui, callback);
            scheduleEditingTask.execute();
        }
    }

    private static int prepareSetPointToSend(int setPoint) {
        // The result goes to the hub only; updateBackEnd stores the unconverted value in the
        // event model, which holds Fahrenheit.
        if (!CompatibilityManager.isFahrenheitTweakingRequired()) {
            // Convert to Celsius when the system's units require it
            return HVACHelper.convertFromFToCIfNeeded(sScheduleHvac.getTemperatureUnits(), setPoint);
        }

        return setPoint;
    }

    /**
     * Preps commands and send them to Entu in a background thread
     */
    public class ScheduleEditingAsyncTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<String> mCommands;
        private HVAC mHvac;
        private ProgressDialog mDialog;
        private int commandType;
        private int eventNumber;
        private Context mContext;
        private HvacScheduleUi mUi;
        private HvacScheduleCallback mCallback;
        private int tweak_response = 0;
        private boolean isInterimXMLDownloadReq;

        public ScheduleEditingAsyncTask(ArrayList<String> commands, HVAC hvac,
                HvacScheduleUi ui, HvacScheduleCallback callback) {
            mCommands = commands;
            mHvac = hvac;
            mContext = ui.getContext();
            mUi = ui;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            // The dialog can be cancelled with back but not by touching outside. Nothing here
            // cancels the task itself.
            mDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.sending_schedule_commands),
                    true, true);
            mDialog.setCanceledOnTouchOutside(false);
        }

        public void updateBackEnd(String command) {
            String[] splitCommand = command.split(",");
            // Command layout is "#TWEAK,<hvac id>,3,<type>,<schedule>,<event>,<value>", split on
            // commas, so index 3 is the command type and index 4 the schedule number. For example
            // "#TWEAK,5,3,8,2,1,0705" is a time change on schedule 2, event 1.
            commandType = Integer.parseInt(splitCommand[3]);
            int scheduleNumber = Integer.parseInt(splitCommand[4]);
            // Event numbers on the wire are 1-based and the event list is 0-based. For a days
            // command index 5 holds the seven-digit day string, and the number parsed from it is
            // not used in that branch.
            eventNumber = Integer.parseInt(splitCommand[5]) - 1; // events are
                                                                 // 1 based
            switch (commandType) {
                case TWEAK_ENABLE_TELNET_COMMAND:
                    mHvac.getSchedules().get(scheduleNumber).getEvents().get(eventNumber)
                            .enableEvent();
                    break;
                case TWEAK_DISABLE_TELNET_COMMAND:
                    mHvac.getSchedules().get(scheduleNumber).getEvents().get(eventNumber)
                            .disableEvent();
                    break;
                case TWEAK_COOL_TELNET_COMMAND:
                    // The event holds Fahrenheit, so the edited value is stored, not the one sent,
                    // which prepareSetPointToSend may have converted to Celsius.
                    mHvac.getSchedules().get(scheduleNumber).getEvents().get(eventNumber)
                            .setCoolSetpoint(sTemporaryCoolSetpoint);
                    break;
                case TWEAK_HEAT_TELNET_COMMAND:
                    mHvac.getSchedules().get(scheduleNumber).getEvents().get(eventNumber)
                            .setHeatSetpoint(sTemporaryHeatSetpoint);
                    break;
                case TWEAK_TIME_TELNET_COMMAND:
                    // Expects four digits HHMM, so "0705" is stored as "07:05". A value shorter
                    // than four characters makes substring throw.
                    String time = splitCommand[6];
                    mHvac.getSchedules()
                            .get(scheduleNumber)
                            .getEvents()
                            .get(eventNumber)
                            .setEventTime(time.substring(0, 2) + ":" + time.substring(2, 4));
                    break;
                case TWEAK_DAYS_TELNET_COMMAND:
                    // Days commands carry no event number, so the day string sits at index 5
                    // rather than 6.
                    String days = splitCommand[5];
                    ArrayList<String> convertedDays = formatDaysForBackEnd(days);
                    mHvac.getSchedules().get(scheduleNumber).setDays(convertedDays);
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!GUIManager.getInstance().isDemoMode()) {
                // Read before any command is sent. The answer decides whether the XML timestamp is
                // refreshed here or a resync is offered afterwards.
                isInterimXMLDownloadReq = XMLManager.isInterimXMLUpdateRequired();
            }
            // Commands run in list order. In live mode the model is changed only after the hub
            // answers 0, and the loop stops at the first non-zero response. Commands already
            // accepted stay applied in both places.
            for (String command : mCommands) {
                // In demo mode only the back-end is updated; otherwise the back-end
                // is updated only after Entu accepts the command
                if (GUIManager.getInstance().isDemoMode()) {
                    updateBackEnd(command);
                } else {
                    tweak_response = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(command, EditObjectType.HVAC);
                    if (tweak_response == 0) {
                        updateBackEnd(command);
                    } else {
                        // Back-end has not been updated as something went wrong, so stop sending
                        break;
                    }
                }
            }
            // Refreshing the timestamp marks the local model as current, so a later XML download
            // does not replace the edits just applied by updateBackEnd.
            if (!GUIManager.getInstance().isDemoMode() && !isInterimXMLDownloadReq) {
                // The back-end is already updated manually, so
                // override the old timestamp so that back-end changes aren't
                // overwritten
                TelnetManager.getInstance().updateXMLTimeStamp();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            GUIHelper.safelyDismissDialog(mDialog);

            // Check whether an interim XML update is required, so that it can resync with
            // Entu
            if (!GUIManager.getInstance().isDemoMode()) {
                if (isInterimXMLDownloadReq) {
                    // Offered whenever an interim XML update was required, whether or not the
                    // commands succeeded.
                    TelnetReconnectHelper.showResyncDialog(mContext);
                }
            }

            // Every error code shows the same generic message. On failure neither updatePostEdit
            // nor the callback runs. In demo mode tweak_response stays 0, so that path always
            // reports success.
            if (tweak_response != 0) {
                // Handle various errors based on response error code
                if (tweak_response == 1) {
                    GUIHelper.makeGenericDialogWindow(mContext, mContext.getResources().getString(R.string.generic_error));
                } else if (tweak_response == 4) {
                    GUIHelper.makeGenericDialogWindow(mContext, mContext.getResources().getString(R.string.generic_error));
                } else if (tweak_response == -1) {
                    GUIHelper.makeGenericDialogWindow(mContext, mContext.getResources().getString(R.string.generic_error));
                } else {
                    GUIHelper.makeGenericDialogWindow(mContext, mContext.getResources().getString(R.string.generic_error));
                }
            } else {
                // Tell the listening UI to update after the edit
                mUi.updatePostEdit();

                // Let the host of the activity know that the schedule was edited successfully
                if (mCallback != null) mCallback.onSuccess();
            }
        }
    }

    /**
     * The HVAC event listener
     */
    public class ScheduleCheckboxListener implements View.OnClickListener {

        private HVACEvent mEvent;
        private HVAC mHVAC;
        private HVACSchedule mSchedule;
        private HvacScheduleUi mUi;
        private HvacScheduleCallback mCallback;

        public ScheduleCheckboxListener(HVACEvent e, HVAC hvac, HVACSchedule s, HvacScheduleUi ui,
                HvacScheduleCallback callback) {
            mEvent = e;
            mHVAC = hvac;
            mSchedule = s;
            mUi = ui;
            mCallback = callback;
        }

        @Override
        public void onClick(View v) {
            ArrayList<String> commandsToSend = new ArrayList<String>();

            // If the event is enabled, we want to disable it, and vice versa
            if (mEvent.getEventEnabled()) // event IS enabled
            {
                // Enable and disable commands end at the event number, which is sent 1-based with
                // no value field.
                commandsToSend.add(TELNET_TWEAK + mHVAC.getIntegrationId() // HVAC
                                                                           // id
                        + TWEAK_SCHEDULES_TELNET_COMMAND
                        + TWEAK_DISABLE_TELNET_COMMAND + ","
                        + mSchedule.getScheduleNumber()
                        + ","
                        + mEvent.getEventNumber());
            } else // event ISN'T enabled
            {
                commandsToSend.add(TELNET_TWEAK + mHVAC.getIntegrationId() // HVAC
                                                                           // id
                        + TWEAK_SCHEDULES_TELNET_COMMAND
                        + TWEAK_ENABLE_TELNET_COMMAND + ","
                        + mSchedule.getScheduleNumber()
                        + ","
                        + mEvent.getEventNumber());
            }
            // Non-static inner class, so the listener itself needs a ScheduleHelper instance to be
            // created.
            ScheduleEditingAsyncTask scheduleEditingTask = new ScheduleEditingAsyncTask(
                    commandsToSend, mHVAC, mUi, mCallback);
            scheduleEditingTask.execute();
        }
    }

    /**
     * Use this interface to bubble a success message from the setpoint and time editing
     * components up to the Schedule screen.
     *
     */
    public interface HvacScheduleCallback {
        public void onSuccess();
    }

    /**
     * Provides the days of week for the Schedule UI
     * 
     */
    public static class DayOfWeek implements Comparable<DayOfWeek> {
        private int intValue;
        private String longDisplay;
        private String shortDisplay;

        /**
         * These statics are built when DayOfWeek is first loaded, so GUIGlobalSettings must
         * already hold a context by then.
         */
        public static DayOfWeek MONDAY = new DayOfWeek(1, GUIGlobalSettings
                .getContext().getString(R.string.day_monday),
                GUIGlobalSettings.getContext().getString(R.string.day_mon));
        public static DayOfWeek TUESDAY = new DayOfWeek(2, GUIGlobalSettings
                .getContext().getString(R.string.day_tuesday),
                GUIGlobalSettings.getContext().getString(R.string.day_tues));
        public static DayOfWeek WEDNESDAY = new DayOfWeek(3, GUIGlobalSettings
                .getContext().getString(R.string.day_wednesday),
                GUIGlobalSettings.getContext().getString(R.string.day_wed));
        public static DayOfWeek THURSDAY = new DayOfWeek(4, GUIGlobalSettings
                .getContext().getString(R.string.day_thursday),
                GUIGlobalSettings.getContext().getString(R.string.day_thur));
        public static DayOfWeek FRIDAY = new DayOfWeek(5, GUIGlobalSettings
                .getContext().getString(R.string.day_friday),
                GUIGlobalSettings.getContext().getString(R.string.day_fri));
        public static DayOfWeek SATURDAY = new DayOfWeek(6, GUIGlobalSettings
                .getContext().getString(R.string.day_saturday),
                GUIGlobalSettings.getContext().getString(R.string.day_sat));
        /**
         * Numbered Monday = 1 to Sunday = 7, so sorting puts Monday first, unlike the Sunday-first
         * telnet day string.
         */
        public static DayOfWeek SUNDAY = new DayOfWeek(7, GUIGlobalSettings
                .getContext().getString(R.string.day_sunday),
                GUIGlobalSettings.getContext().getString(R.string.day_sun));

        public String getDisplayString(boolean longName) {
            return (longName ? longDisplay : shortDisplay);
        }
        
        public static DayOfWeek getDay(String day)
        {
            // Matching ignores case. Any string not matched, including "Sunday" and unknown text,
            // returns SUNDAY.
            return (day.equalsIgnoreCase("Monday")) ? MONDAY 
                    : (day.equalsIgnoreCase("Tuesday")) ? TUESDAY 
                            : (day.equalsIgnoreCase("Wednesday")) ? WEDNESDAY 
                                    : (day.equalsIgnoreCase("Thursday")) ? THURSDAY 
                                            : (day.equalsIgnoreCase("Friday")) ? FRIDAY 
                                                    : (day.equalsIgnoreCase("Saturday")) ? SATURDAY
                                                            : SUNDAY;  
        }

        private DayOfWeek(int value, String longDisplay, String shortDisplay) {
            intValue = value;
            this.longDisplay = longDisplay;
            this.shortDisplay = shortDisplay;
        }

        @Override
        public int compareTo(ScheduleHelper.DayOfWeek day2) {
            // Orders purely by intValue.
            if (this.intValue > day2.intValue)
                return 1;
            else if (this.intValue < day2.intValue)
                return -1;
            else
                return 0;
        }
    }
}
