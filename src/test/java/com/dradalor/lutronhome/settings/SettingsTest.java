/*
 * Checks that the settings screen lists each preference key the app reads, and that toggling one
 * changes how the app behaves. In one test, alphabetical sorting unloads the project, and after
 * reconnecting through the splash screen the Living Room zones come back sorted by name. In the
 * other, toggling the rotation choice locks a newly launched systems screen to portrait, and
 * toggling it again frees it. clickPreference drives both tests by finding a preference's row in
 * the screen's ListView and clicking it.
 */
package com.dradalor.lutronhome.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dradalor.lutronhome.AppTest;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GUISettings;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen holds every setting the app reads, and a change takes effect. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * Every key on the settings screen is stored with this prefix, so each lookup below prepends
     * it.
     */
    private static final String PREFIX = "com.dradalor.lutronhome.";

    @Test
    public void sortingAlphabeticallyReloadsTheProjectInNameOrder() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        startApp();
        // Before the setting changes, the zones come in the order the project data lists them, not
        // by name.
        assertEquals(Arrays.asList("Lamps", "Window Shade", "Patio Blinds", "Sheer", "Screen"), livingRoomZones());

        // StartTest walks the screens after the splash screen; this opens the systems as their menu does.
        GUIEditSystems systems = launch(new Intent(RuntimeEnvironment.getApplication(), GUIEditSystems.class));
        shadowOf(systems).clickMenuItem(R.id.edit_settings);
        GUISettings settings = launch(shadowOf(systems).getNextStartedActivity());
        // Each key must resolve to a preference on the screen; the key is the assertion message,
        // so a failure names the missing one.
        for (String key : new String[] {"send_usage_data", "sort_alphabetically", "sort_event_by_time",
                "enable_wifi_automatically", "enable_homeowner_editing", "SETTING_DEMO_SYSTEMS_KEY",
                "application_startup_key", "show_integration_buttons", "discovery_address", "discovery_port", "remote_access_server"}) {
            assertNotNull(key, settings.findPreference(PREFIX + key));
        }
        // One click must leave the box checked, so the test depends on sorting starting off.
        clickPreference(settings, PREFIX + "sort_alphabetically");
        assertTrue(((CheckBoxPreference) settings.findPreference(PREFIX + "sort_alphabetically")).isChecked());
        // Changing the sort order unloads the project, so the next connection reloads it in the
        // new order.
        assertFalse(Project.getInstance().isLoaded());

        // Back on the systems screen, a tap on the system connects to it again.
        settings.finish();
        ListView list = (ListView) systems.findViewById(R.id.editsystems_systemslist);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are compared by identity with mSystem, and the position doubles as the row id.
            if (list.getItemAtPosition(i) == mSystem) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        final Activity splash = launch(shadowOf(systems).getNextStartedActivity());
        // The splash screen starts its next activity only after it has connected and loaded the
        // project, so waiting for that start also waits for the reload.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Same five zones as before, now in alphabetical order.
        assertEquals(Arrays.asList("Lamps", "Patio Blinds", "Screen", "Sheer", "Window Shade"), livingRoomZones());
    }

    @Test
    public void lockPortraitKeepsHandsetScreensUpright() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        startApp();
        GUISettings settings = launch(new Intent(RuntimeEnvironment.getApplication(), GUISettings.class));
        // The first click turns the portrait lock on; the second, below, turns it off again.
        clickPreference(settings, PREFIX + "auto_rotate_choice");
        // A new systems screen is launched after each toggle, so each assertion reads the
        // orientation requested at its start.
        GUIEditSystems systems = launch(new Intent(RuntimeEnvironment.getApplication(), GUIEditSystems.class));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, systems.getRequestedOrientation());
        clickPreference(settings, PREFIX + "auto_rotate_choice");
        systems = launch(new Intent(RuntimeEnvironment.getApplication(), GUIEditSystems.class));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, systems.getRequestedOrientation());
    }

    /**
     * Only direct child areas of the root are searched. Zones of every child named Living Room are
     * appended in area order; if there is none, the list is empty.
     */
    private static List<String> livingRoomZones() throws Exception {
        List<String> names = new ArrayList<String>();
        for (Area area : Project.getInstance().getRootArea().getAreas()) {
            if (area.getName().equals("Living Room")) {
                for (Zone zone : area.getZones()) {
                    names.add(zone.getName());
                }
            }
        }
        return names;
    }

    /** Clicks the row of the preference with this key. */
    private static void clickPreference(GUISettings settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The row view comes from a fresh getView call, so the click works even for a row
                // that is not laid out on screen.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
    }
}
