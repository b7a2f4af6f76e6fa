/*
 * Checks the zone helpers' edge rules against RadioRA 2 and HWI demo projects, in two ways. First,
 * it opens real whole-home list rows and sends level reports from the processor side. Second, it
 * binds helpers to freshly inflated layouts and calls their strategies directly. A marker taken
 * with settledAfter, once the helper's level query has reached the processor, lets
 * assertNothingSentAfter prove that out-of-range levels and inert controls send nothing. The HWI
 * test also builds a blind and a shade group that are not in the project file, to drive the
 * venetian and group controls on a system that has no strategies for them.
 */
package com.dradalor.lutronhome.zone;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import com.dradalor.lutronhome.activity.GUIZoneList;
import com.dradalor.lutronhome.common.DradalorConstant.LoadTypes;
import com.dradalor.lutronhome.common.DradalorConstant.WholeHomeZoneScreens;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.StrategyStore.DradalorStrategy;
import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.SecurityZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.strategy.DimmedZoneControlStrategy;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.HWI.HWIZone;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The zone helpers' rules: levels outside 0-100 are dropped, a reported level between 0 and 1
 * shows as 1, fan levels show the nearest speed, and on HWI the missing group and venetian
 * strategies leave the controls inert.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneRulesTest extends ZoneTestBase {

    /**
     * The list type travels as the enum's ordinal, so the order of WholeHomeZoneScreens must match
     * what GUIZoneList reads. The method returns null if no row has this name.
     */
    private View openRow(WholeHomeZoneScreens type, String name) throws Exception {
        GUIZoneList list = launch(new Intent(RuntimeEnvironment.getApplication(), GUIZoneList.class)
                .putExtra(GUIZoneList.WHOLE_HOME_ZONE_TYPE, type.ordinal()));
        return zoneView(list.findViewById(R.id.zone_listview), name);
    }

    /** A helper bound to a freshly inflated layout, configured for the zone. */
    private <T extends SecurityZoneControlHelper> View bind(T helper, int layout, Zone zone) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(layout, null);
        activity.setContentView(view);
        helper.init(view);
        helper.configureUIForZone(zone);
        return view;
    }

    @Test
    public void qsLevelsRoundingAndFanSpeeds() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        startApp();

        View main = openRow(WholeHomeZoneScreens.lights, "Main Lights");
        // A reported level of 0.4 shows as 1%, not Off.
        sendToProcessor("#OUTPUT,10,1,0.4");
        waitForText(main, R.id.zone_level_text, "1%");

        DimmedZoneControlHelper helper = new DimmedZoneControlHelper();
        View bound = bind(helper, R.layout.layout_dimmed_zonecontrol_grid_item, (Zone) Project.getInstance().getDomainObjectFromIntegrationID(10));
        // count marks how many commands the processor had received once the bound helper's level
        // query for zone 10 arrived.
        int count = settledAfter("?OUTPUT,10,1");
        DimmedZoneControlStrategy dimmed = (DimmedZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.DIMMED_ZONE_CONTROL);
        // 101 and -1 both fall outside 0 to 100, so neither is sent.
        dimmed.goToLevel(helper, 101);
        dimmed.goToLevel(helper, -1);
        assertNothingSentAfter(count, "?OUTPUT,10,1");

        // Configured again for another zone, as a reused row is, the helper no longer follows the
        // first zone's lock.
        helper.configureUIForZone((Zone) Project.getInstance().getDomainObjectFromIntegrationID(15));
        // Draining the main looper lets the row settle on zone 15 before its text is captured.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(bound, R.id.zone_level_text);
        // Locking zone 10 changes the list row to Locked, while the rebound helper's text stays as
        // captured.
        mProcessor.setZoneLocked(10, true);
        waitForText(main, R.id.zone_level_text, "Locked");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(bound, R.id.zone_level_text));

        View fan = openRow(WholeHomeZoneScreens.fans, "Ceiling Fan");
        sendToProcessor("#OUTPUT,12,1,74");
        // A level of 74 shows the nearest fan speed, Medium high.
        waitForText(fan, R.id.zone_level_text, "Medium high");
        // Unlike a dimmer, a fan's level between 0 and 1 is not raised to 1.
        sendToProcessor("#OUTPUT,12,1,0.4");
        waitForText(fan, R.id.zone_level_text, "Off");
        ((Spinner) fan.findViewById(R.id.fan_zonecontrol_selector)).setSelection(4);
        // Selector index 4 sends level 100, shown as High.
        waitForCommand("#OUTPUT,12,1,100");
        waitForText(fan, R.id.zone_level_text, "High");
    }

    @Test
    public void hwiRoundingRangeAndNullStrategies() throws Exception {
        startProcessor("hwi_demo", SystemType.HWI);
        startApp();

        View main = openRow(WholeHomeZoneScreens.lights, "Main Lights");
        // On HWI the level report uses a different command, and 0.4 is again shown as 1%.
        sendToProcessor("FADEDIM,0.4,0,0,[01:01:01:01]");
        waitForText(main, R.id.zone_level_text, "1%");

        // HWI registers no strategy for any of these four controls.
        for (DradalorStrategy s : new DradalorStrategy[] { DradalorStrategy.SHADE_GROUP_CONTROL,
                DradalorStrategy.SHADE_GROUP_PRESET_CONTROL, DradalorStrategy.VENETIAN_ZONE_CONTROL,
                DradalorStrategy.VENETIAN_GROUP_CONTROL }) {
            assertNull(StrategyStore.getStrategy(s));
        }
        Area area = Project.getInstance().getRootArea();
        // The blind and group are built in code with IDs 90 and 91, which the project does not
        // contain.
        Zone blind = new Zone(area, DradalorObjectType.Zone, "Blind");
        blind.setOutputType(LoadTypes.VENETIAN_BLIND);
        blind.setIntegrationId(90);
        ShadeGroup group = new ShadeGroup(area, DradalorObjectType.ShadeGroup, "Group");
        group.setIntegrationId(91);
        View venetian = bind(new VenetianZoneControlHelper(), R.layout.layout_venetian_zonecontrol_grid_item, blind);
        ShadeZoneControlHelper groupHelper = new ShadeZoneControlHelper();
        View shade = bind(groupHelper, R.layout.layout_shade_zonecontrol_grid_item, group);
        DimmedZoneControlHelper dimmedHelper = new DimmedZoneControlHelper();
        HWIZone lamp = (HWIZone) Project.getInstance().getRootArea().getLights().get(0);
        bind(dimmedHelper, R.layout.layout_dimmed_zonecontrol_grid_item, lamp);
        // The marker waits for the lamp's level query, which uses its address padded as the app
        // formats it.
        int count = settledAfter("RDL," + GeneralHelper.padHwiAddressWithZeros(lamp.getAddress()));

        // Each of these clicks, slides and group updates has no strategy behind it, and the level
        // of 101 is out of range.
        venetian.findViewById(R.id.venetian_zonecontrol_open_button).performClick();
        venetian.findViewById(R.id.venetian_zonecontrol_tilt_close).performClick();
        slide(venetian, R.id.venetian_zonecontrol_tilt_level, 30);
        shade.findViewById(R.id.shade_zonecontrol_open_button).performClick();
        slide(shade, R.id.shade_zonecontrol_seekbar, 30);
        Hashtable<Integer, String> update = new Hashtable<Integer, String>();
        update.put(91, "1,50.00");
        groupHelper.zoneUpdateReceived(update);
        ((DimmedZoneControlStrategy) StrategyStore.getStrategy(DradalorStrategy.DIMMED_ZONE_CONTROL)).goToLevel(dimmedHelper, 101);
        // None of them sends anything to the processor after the lamp's query.
        assertNothingSentAfter(count, "RDL,[01:01:01:03]");
        // The update for group 91 leaves the shade cell's level text empty.
        assertEquals("", text(shade, R.id.zone_level_text));
    }
}
