package com.dradalor.lutronhome.settings;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.AppTest;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GUISettings;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer and the common menu reach the systems, the settings and About. Without a saved
 * system the app starts on the systems screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTest {

    @Test
    public void drawerAndMenuOpenTheSystemsAndTheSettings() throws Exception {
        acceptEula();
        GUIEditSystems systems = launch(startApp());
        ListView drawer = (ListView) systems.findViewById(R.id.left_drawer);
        // The test clicks drawer positions 2 and 3 by number, so a change in the order of the
        // drawer entries breaks both clicks; this assertion catches it at the first one.
        assertEquals(systems.getString(R.string.select_systems_header), drawer.getItemAtPosition(2));

        // The click passes no row view and an id of 0, so the drawer's handler must act on the
        // position alone.
        drawer.performItemClick(null, 2, 0);
        assertEquals(GUIEditSystems.class.getName(), nextScreen(systems));
        drawer.performItemClick(null, 3, 0);
        assertEquals(GUISettings.class.getName(), nextScreen(systems));
        // The menu item and drawer entry 3 lead to the same screen; because nextScreen consumed
        // the drawer's intent, this assertion sees only the menu's.
        shadowOf(systems).clickMenuItem(R.id.edit_settings);
        assertEquals(GUISettings.class.getName(), nextScreen(systems));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aboutShowsTheVersionBuildYearAndSupportId() throws Exception {
        acceptEula();
        GUIEditSystems systems = launch(startApp());
        shadowOf(systems).clickMenuItem(R.id.about_application);

        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) about.findViewById(android.R.id.message);
        String text = message.getText().toString();
        // The support ID must already be stored in the default preferences after start; if it is
        // missing, the matches call below fails with a NullPointerException rather than an
        // assertion.
        String supportId = PreferenceManager.getDefaultSharedPreferences(systems).getString("dradalor_support_id", null);
        assertTrue(supportId.matches("AL-\\d{4}-\\d{4}-\\d{6}"));
        assertTrue(text, text.startsWith("Version 5.0\nCopyright " + Calendar.getInstance().get(Calendar.YEAR)));
        assertTrue(text, text.contains("Support ID\n" + supportId));
        List<String> links = new ArrayList<String>();
        // getUrls returns only the URLSpans in the message, so this passes only if the contact
        // details are links and not plain text.
        for (URLSpan link : message.getUrls()) {
            links.add(link.getURL());
        }
        assertTrue(links.toString(), links.contains("mailto:support@example.com") && links.contains("tel:1-800-555-0100"));
    }

    private static String nextScreen(GUIEditSystems systems) {
        // getNextStartedActivity removes the intent from the shadow's queue; with no started
        // activity it returns null and the chained call throws.
        return shadowOf(systems).getNextStartedActivity().getComponent().getClassName();
    }
}
