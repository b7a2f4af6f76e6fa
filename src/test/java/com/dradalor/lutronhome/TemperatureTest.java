package com.dradalor.lutronhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradalor.lutronhome.activity.GUITemperature;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.ScheduleHelper.EditSetpointMode;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.tablet.HvacSchedulingPane;
import com.dradalor.lutronhome.tablet.TemperatureScheduleStatusCell;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An HVAC's set point and its schedules, against the stand-in processor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TemperatureTest.DeviceTabHost.class, TemperatureTest.DeviceTabSpec.class})
public class TemperatureTest extends AppTest {

    /** Runs TabHost as on a device: Robolectric's own shadow keeps the tabs out of the TabWidget. */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    // Both shadows have empty bodies, so Robolectric's TabHost and TabSpec shadows are replaced
    // and the framework's own tab code runs.
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    // The first HVAC of the loaded project, set by openTemperature and read by every test after
    // it.
    private HVAC mHvac;

    /** Starts the app, then opens the temperature screen on the HVAC as the area menu does. */
    private GUITemperature openTemperature(boolean homeownerEditing) throws Exception {
        // The homeowner-editing preference is written before startApp so that the screens built
        // afterwards see it.
        startProcessor("ra2_demo", SystemType.RADIORA2);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", homeownerEditing).commit();
        startApp();
        mHvac = Project.getInstance().getHVACs().get(0);
        // Set before the activity is built, because setup runs onCreate, onStart and onResume at
        // once.
        GUIManager.getInstance().setLastStateObject(mHvac);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GUITemperature.class)
                .putExtra("com.dradalor.lutronhome.typeofsavedobjecttoload", 1);
        return Robolectric.buildActivity(GUITemperature.class, intent).setup().get();
    }

    // Searches the whole window, so views shown in the action bar or in added panes are found too.
    private void waitForText(Activity screen, int id, String text) {
        waitForText(screen.getWindow().getDecorView(), id, text);
    }

    // This form takes any view, such as an HvacSchedulingPane, that is not an activity's window.
    private void waitForText(final View screen, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    /** The menu that the action bar shows, as the framework built it through onCreateOptionsMenu. */
    private static Menu actionBarMenu(View view) {
        // Depth-first search that returns the menu of the first ActionMenuView found, or null when
        // there is none; callers use the result without a null check.
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = actionBarMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    @Test
    public void raisingTheSetPointSendsItAndTheScreenFollowsTheProcessor() throws Exception {
        GUITemperature screen = openTemperature(false);
        // The default set point is the unit's minimum, 40; the processor's reply replaces it.
        waitForText(screen, R.id.set_point_temp, "70\u00B0F");
        assertEquals("73\u00B0F", ((TextView) screen.findViewById(R.id.current_temp)).getText().toString());
        assertEquals("Heat", ((TextView) screen.findViewById(R.id.op_mode_text)).getText().toString());
        assertEquals("Main Floor", screen.getActionBar().getTitle());

        // One raise from 70 sends 71 in the command and the screen waits for the processor to
        // confirm it, rather than showing it straight away.
        screen.findViewById(R.id.temp_raise_button).performClick();
        waitForCommand("#HVAC,40,2,71,76");
        waitForText(screen, R.id.set_point_temp, "71\u00B0F");
    }

    @Test
    public void editingAnEventsHeatSetPointSendsATweakAndShowsTheAcceptedValue() throws Exception {
        GUITemperature screen = openTemperature(true);
        // The action bar menu is built in a posted step, so the looper is idled before searching
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = actionBarMenu(screen.getWindow().getDecorView());
        assertTrue(menu.findItem(R.id.action_schedule).isVisible());
        // Opening the schedule view shows the Weekdays schedule first, here index 1 of
        // getSchedules.
        menu.performIdentifierAction(R.id.action_schedule, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Schedule: Weekdays", ((TextView) screen.findViewById(R.id.temp_schedule_name)).getText().toString());
        assertEquals("Weekdays", ((TextView) screen.findViewById(R.id.temp_days_text)).getText().toString());

        screen.findViewById(R.id.temp_schedule_edit_settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Weekdays", screen.getActionBar().getTitle());
        // The same menu object, captured earlier, now hides the schedule action while a schedule's
        // settings are open.
        assertFalse(menu.findItem(R.id.action_schedule).isVisible());
        TextView heat = (TextView) screen.findViewById(R.id.temp_settings_heat_setpoint);
        assertEquals("70\u00B0", heat.getText().toString());
        heat.performClick();
        // The set point editor opens as a popup window, found through the application's shadow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.schedule_edit_setpoint_raise_button).performClick();
        popup.findViewById(R.id.schedule_edit_setpoint_done_button).performClick();

        waitForCommand("#TWEAK,40,3,7,1,1,71");
        waitForText(screen, R.id.temp_settings_heat_setpoint, "71\u00B0");
        // The model is updated with the accepted value, not only the label.
        assertEquals(71, mHvac.getSchedules().get(1).getEvents().get(0).getHeatSetpoint());

        // Up leaves one level at a time.
        screen.navigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Schedule", screen.getActionBar().getTitle());
        screen.navigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Main Floor", screen.getActionBar().getTitle());
        assertTrue(actionBarMenu(screen.getWindow().getDecorView()).findItem(R.id.action_schedule).isVisible());
    }

    @Test
    public void theScheduleShowsTheAwayPanelOnlyWhileTheUnitIsAway() throws Exception {
        GUITemperature screen = openTemperature(false);
        shadowOf(Looper.getMainLooper()).idle();
        actionBarMenu(screen.getWindow().getDecorView()).performIdentifierAction(R.id.action_schedule, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The schedule is off at the processor: the disabled panel shows once its report is in.
        TelnetManager.getInstance().sendCommands("#HVAC,40,7,0", "?HVAC,40,7");
        final View disabled = screen.findViewById(R.id.temp_schedule_disabled);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return disabled.getVisibility() == View.VISIBLE;
            }
        });
        // The processor reports the system mode: 2 away, then 1 normal.
        View away = screen.findViewById(R.id.temp_schedule_away);
        TelnetManager.getInstance().telnetDataReceived("~HVAC,40,11,2\r\n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, away.getVisibility());
        assertEquals(View.GONE, disabled.getVisibility());
        TelnetManager.getInstance().telnetDataReceived("~HVAC,40,11,1\r\n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, away.getVisibility());
        assertEquals(View.VISIBLE, disabled.getVisibility());
    }

    /** The stand-in received the first command before the second. */
    private void assertSentInOrder(String first, String second) {
        // Waits only for the second command and then requires the first to be earlier; indexOf
        // uses first occurrences, and a missing first (-1) fails the check.
        waitForCommand(second);
        List<String> received = mProcessor.getReceivedCommands();
        assertTrue(received.indexOf(first) >= 0 && received.indexOf(first) < received.indexOf(second));
    }

    // Polls the model event, which changes only once the processor's replies have been applied.
    private void waitForSetPoints(final HVACEvent event, final int heat, final int cool) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return event.getHeatSetpoint() == heat && event.getCoolSetpoint() == cool;
            }
        });
    }

    /** Waits for a new "generic error" dialog after the one given. */
    private AlertDialog waitForErrorDialog(final AlertDialog before) {
        // Compares by identity, so the previous dialog is skipped even if it is still showing;
        // null accepts the first matching dialog.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != before && d != null && d.isShowing()
                        && "That did not work. Please try again.".equals(shadowOf(d).getMessage().toString());
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void heatAndCoolSetPointsKeepTheDeltaAndGoInTheOrderThatKeepsIt() throws Exception {
        GUITemperature screen = openTemperature(true);
        GUIManager.getInstance().setSelectedSchedule(mHvac);
        HvacSchedulingPane pane = new HvacSchedulingPane(screen);
        HVACSchedule weekdays = mHvac.getSchedules().get(1);
        HVACEvent awake = weekdays.getEvents().get(0);

        // Heat 70, cool 76, delta 2: heat raised to 75 pushes cool to 77, and cool goes first.
        ScheduleHelper.initSetpointEditing(mHvac, weekdays, awake);
        // Five single-degree raises take heat from 70 to 75.
        for (int i = 0; i < 5; i++) {
            ScheduleHelper.raiseTempForEditSetpoints(EditSetpointMode.HEAT);
        }
        assertEquals(77, ScheduleHelper.getTemporaryCoolSetpoint());
        // The pane is passed so that it refreshes once the replies arrive.
        ScheduleHelper.sendEditedSetpoints(pane, null);
        assertSentInOrder("#TWEAK,40,3,6,1,1,77", "#TWEAK,40,3,7,1,1,75");
        waitForSetPoints(awake, 75, 77);

        // Cool lowered to 75 pushes heat to 73, which is clear of the old cool, so heat goes first.
        ScheduleHelper.initSetpointEditing(mHvac, weekdays, awake);
        // Two single-degree lowers take cool from 77 to 75.
        ScheduleHelper.lowerTempForEditSetpoints(EditSetpointMode.COOL);
        ScheduleHelper.lowerTempForEditSetpoints(EditSetpointMode.COOL);
        assertEquals(73, ScheduleHelper.getTemporaryHeatSetpoint());
        ScheduleHelper.sendEditedSetpoints(pane, null);
        assertSentInOrder("#TWEAK,40,3,7,1,1,73", "#TWEAK,40,3,6,1,1,75");
        waitForSetPoints(awake, 73, 75);
        // The pane's label follows the model's new heat value.
        waitForText(pane, R.id.schedule_panel_left_setpoint_button, "73\u00B0");
    }

    @Test
    public void aCelsiusUnitStepsTwoFahrenheitDegreesAndSendsCelsiusWhereTheProcessorTakesIt() throws Exception {
        GUITemperature screen = openTemperature(true);
        // Switches the unit to Celsius display, as the 21° label shows: 70°F is 21.1°C.
        mHvac.setTemperatureUnits(2);
        GUIManager.getInstance().setSelectedSchedule(mHvac);
        HvacSchedulingPane pane = new HvacSchedulingPane(screen);
        assertEquals("21\u00B0", ((TextView) pane.findViewById(R.id.schedule_panel_left_setpoint_button)).getText().toString());
        HVACSchedule weekdays = mHvac.getSchedules().get(1);
        HVACEvent awake = weekdays.getEvents().get(0);

        // A processor older than 7.5.1 takes Fahrenheit only.
        Project.getInstance().setAppVersion("7.5.0");
        ScheduleHelper.initSetpointEditing(mHvac, weekdays, awake);
        // One raise moves heat by two Fahrenheit degrees, 70 to 72, which stays clear of cool at
        // 76, so heat is sent first.
        ScheduleHelper.raiseTempForEditSetpoints(EditSetpointMode.HEAT);
        ScheduleHelper.sendEditedSetpoints(pane, null);
        assertSentInOrder("#TWEAK,40,3,7,1,1,72", "#TWEAK,40,3,6,1,1,76");
        waitForSetPoints(awake, 72, 76);

        // This one takes the unit's own: 74 and 76 F are sent as 23 and 24 C.
        Project.getInstance().setAppVersion("7.9.111");
        ScheduleHelper.initSetpointEditing(mHvac, weekdays, awake);
        // Heat goes from 72 to 74; 74°F is 23.3°C and 76°F is 24.4°C, sent rounded as 23 and 24.
        ScheduleHelper.raiseTempForEditSetpoints(EditSetpointMode.HEAT);
        ScheduleHelper.sendEditedSetpoints(pane, null);
        assertSentInOrder("#TWEAK,40,3,7,1,1,23", "#TWEAK,40,3,6,1,1,24");
        // The event keeps Fahrenheit.
        waitForSetPoints(awake, 74, 76);
    }

    @Test
    public void aDayTakenFromAnotherScheduleIsReleasedThereFirst() throws Exception {
        GUITemperature screen = openTemperature(true);
        GUIManager.getInstance().setSelectedSchedule(mHvac);
        HvacSchedulingPane pane = new HvacSchedulingPane(screen);
        // Days are found by tag; tag "6" is Saturday in this Sunday-first order.
        ToggleButton saturday = (ToggleButton) pane.findViewById(R.id.select_days).findViewWithTag("6");
        assertFalse(saturday.isChecked());

        saturday.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saturday belongs to another schedule. Move it to this schedule?", shadowOf(dialog).getMessage().toString());
        // Confirming the move releases Saturday from the other schedule before Weekdays takes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The day mask is Sunday first: Weekend keeps Sunday, Weekdays gains Saturday.
        assertSentInOrder("#TWEAK,40,3,9,2,1000000", "#TWEAK,40,3,9,1,0111111");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ToggleButton) pane.findViewById(R.id.select_days).findViewWithTag("6")).isChecked();
            }
        });
        // The model's Weekdays days now format to the mask that was sent.
        assertEquals("0111111", ScheduleHelper.formatDaysForTelnet(mHvac.getSchedules().get(1).getDays()));
    }

    @Test
    public void aRefusedEditShowsTheErrorAndLeavesTheScheduleAsItWas() throws Exception {
        GUITemperature screen = openTemperature(false);
        GUIManager.getInstance().setSelectedSchedule(mHvac);
        HvacSchedulingPane pane = new HvacSchedulingPane(screen);
        HVACEvent awake = mHvac.getSchedules().get(1).getEvents().get(0);
        // Without the homeowner-editing setting the pane offers no editing, and nothing is sent.
        assertFalse(pane.findViewById(R.id.select_days).findViewWithTag("1").isEnabled());
        assertFalse(pane.findViewById(R.id.schedule_panel_time_button).isEnabled());
        // Hours and minutes 7 and 5 would go out as "0705"; without editing enabled the helper
        // shows the error and sends nothing.
        ScheduleHelper.sendEditTimeCommand(7, 5, awake, 1, 1, pane, null);
        AlertDialog first = waitForErrorDialog(null);
        // Nor does another schedule lose a day that the edited one takes.
        HVACSchedule weekdays = mHvac.getSchedules().get(1);
        // The model gains Saturday locally, but no command is sent for it.
        weekdays.addDay(DradalorConstant.DAYS_OF_THE_WEEK.Saturday);
        ScheduleHelper.sendEditedDays(weekdays, pane);
        first = waitForErrorDialog(first);
        // Weekend still has Sunday and Saturday, so the refused edit released nothing.
        assertEquals("1000001", ScheduleHelper.formatDaysForTelnet(mHvac.getSchedules().get(2).getDays()));
        for (String command : mProcessor.getReceivedCommands()) {
            assertFalse(command.startsWith("#TWEAK"));
        }

        // With it, the processor refuses an event it does not have.
        PreferenceManager.getDefaultSharedPreferences(screen).edit()
                .putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", true).commit();
        // Event 9 is not in the schedule, so the processor refuses the time change after it
        // arrives.
        ScheduleHelper.sendEditTimeCommand(7, 5, awake, 1, 9, pane, null);
        waitForCommand("#TWEAK,40,3,8,1,9,0705");
        waitForErrorDialog(first);
        // The event keeps its earlier time once the edit is refused.
        assertEquals("06:30", awake.getEventTime());
    }

    @Test
    public void theTabletScheduleSwitchFollowsTheProcessorAndTurnsTheScheduleOn() throws Exception {
        GUITemperature screen = openTemperature(false);
        // Sets the schedule state at the processor before the cell is built.
        TelnetManager.getInstance().sendCommands("#HVAC,40,7,2");
        waitForCommand("#HVAC,40,7,2");
        TemperatureScheduleStatusCell cell = new TemperatureScheduleStatusCell(screen, mHvac, true);
        final Switch enable = (Switch) cell.findViewById(R.id.hvac_schedule_enable_disable);
        // The cell starts checked and unchecks only once the processor's state has arrived.
        assertTrue(enable.isChecked());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !enable.isChecked();
            }
        });
        // A tap sends the command to turn the schedule on and shows the switch checked straight
        // away.
        enable.performClick();
        waitForCommand("#HVAC,40,7,1");
        assertTrue(enable.isChecked());

        // Away mode hides the switch, and its end brings it back.
        TelnetManager.getInstance().telnetDataReceived("~HVAC,40,11,2\r\n");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return enable.getVisibility() == View.GONE;
            }
        });
        TelnetManager.getInstance().telnetDataReceived("~HVAC,40,11,1\r\n");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return enable.getVisibility() == View.VISIBLE;
            }
        });
    }
}
