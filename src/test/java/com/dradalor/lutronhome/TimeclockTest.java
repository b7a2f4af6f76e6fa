/*
 * Drives the app under Robolectric in a landscape tablet configuration to exercise the timeclock
 * overview on the home-glance tab and the event editor of the schedules tab, against a processor
 * started from a raw demo file. Most tests start the processor, turn on the homeowner-editing
 * preference, launch the tablet and select a tab, then click views and run the main looper with
 * idle(), polling with waitFor or waitForCommand for the app's asynchronous replies. Results are
 * checked on screen through view lookups and Tour.texts, in the commands the processor received,
 * and in the served XML or the Project model. Two tests call the events' fire-time logic directly,
 * with no screen.
 */
package com.dradalor.lutronhome;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.HolidayTimeClockEvent;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.hg.timeClock.TimeClockOverviewHelper;
import com.dradalor.lutronhomeplus.R;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeclock overview and the schedules tab's event editor, on a tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land", shadows = {TemperatureTest.DeviceTabHost.class, TemperatureTest.DeviceTabSpec.class})
public class TimeclockTest extends AppTest {

    // Set by openTab; view() reads from it, so a lookup before a tab is opened throws a
    // NullPointerException.
    private GUITablet mTablet;

    /** Starts the app on the tablet, with homeowner editing on, and opens the tab. */
    private void startTablet(String raw, SystemType type, GUITablet.TabTypes tab) throws Exception {
        startProcessor(raw, type);
        openTab(tab);
    }

    private void openTab(GUITablet.TabTypes tab) throws Exception {
        // Committed before launch, so the activity already finds editing enabled when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", true).commit();
        mTablet = launch(startApp());
        selectTab(mTablet, tab);
        // Runs the work that selecting the tab posted, so the tab's views exist before the caller
        // looks them up.
        idle();
    }

    private void idle() {
        // The main looper is paused under Robolectric; idle runs every task queued on it now, so
        // the work a click posts is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        // The generic return is an unchecked cast, so asking for the wrong view type fails with a
        // ClassCastException at the caller, not here.
        return mTablet.findViewById(id);
    }

    /** The names of the events a list shows, in its order. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Reads the adapter rather than the child rows, so rows off screen or not yet laid out
        // still count; each item must be a TimeClockEvent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TimeClockEvent) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private void waitForNames(final ListView list, final String... names) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only an exact match in content and order ends the wait; an extra or missing name
                // keeps it polling.
                return names(list).equals(Arrays.asList(names));
            }
        });
    }

    /** Clicks the row of the editor's list that shows the text. */
    private void clickRow(String text) {
        ListView list = view(R.id.editor_area_zone_list);
        // Only rows that are laid out as children are searched, and the first row holding a text
        // equal to the argument is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Tour.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // The message lists every text of the list so a failing run shows what was there instead.
        throw new AssertionError(text + " not in " + Tour.texts(list));
    }

