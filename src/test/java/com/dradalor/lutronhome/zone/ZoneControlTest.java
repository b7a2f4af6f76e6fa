/*
 * Sets zone levels through the app's controls and checks both the commands the processor receives
 * and the text the rows show. The handset test uses the whole-home lights list and an area's list,
 * and includes a locked zone. The tablet test opens an area, then its shade cells on a paged view.
 * The last test covers a shade group's scene selector on the handset. Helpers from ZoneTestBase do
 * the work: tap launches an entry, zoneView finds a row by name, slide moves a seek bar, and the
 * waitFor helpers poll until a command arrives or a row's text matches.
 */
package com.dradalor.lutronhome.zone;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Setting zone levels from the handset lists and the tablet cells, against the stand-in processor.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneControlTest extends ZoneTestBase {

    @Test
    public void handsetListSetsLevelAndShowsLock() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // The lock is set before the app starts, so the app sees it on its first query; zone 15 is
        // the row later shown as Lamps.
        mProcessor.setZoneLocked(15, true);
        Activity root = launch(startApp());

        // The root area's entry is the whole-home list.
        Activity list = launch(tap(root, "Lights"));
        // The root area's Lights entry opens the whole-home list, titled Adjust lights.
        assertEquals("Adjust lights", list.getActionBar().getTitle());
        View main = zoneView(list.findViewById(R.id.zone_listview), "Main Lights");
        // Waiting for the reported Off first makes sure the row has its level from the processor
        // before the slider moves.
        waitForText(main, R.id.zone_level_text, "Off");
        slide(main, R.id.zonecontrol_seekbar, 40);
        // The 40 in the expected command is the slider position; the row then shows it as 40%.
        waitForCommand("#OUTPUT,10,1,40");
        waitForText(main, R.id.zone_level_text, "40%");

        View lamps = zoneView(list.findViewById(R.id.zone_listview), "Lamps");
        waitForText(lamps, R.id.zone_level_text, "Locked");
        // A locked zone shows Locked and its on button is disabled.
        assertFalse(lamps.findViewById(R.id.dimmed_zonecontrol_on_button).isEnabled());

        // An area's entry lists that area's zones only, following the levels the processor reports.
        Activity area = launch(tap(launch(tap(root, "Kitchen")), "Lights"));
        assertEquals("Kitchen", area.getTitle());
        // zoneView returns null here because Lamps is not in the Kitchen list.
        assertNull(zoneView(area.findViewById(R.id.zonelist), "Lamps"));
        // A level reported by the processor updates the row without any tap.
        sendToProcessor("#OUTPUT,10,1,55");
        waitForText(zoneView(area.findViewById(R.id.zonelist), "Main Lights"), R.id.zone_level_text, "55%");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletCellSetsShadeGroupLiftAndTilt() throws Exception {
        startProcessor("hwqs_demo", SystemType.HWQS);
        // The launched activity is used as GUITablet, which depends on this startup value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.dradalor.lutronhome.application_startup_key", "2").commit();
        GUITablet tablet = launch(startApp());
        ListView areas = (ListView) tablet.findViewById(R.id.AreaListView);
        for (int i = 0; i < areas.getCount(); i++) {
            // Areas are matched by their toString text, and the matching row is clicked with its
            // position as id.
            if (areas.getItemAtPosition(i).toString().equals("Living Room")) {
                areas.performItemClick(null, i, i);
            }
        }
        // On HWQS the shades are the area's shade groups, four cells a page.
        tap(tablet, "Shades");
        ViewPager pages = (ViewPager) tablet.findViewById(R.id.viewpager_layout);
        // The area's shade groups fit on a single page of four cells.
        assertEquals(1, pages.getAdapter().getCount());
        assertNotNull(zoneView(pages, "Screen"));

        View blinds = zoneView(pages, "Patio Blind Group");
        slide(blinds, R.id.venetian_zonecontrol_seekbar, 30);
        // The lift slider sends 30 to group 32, and the cell shows 30%.
        waitForCommand("#SHADEGRP,32,1,30");
        waitForText(blinds, R.id.zone_level_text, "30%");
        slide(blinds, R.id.venetian_zonecontrol_tilt_level, 50);
        // The tilt slider sends a different action field to the same group.
        waitForCommand("#SHADEGRP,32,14,50");
        // A group with scenes has its scene selector in its cell.
        ((Spinner) zoneView(pages, "Living Shades").findViewById(R.id.shadegroup_presetcontrol_scene_selector)).setSelection(1);
        // Selector index 1 is sent as scene 2 for group 30.
        waitForCommand("#SHADEGRP,30,6,2");
    }

    @Test
    public void handsetShadeGroupSceneFollowsAndIsSent() throws Exception {
        startProcessor("hwqs_demo", SystemType.HWQS);
        Activity list = launch(tap(launch(startApp()), "Shades"));
        // The group keeps its level controls; its scene selector sits below them.
        View group = zoneView(list.findViewById(R.id.zone_listview), "Living Shades");
        // The group keeps its shade seek bar alongside the scene selector.
        assertNotNull(group.findViewById(R.id.shade_zonecontrol_seekbar));
        Spinner scenes = (Spinner) group.findViewById(R.id.shadegroup_presetcontrol_scene_selector);
        // The spinner's parent is the preset row, and its level text shows the current scene's
        // name.
        View preset = (View) scenes.getParent();
        waitForText(preset, R.id.zone_level_text, "Open");

        scenes.setSelection(1);
        waitForCommand("#SHADEGRP,30,6,2");
        // Scene 2 shows as Closed.
        waitForText(preset, R.id.zone_level_text, "Closed");
        // A scene picked elsewhere moves the selector.
        sendToProcessor("#SHADEGRP,30,6,1");
        // A scene report of 1 from the processor sets both the text and the spinner to Open.
        waitForText(preset, R.id.zone_level_text, "Open");
        assertEquals("Open", scenes.getSelectedItem().toString());
    }
}
