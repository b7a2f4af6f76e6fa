package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.DradalorConstant.AssignmentTypes;
import com.dradalor.lutronhome.common.DradalorConstant.OffsetType;
import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.common.zonehelper.ZoneControlHelper;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorIntegrationObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ProgrammableDradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.TimeclockMode;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhome.model.Zone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Holds the builder session: an edited copy of one keypad button or timeclock event, and the
 * commit that sends its changes to the processor as build commands.
 * <p/>
 * The object is named by its parent's integration id (the timeclock or the keypad) and its number
 * (the event number, -1 for a new event, or the button's component number):
 * <pre>
 * #BUILD,&lt;object id&gt;,&lt;number&gt;,ZONE,&lt;zone id&gt;,&lt;level&gt;,&lt;fade&gt;,&lt;delay&gt;[,&lt;tilt&gt;]
 * #BUILD,&lt;object id&gt;,&lt;number&gt;,SCENE,&lt;zone id&gt;,&lt;scene&gt;,&lt;fade&gt;,&lt;delay&gt;
 * #BUILD,&lt;object id&gt;,&lt;number&gt;,REMOVE,&lt;zone id&gt;
 * #BUILD,&lt;timeclock id&gt;,&lt;event number&gt;,WEEKLY,&lt;modes&gt;,&lt;time&gt;,&lt;days&gt;,&lt;name&gt;
 * #BUILD,&lt;timeclock id&gt;,&lt;event number&gt;,HOLIDAY,&lt;modes&gt;,&lt;time&gt;,&lt;count&gt;,&lt;month,day,year&gt;...,&lt;name&gt;
 * </pre>
 * Levels are whole percents, fade and delay "hh:mm:ss.ff". Modes are mode numbers joined by ':'.
 * The time is "HHMM", "Sunrise" or "Sunset", or one of those with an offset such as "Sunset-0030".
 * Days are ScheduleHelper.formatDaysForTelnet's mask, dates formatDatesForTelnet's list. The name
 * is the rest of the line. The processor answers "~BUILD,OK,&lt;object id&gt;,&lt;number&gt;",
 * which gives a new event its number.
 */
public class BuilderManager {

    private static final String BUILD = "#BUILD,";
    /**
     * ScheduleHelper.formatDatesForTelnet sends at most ten dates.
     */
    private static final int MAX_DATES = 10;
    private static final float NEW_ZONE_LEVEL = 100f;
    private static final String NEW_ZONE_TIME = "00:00:00.00";

    private ProgrammableDradalorDomainObject mOriginalObject;
    private ProgrammableDradalorDomainObject mCurrentObject;
    private TimeClock mCurrentTimeClock;
    private Area mCurrentArea;
    private Zone mCurrentlyEditingZone;
    private DradalorConstant.WholeHomeZoneScreens mCurrentEditMode = DradalorConstant.WholeHomeZoneScreens.lights;
    private BuilderConstant.BuilderUiHost mCurrentUIHost;
    private boolean mLiveEditingEnabled;

    private static class SingletonHolder {
        private static final BuilderManager INSTANCE = new BuilderManager();
    }

    public static BuilderManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A TimeClock becomes the current timeclock. A button or event (a new event is one not yet in
     * its timeclock) starts a session on a copy of it, browsing from the root area.
     */
    public void setCurrentObject(DradalorDomainObject obj) {
        if (obj instanceof TimeClock) {
            mCurrentTimeClock = (TimeClock) obj;
        } else if (obj instanceof ProgrammableDradalorDomainObject) {
            mOriginalObject = (ProgrammableDradalorDomainObject) obj;
            mCurrentObject = copyOf(mOriginalObject);
            if (obj instanceof TimeClockEvent) {
                mCurrentTimeClock = ((TimeClockEvent) obj).getParentTimeClock();
            }
            mCurrentlyEditingZone = null;
            mCurrentEditMode = DradalorConstant.WholeHomeZoneScreens.lights;
            try {
                mCurrentArea = Project.getInstance().getRootArea();
            } catch (SystemNotLoadedException e) {
                e.printStackTrace();
            }
        }
    }

    private static ProgrammableDradalorDomainObject copyOf(ProgrammableDradalorDomainObject obj) {
        if (obj instanceof WeeklyTimeClockEvent) {
            return new WeeklyTimeClockEvent((WeeklyTimeClockEvent) obj);
        } else if (obj instanceof HolidayTimeClockEvent) {
            return new HolidayTimeClockEvent((HolidayTimeClockEvent) obj);
        }
        return new Button((Button) obj);
    }

    /**
     * @return the edited copy, or null when no session is open
     */
    public ProgrammableDradalorDomainObject getCurrentProgrammableObject() {
        return mCurrentObject;
    }

    public TimeClock getCurrentTimeClock() {
        return mCurrentTimeClock;
    }

    public TimeClockEvent getCurrentTimeClockEvent() {
        return mCurrentObject instanceof TimeClockEvent ? (TimeClockEvent) mCurrentObject : null;
    }

    public Button getCurrentButton() {
        return mCurrentObject instanceof Button ? (Button) mCurrentObject : null;
    }

    public Area getCurrentArea() {
        return mCurrentArea;
    }

    public void setCurrentArea(Area area) {
        mCurrentArea = area;
    }

    /**
     * @return the kind of zones the zone picker lists
     */
    public DradalorConstant.WholeHomeZoneScreens getCurrentEditMode() {
        return mCurrentEditMode;
    }

    public void setCurrentEditMode(DradalorConstant.WholeHomeZoneScreens mode) {
        mCurrentEditMode = mode;
    }

    public BuilderConstant.BuilderUiHost getCurrentUIHost() {
        return mCurrentUIHost;
    }

    public void setCurrentUIHost(BuilderConstant.BuilderUiHost host) {
        mCurrentUIHost = host;
    }

    public Zone getCurrentlyEditingZone() {
        return mCurrentlyEditingZone;
    }

    public void setCurrentlyEditingZone(Zone zone) {
        mCurrentlyEditingZone = zone;
    }

    /**
     * @return true when edits move the loads as they are made
     */
    public boolean isLiveEditingEnabled() {
        return mLiveEditingEnabled;
    }

    public void setLiveEditingEnabled(boolean enabled) {
        mLiveEditingEnabled = enabled;
    }

    /**
     * Assigns the zone at full level. Outside demo mode the zone's level is then queried, and the
     * zone update that answers it reaches the row that asked.
     */
    public void addZone(Zone zone, ZoneControlHelper helper) {
        Preset preset = mCurrentObject.getProgrammablePreset();
        PresetAssignment pa = new PresetAssignment(preset, DradalorObjectType.PresetAssignment, zone.getName());
        pa.setTargetIntegrationId(zone.getIntegrationId());
        boolean tilts = zone.getUIType() == DradalorConstant.UiTypes.VENETIAN
                || zone.getUIType() == DradalorConstant.UiTypes.HORIZONAL_SHEER;
        pa.setAssignmentType(tilts ? AssignmentTypes.GOTO_LIFT_AND_TILT : AssignmentTypes.GOTO_LEVEL);
        pa.setLevel(NEW_ZONE_LEVEL);
        pa.setFade(NEW_ZONE_TIME);
        pa.setDelay(NEW_ZONE_TIME);
        preset.addPresetAssignment(pa);
        if (!GUIManager.getInstance().isDemoMode()) {
            helper.queryZoneLevel();
        }
    }

    public void removeZone(Zone zone) {
        Iterator<PresetAssignment> assignments = getAssignments(mCurrentObject).iterator();
        while (assignments.hasNext()) {
            if (zone.getIntegrationId().equals(assignments.next().getTargetIntegrationId())) {
                assignments.remove();
            }
        }
    }

    /**
     * @return the edited assignment of the zone, or null when the zone is not assigned
     */
    public PresetAssignment getDirtyPresetAssignmentForZone(Zone zone) {
        return findAssignment(getAssignments(mCurrentObject), zone.getIntegrationId());
    }

    public boolean areTherePendingChanges() {
        return mCurrentObject != null && (isEventChanged() || !getAssignmentCommands().isEmpty());
    }

    /**
     * Ends the session and drops its edits. The timeclock, area and host stay.
     */
    public void cancelSession() {
        mOriginalObject = null;
        mCurrentObject = null;
        mCurrentlyEditingZone = null;
        mLiveEditingEnabled = false;
    }

    /**
     * Forgets everything, for a new connection.
     */
    public void reset() {
        cancelSession();
        mCurrentTimeClock = null;
        mCurrentArea = null;
        mCurrentUIHost = null;
        mCurrentEditMode = DradalorConstant.WholeHomeZoneScreens.lights;
    }

    /**
     * Sends the session's changes one command at a time, the event first, and stops at the first
     * one not accepted. On success the edited copy replaces the original in the model and a new
     * copy continues the session. It blocks, so it runs off the UI thread (BuilderTask).
     *
     * @return 0 when every command was accepted, otherwise the code of the failed command
     */
    public int commitSession() {
        TelnetManager telnet = TelnetManager.getInstance();
        EditObjectType type = mCurrentObject instanceof TimeClockEvent ? EditObjectType.Timeclock : EditObjectType.Keypad;
        int result;
        if (isEventChanged()) {
            TimeClockEvent event = (TimeClockEvent) mCurrentObject;
            result = telnet.sendBuildCommandWithSafeCheck(getEventCommand(event), type);
            if (result != 0) {
                return result;
            }
            if (event.isNewEvent()) {
                event.setEventNumber(getBuiltNumber(telnet.getLastBuildSuccess()));
            }
        }
        for (String command : getAssignmentCommands()) {
            result = telnet.sendBuildCommandWithSafeCheck(command, type);
            if (result != 0) {
                return result;
            }
        }
        if (mCurrentObject instanceof TimeClockEvent) {
            replace(((TimeClockEvent) mCurrentObject).getParentTimeClock().getAllTimeClockEvents(),
                    (TimeClockEvent) mOriginalObject, (TimeClockEvent) mCurrentObject);
        } else {
            replace(((Device) mCurrentObject.getParent()).getButtons(), (Button) mOriginalObject, (Button) mCurrentObject);
        }
        mOriginalObject = mCurrentObject;
        mCurrentObject = copyOf(mOriginalObject);
        return 0;
    }

    private static <T> void replace(List<T> list, T original, T edited) {
        int index = list.indexOf(original);
        if (index < 0) {
            list.add(edited);
        } else {
            list.set(index, edited);
        }
    }

    /**
     * The number is the last field of the "~BUILD,OK,..." line of the reply.
     */
    private static int getBuiltNumber(String reply) {
        String line = reply.substring(reply.indexOf("~BUILD,OK")).split("[\r\n]")[0].trim();
        return Integer.parseInt(line.substring(line.lastIndexOf(',') + 1));
    }

    private boolean isEventChanged() {
        if (!(mCurrentObject instanceof TimeClockEvent)) {
            return false;
        }
        TimeClockEvent event = (TimeClockEvent) mCurrentObject;
        return event.isNewEvent() || !event.areEventPropertiesEqual((TimeClockEvent) mOriginalObject);
    }

    private String getEventCommand(TimeClockEvent event) {
        StringBuilder command = new StringBuilder(getCommandPrefix());
        command.append(event instanceof WeeklyTimeClockEvent ? "WEEKLY," : "HOLIDAY,");
        String separator = "";
        for (TimeclockMode mode : event.getModes()) {
            command.append(separator).append(mode.getModeNumber());
            separator = ":";
        }
        command.append(',').append(getTimeText(event)).append(',');
        if (event instanceof WeeklyTimeClockEvent) {
            command.append(ScheduleHelper.formatDaysForTelnet(((WeeklyTimeClockEvent) event).getDays()));
        } else {
            List<java.util.Date> dates = ((HolidayTimeClockEvent) event).getDates();
            command.append(Math.min(dates.size(), MAX_DATES)).append(',').append(ScheduleHelper.formatDatesForTelnet(dates));
        }
        return command.append(',').append(event.getName()).toString();
    }

    private static String getTimeText(TimeClockEvent event) {
        OffsetType type = event.getOffsetType();
        if (type == OffsetType.At) {
            return event.getVariableEvent().toString();
        } else if (type == OffsetType.Before || type == OffsetType.After) {
            return event.getVariableEvent() + (type == OffsetType.Before ? "-" : "+")
                    + TimeclockHelper.pad(event.getOffsetHours()) + TimeclockHelper.pad(event.getOffsetMinutes());
        }
        return TimeclockHelper.pad(event.getHours()) + TimeclockHelper.pad(event.getMinutes());
    }

    private String getCommandPrefix() {
        int number = mCurrentObject instanceof TimeClockEvent
                ? ((TimeClockEvent) mCurrentObject).getEventNumber() : ((Button) mCurrentObject).getComponentID();
        return BUILD + ((DradalorIntegrationObject) mCurrentObject.getParent()).getIntegrationId() + "," + number + ",";
    }

    /**
     * Removals for zones no longer assigned, then a command for each assignment that is new or
     * differs from the original's.
     */
    private List<String> getAssignmentCommands() {
        String prefix = getCommandPrefix();
        List<PresetAssignment> before = getAssignments(mOriginalObject);
        List<PresetAssignment> after = getAssignments(mCurrentObject);
        List<String> commands = new ArrayList<String>();
        for (PresetAssignment pa : before) {
            if (findAssignment(after, pa.getTargetIntegrationId()) == null) {
                commands.add(prefix + "REMOVE," + pa.getTargetIntegrationId());
            }
        }
        for (PresetAssignment pa : after) {
            PresetAssignment old = findAssignment(before, pa.getTargetIntegrationId());
            if (old == null || !isSameProgramming(old, pa)) {
                commands.add(prefix + getAssignmentText(pa));
            }
        }
        return commands;
    }

    private static String getAssignmentText(PresetAssignment pa) {
        String times = "," + pa.getFade() + "," + pa.getDelay();
        if (pa.getAssignmentType() == AssignmentTypes.GOTO_SCENE) {
            return "SCENE," + pa.getTargetIntegrationId() + "," + pa.getNumber() + times;
        }
        String text = "ZONE," + pa.getTargetIntegrationId() + "," + Math.round(pa.getLevel()) + times;
        return pa.getAssignmentType() == AssignmentTypes.GOTO_LIFT_AND_TILT ? text + "," + pa.getTilt() : text;
    }

    private static boolean isSameProgramming(PresetAssignment a, PresetAssignment b) {
        return a.getAssignmentType() == b.getAssignmentType() && Objects.equals(a.getLevel(), b.getLevel())
                && Objects.equals(a.getTilt(), b.getTilt()) && Objects.equals(a.getNumber(), b.getNumber())
                && Objects.equals(a.getFade(), b.getFade()) && Objects.equals(a.getDelay(), b.getDelay());
    }

    /**
     * @return the assignments of the object's programmable preset, or an empty list if it has none
     */
    private static List<PresetAssignment> getAssignments(ProgrammableDradalorDomainObject obj) {
        Preset preset = obj.getProgrammablePreset();
        return preset == null ? new ArrayList<PresetAssignment>() : preset.getPresetAssignments();
    }

    private static PresetAssignment findAssignment(List<PresetAssignment> assignments, Integer targetId) {
        for (PresetAssignment pa : assignments) {
            if (targetId.equals(pa.getTargetIntegrationId())) {
                return pa;
            }
        }
        return null;
    }
}