    private void openEvent(int listId, String name) {
        ListView list = view(listId);
        // If the name is not listed, indexOf gives -1 and the getView call below fails.
        int position = names(list).indexOf(name);
        // A freshly built row is passed instead of a laid-out child, so the click works even when
        // the row is not on screen; the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Opens Morning's Kitchen lights and sets Main Lights to the level, as the user drags it. */
    private void setMainLightsOfMorning(int percent) {
        openEvent(R.id.weekly_timeclock_events_list, "Morning");
        assertEquals("Morning", ((TextView) view(R.id.schedules_text)).getText().toString());
        clickRow("Kitchen");
        clickRow("Main Lights");
        // The demo file's starting level; checking it first makes the later 45% a real change.
        assertEquals("80%", ((TextView) view(R.id.zone_level_text)).getText().toString());
        SeekBar level = view(R.id.zonecontrol_seekbar);
        level.setProgress(percent);
        // setProgress alone does not imitate a finished drag, so the listener's
        // onStopTrackingTouch is called by hand, as lifting a finger would.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        idle();
    }

    private void assertNothingBuilt() {
        // Every received command is checked, and the first one starting with "#BUILD" fails the
        // test with that command as the message.
        for (String command : mProcessor.getReceivedCommands()) {
            assertFalse(command, command.startsWith("#BUILD"));
        }
    }

    /** Names a new event through "+" and opens it. */
    private void addEvent(String name) {
        // The same button is "+" in the event list and Save in the editor, as
        // aLevelSetInTheEventEditorIsSavedAtTheProcessor shows.
        view(R.id.timeclock_save_button).performClick();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText(name);
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String servedXml() throws Exception {
        // Fetches system.xml from the processor's XML port over plain HTTP.
        InputStream in = new URL("http://127.0.0.1:" + mProcessor.getXmlPort() + "/system.xml").openStream();
        // The delimiter "\A" matches only at the start of input, so next() returns the whole body
        // as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private AlertDialog latestDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message must match exactly; with no dialog shown, shadowOf(dialog) fails.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void theOverviewListsWhatRunsWithin24HoursAndItsSpinnerSwitchesTheMode() throws Exception {
        startTablet("ra2_demo", SystemType.RADIORA2, GUITablet.TabTypes.HOMEGLANCE_TAB);
        // Depends on layout position: the overview is the first child of hg_timeclock and its
        // event list that overview's second child.
        ViewGroup overview = (ViewGroup) ((ViewGroup) view(R.id.hg_timeclock)).getChildAt(0);
        ListView events = (ListView) overview.getChildAt(1);
        final Spinner mode = view(R.id.timeclock_overview_mode);
        // Waiting for this query first means the spinner is read after the app has asked the
        // processor for the timeclock's state.
        waitForCommand("?TIMECLOCK,60,1");
        assertEquals("Normal", mode.getSelectedItem().toString());
        assertTrue(names(events).contains("Evening"));

        // Away runs only Evening; the processor's report of the new mode refilters the list.
        mode.setSelection(1);
        idle();
        waitForCommand("#TIMECLOCK,60,1,3");
        waitForNames(events, "Evening");
        assertEquals("Away", mode.getSelectedItem().toString());
        // "Normal, Away" is the mode line of the remaining Evening row.
        assertTrue(Tour.texts(overview).containsAll(Arrays.asList("Evening", "Sunset", "Normal, Away")));
    }

    @Test
    public void anHwiTimeclockIsSwitchedOffAndOn() throws Exception {
        startTablet("hwi_demo", SystemType.HWI, GUITablet.TabTypes.HOMEGLANCE_TAB);
        final Button on = view(R.id.on_button);
        final Button off = view(R.id.off_button);
        // The selected button's text is drawn in the purple constant, so this waits until the app
        // shows the timeclock as on.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return on.getCurrentTextColor() == DradalorConstant.PURPLE_SELECTED_COLOR;
            }
        });
        // By the time the highlight appears, the app's initial TCS command must already be among
        // those received.
        assertTrue(mProcessor.getReceivedCommands().contains("TCS"));
        off.performClick();
        waitForCommand("TCD");
        // Deselecting sets the text back to black; the off click turns the on button black once
        // TCD has gone out.
        waitFor(() -> on.getCurrentTextColor() == Color.BLACK);
        on.performClick();
        waitForCommand("TCE");
        waitFor(() -> off.getCurrentTextColor() == Color.BLACK);
    }

    @Test
    public void theSchedulesTabOfASystemWithoutSchedulesOpensAndBackLeaves() throws Exception {
        startTablet("hwi_demo", SystemType.HWI, GUITablet.TabTypes.SCHEDULE_TAB);
        assertEquals(GUITablet.TabTypes.SCHEDULE_TAB, mTablet.getActionBar().getSelectedTab().getTag());
        // With no other screen to return to, back finishes the activity.
        mTablet.onBackPressed();
        assertTrue(mTablet.isFinishing());
    }

    @Test
    public void theHomeGlanceOpensAnHvacScheduleInTheSchedulesTabWhichAlsoListsTheTimeclocks() throws Exception {
        startTablet("ra2_demo", SystemType.RADIORA2, GUITablet.TabTypes.HOMEGLANCE_TAB);
        // Each HVAC's cell has its name.
        assertTrue(Tour.texts(view(R.id.hg_temp)).contains("Main Floor"));
        // Finds the first clickable view whose text is exactly "Edit", in tree order, anywhere in
        // the window.
        Tour.find(mTablet.getWindow().getDecorView(), "Edit").performClick();
        idle();
        assertEquals(GUITablet.TabTypes.SCHEDULE_TAB, mTablet.getActionBar().getSelectedTab().getTag());
        assertEquals("Main Floor", ((TextView) view(R.id.schedules_text)).getText().toString());
        // Both HVAC schedule controls must be present when an HVAC is open.
        assertTrue(view(R.id.hvac_selector_tabhost) != null && view(R.id.hvac_schedule_enable_disable) != null);

        Tour.find(mTablet.getWindow().getDecorView(), "Timeclocks").performClick();
        idle();
        assertEquals("House Timeclock", ((TextView) view(R.id.schedules_text)).getText().toString());
        waitForNames((ListView) view(R.id.weekly_timeclock_events_list), "Evening", "Morning");
    }

    @Test
    public void aLevelSetInTheEventEditorIsSavedAtTheProcessor() throws Exception {
        startTablet("ra2_demo", SystemType.RADIORA2, GUITablet.TabTypes.SCHEDULE_TAB);
        assertEquals("House Timeclock", ((TextView) view(R.id.schedules_text)).getText().toString());
        setMainLightsOfMorning(45);
        assertEquals("45%", ((TextView) view(R.id.zone_level_text)).getText().toString());
        view(R.id.timeclock_save_button).performClick();

        // The exact build command carries the new level 45; waiting for it proves the save reached
        // the processor.
        waitForCommand("#BUILD,60,1,ZONE,10,45,00:00:05.00,00:00:00.00");
        // The title returning to the timeclock's name shows the editor closed after the save.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "House Timeclock".equals(((TextView) view(R.id.schedules_text)).getText().toString());
            }
        });
        String xml = servedXml();
        // Relies on Morning preceding Evening in the served XML; the other order gives substring a
        // negative length and it throws.
        String morning = xml.substring(xml.indexOf("Name=\"Morning\""), xml.indexOf("Name=\"Evening\""));
        assertTrue(morning, morning.contains("<Level>45</Level>"));
        // The in-memory model must agree with the file; only the first preset assignment of
        // Morning in the first timeclock is checked.
        for (TimeClockEvent event : Project.getInstance().getTimeClockList().get(0).getAllTimeClockEvents()) {
            if (event.getName().equals("Morning")) {
                assertEquals(45f, event.getProgrammablePreset().getPresetAssignments().get(0).getLevel(), 0f);
            }
        }
    }

    @Test
    public void eventsAreListedWithin24HoursInTheOrderTheyFire() throws Exception {
        // No tab is opened: startApp only has to load the project so its first timeclock can be
        // used directly.
        startProcessor("ra2_demo", SystemType.RADIORA2);
        startApp();
        TimeClock tc = Project.getInstance().getTimeClockList().get(0);
        Calendar now = Calendar.getInstance();
        // All events are placed relative to the same instant, so their relative order does not
        // depend on when each is built.
        TimeClockEvent inTwoHours = event(tc, "In two hours", now, 2);
        TimeClockEvent inOneHour = event(tc, "In one hour", now, 1);
        TimeClockEvent anHourAgo = event(tc, "An hour ago", now, -1);
        // A fixed holiday at midnight ten days ahead lies outside the 24-hour window, so the
        // filter drops it.
        HolidayTimeClockEvent inTenDays = new HolidayTimeClockEvent(tc, DradalorObjectType.TimeClockEvent, "In ten days");
        inTenDays.setType("Fixed");
        inTenDays.setTimeFrom24Hr(0, 0);
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.DAY_OF_YEAR, 10);
        inTenDays.addDate(later.getTime());
        ArrayList<TimeClockEvent> events = new ArrayList<TimeClockEvent>(Arrays.asList(inTwoHours, inTenDays, anHourAgo, inOneHour));

        // The first pass gets a null mode; after anHourAgo leaves the Normal mode, the second pass
        // with that mode drops it too.
        TimeClockOverviewHelper.filterWithin24Hours(events, null);
        java.util.Collections.sort(events, new java.util.Comparator<TimeClockEvent>() {
            public int compare(TimeClockEvent a, TimeClockEvent b) {
                return TimeClockOverviewHelper.compare(a, b);
            }
        });
        // An event whose time has passed today runs tomorrow, so it comes last.
        assertEquals(Arrays.asList(inOneHour, inTwoHours, anHourAgo), events);
        anHourAgo.removeMode(tc.getNormalMode());
        TimeClockOverviewHelper.filterWithin24Hours(events, tc.getNormalMode());
        assertEquals(Arrays.asList(inOneHour, inTwoHours), events);
    }

    @Test
    public void anEventFiresFirstOnItsOwnDayOrDateEvenBeforeItsTimeToday() {
        // 23:59 has not passed today (but in the day's last minute, when both rules agree).
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow at 23:59 is used so the expected fire time is one unambiguous instant.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 23);
        tomorrow.set(Calendar.MINUTE, 59);
        WeeklyTimeClockEvent weekly = new WeeklyTimeClockEvent(null, DradalorObjectType.TimeClockEvent, "Tomorrow only");
        // Calendar numbers days from SUNDAY = 1, so subtracting one indexes DAYS_OF_THE_WEEK from
        // 0, e.g. Sunday gives index 0; this needs the enum to start with Sunday.
        weekly.setDays(DradalorConstant.DAYS_OF_THE_WEEK.values()[tomorrow.get(Calendar.DAY_OF_WEEK) - 1].toString());
        HolidayTimeClockEvent holiday = new HolidayTimeClockEvent(null, DradalorObjectType.TimeClockEvent, "Tomorrow's date");
        // The date keeps today's time of day; only the event's own 23:59 decides the hour and
        // minute checked below.
        holiday.addDate(tomorrow.getTime());
        for (TimeClockEvent event : Arrays.<TimeClockEvent>asList(weekly, holiday)) {
            event.setType("Fixed");
            event.setTimeFrom24Hr(23, 59);
            Calendar fires = Calendar.getInstance();
            fires.setTime(event.getNextFireTime());
            // Day of year is compared, so across a year end tomorrow is day 1 and the fire time
            // must be day 1 as well.
            assertEquals(event.getName(), tomorrow.get(Calendar.DAY_OF_YEAR), fires.get(Calendar.DAY_OF_YEAR));
            assertEquals(event.getName(), 23, fires.get(Calendar.HOUR_OF_DAY));
            assertEquals(event.getName(), 59, fires.get(Calendar.MINUTE));
        }
        // A date of another year, not repeated yearly, fires in its own year.
        tomorrow.add(Calendar.YEAR, 1);
        HolidayTimeClockEvent once = new HolidayTimeClockEvent(null, DradalorObjectType.TimeClockEvent, "Next year's date");
        once.addDate(tomorrow.getTime());
        once.setType("Fixed");
        Calendar fires = Calendar.getInstance();
        fires.setTime(once.getNextFireTime());
        assertEquals(tomorrow.get(Calendar.YEAR), fires.get(Calendar.YEAR));
    }

    /**
     * Starts the tablet with the demo's holiday event on the first dates of two routines, each a
     * Date element, and opens the event's calendar.
     */
    private CalendarPickerView openHolidayCalendar(String first, String second) throws Exception {
        // The replacement closes routine 1's schedule after the first date and opens routine 2
        // holding the second, and the event's reference is widened from routine 1 to routines 1
        // and 2.
        startProcessor(LevelEditorTest.data("ra2_demo", "7.9.111", "<Date Month=\"12\" Date=\"25\" />",
                first + "</Schedule><Schedule RoutineID=\"2\">" + second, "RefRoutineID=\"1\"", "RefRoutineID=\"1,2\""),
                SystemType.RADIORA2, PASSWORD);
        openTab(GUITablet.TabTypes.SCHEDULE_TAB);
        openEvent(R.id.holiday_timeclock_events_list, "Holiday Lights");
        return view(R.id.timeclock_event_editor_dates_calendar);
    }

    /** Midnight, the days and years after today's. */
    private static Date midnight(int days, int years) {
        // Clears the time to 00:00:00.000 first, so dates compare equal to the calendar's selected
        // dates; midnight(10, 0) is today's midnight plus ten days.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Days are added before the year, so the year is stepped from the already shifted date.
        c.add(Calendar.DAY_OF_YEAR, days);
        c.add(Calendar.YEAR, years);
        return c.getTime();
    }

    private static String dateElement(Date date, boolean withYear) {
        // Quoted runs are literal and M and d are unpadded, so single-digit months and days come
        // out without a leading zero; withYear adds the Year attribute.
        return new SimpleDateFormat(withYear ? "'<Date Month=\"'M'\" Date=\"'d'\" Year=\"'yyyy'\" />'"
                : "'<Date Month=\"'M'\" Date=\"'d'\" />'").format(date);
    }

    @Test
    public void aOneTimeHolidaysCalendarLeavesOutItsPastDates() throws Exception {
        // The first date lies in a past year, so only the date ten days ahead remains selected.
        CalendarPickerView calendar = openHolidayCalendar("<Date Month=\"1\" Date=\"2\" Year=\"2020\" />",
                dateElement(midnight(10, 0), true));
        assertEquals(Arrays.asList(midnight(10, 0)), calendar.getSelectedDates());
    }

    @Test
    public void unselectingADayOfAYearlyHolidayUnselectsItInTheOtherYears() throws Exception {
        CalendarPickerView calendar = openHolidayCalendar(dateElement(midnight(0, 0), false),
                dateElement(midnight(10, 0), false));
        List<Date> selected = calendar.getSelectedDates();
        // A date without a Year repeats yearly, so today's day is selected both this year and
        // next.
        assertTrue(selected.containsAll(Arrays.asList(midnight(0, 0), midnight(0, 1))));
        todaysCell(calendar).performClick();
        // Expected result: the two copies of today gone, every other selection unchanged.
        selected.removeAll(Arrays.asList(midnight(0, 0), midnight(0, 1)));
        assertEquals(selected, calendar.getSelectedDates());
    }

    private static View todaysCell(View view) {
        // isCurrentMonth skips a cell showing today's date as spill-over in a neighbouring month's
        // grid.
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isToday() && ((CalendarCellView) view).isCurrentMonth()) {
            return view;
        }
        // Depth-first; the first match is returned, and null when there is none, which would fail
        // the click in the caller.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View cell = todaysCell(((ViewGroup) view).getChildAt(i));
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    private static TimeClockEvent event(TimeClock tc, String name, Calendar now, int hours) {
        // Cloned so the shared instant is left unchanged for the next event; seconds are dropped
        // by taking only hour and minute.
        Calendar at = (Calendar) now.clone();
        at.add(Calendar.HOUR_OF_DAY, hours);
        WeeklyTimeClockEvent event = new WeeklyTimeClockEvent(tc, DradalorObjectType.TimeClockEvent, name);
        event.setType("Fixed");
        event.setTimeFrom24Hr(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // Put into the Normal mode so that filtering by that mode keeps it.
        event.addMode(tc.getNormalMode());
        return event;
    }

    @Test
    public void aNewEventNeedsANameNoOtherEventOfItsTimeclockHas() throws Exception {
        startTablet("ra2_demo", SystemType.RADIORA2, GUITablet.TabTypes.SCHEDULE_TAB);
        assertEquals(View.VISIBLE, view(R.id.timeclock_save_button).getVisibility());
        // Lowercase "evening" is still refused as a duplicate of Evening, so the name check
        // ignores case.
        addEvent("evening");
        assertEquals("evening", ((TextView) view(R.id.schedules_text)).getText().toString());
        view(R.id.timeclock_save_button).performClick();
        latestDialog("Another event of this timeclock already has this name. Choose a different name.");

        // Cancel asks first, as the new event is a pending change.
        view(R.id.timeclock_cancel_button).performClick();
        // Positive discards the new event and returns to the timeclock's event list.
        latestDialog("Discard the changes to this event?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("House Timeclock", ((TextView) view(R.id.schedules_text)).getText().toString());
        // A single space is refused as an empty name, so blank names count as none.
        addEvent(" ");
        view(R.id.timeclock_save_button).performClick();
        latestDialog("Enter a name for the event.");
        assertNothingBuilt();
    }

    @Test
    public void aBuildTheFirmwareCannotTakeIsRefusedAndLeavingAsksToSave() throws Exception {
        startTablet("ra2_demo", SystemType.RADIORA2, GUITablet.TabTypes.SCHEDULE_TAB);
        // With this version set on the project, the save that follows is refused instead of built.
        Project.getInstance().setAppVersion("7.5.0");
        setMainLightsOfMorning(45);
        view(R.id.timeclock_save_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith("Your changes could not be saved.");
            }
        });
        assertNothingBuilt();
        assertEquals("Morning", ((TextView) view(R.id.schedules_text)).getText().toString());

        // Leaving the tab closes the editor and asks about the unsaved change; No drops it.
        PreferenceManager.getDefaultSharedPreferences(mTablet).edit()
                .putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", false).commit();
        // Selecting the first tab leaves the schedules tab while the editor still holds the
        // change.
        mTablet.getActionBar().selectTab(mTablet.getActionBar().getTabAt(0));
        idle();
        latestDialog("Save the changes to this event?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // No closes the editor without saving, leaving no object being edited.
        assertEquals(null, BuilderManager.getInstance().getCurrentProgrammableObject());
        // Without building allowed the list offers no "+".
        assertEquals(View.GONE, view(R.id.timeclock_save_button).getVisibility());
        assertNothingBuilt();
    }
}
