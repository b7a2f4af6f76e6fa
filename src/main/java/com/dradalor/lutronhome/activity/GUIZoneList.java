/*
 * Shows the zones of one kind for the area that GUIManager's last state object names. If that
 * object is an area other than the whole home, the screen titles itself with the area's name and
 * adds one ZoneGridCell per zone, rebuilt on every create. Otherwise ZoneListFragment fills the
 * frame; it is added only on a first create, because FragmentManager restores it after recreation.
 * The cells are kept so that onDestroy can remove them from TelnetManager's zone update receivers.
 */
package com.dradalor.lutronhome.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dradalor.lutronhome.common.DradalorConstant.WholeHomeZoneScreens;
import com.dradalor.lutronhome.fragments.zonelist.ZoneListFragment;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.tablet.ZoneGridCell;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The handset's zone controls of one kind, given by the extra WHOLE_HOME_ZONE_TYPE (an ordinal of
 * WholeHomeZoneScreens). For the whole home (the last state is the root area) ZoneListFragment
 * lists them; for another area, one cell per zone of that area, which the cells read from the last
 * state.
 */
public class GUIZoneList extends GUIHandsetActivity {

    /**
     * Holds an int ordinal of WholeHomeZoneScreens.
     */
    public static final String WHOLE_HOME_ZONE_TYPE = "WholeHomeZoneType";

    /**
     * Filled only in the area branch, so in the whole-home branch onDestroy has nothing to remove.
     */
    private final List<ZoneGridCell> mCells = new ArrayList<ZoneGridCell>();

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_zonelist);
        setupDrawer();
        showUpNav();

        // Any other last state, including a non-Area object, falls through to the whole-home list.
        if (GUIManager.getInstance().getLastStateObject() instanceof Area
                && !((Area) GUIManager.getInstance().getLastStateObject()).isWholeHome()) {
            Area area = (Area) GUIManager.getInstance().getLastStateObject();
            setTitle(area.getName());
            // A missing extra gives 0, the first WholeHomeZoneScreens constant.
            addCells(area, WholeHomeZoneScreens.values()[getIntent().getIntExtra(WHOLE_HOME_ZONE_TYPE, 0)]);
        } else if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.zonelist_frame, new ZoneListFragment()).commit();
        }
    }

    /**
     * Shades are the area's shade groups on HWQS, as in the whole-home list.
     */
    private void addCells(Area area, WholeHomeZoneScreens mode) {
        // Each WholeHomeZoneScreens name must also be a TabletDetailCategory constant, or valueOf
        // throws IllegalArgumentException.
        TabletDetailCategory category = TabletDetailCategory.valueOf(mode.name());
        // Lights serve as the zones for every mode that the checks below do not match.
        DradalorDOList<Zone> zones = area.getLights();
        if (mode == WholeHomeZoneScreens.shades) {
            boolean groups = SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS;
            category = groups ? TabletDetailCategory.shadeGroups : category;
            zones = groups ? area.getShadeGroups() : area.getShades();
        } else if (mode == WholeHomeZoneScreens.fans) {
            zones = area.getFans();
        } else if (mode == WholeHomeZoneScreens.misc) {
            zones = area.getMiscZones();
        }
        ViewGroup list = (ViewGroup) findViewById(R.id.zonelist);
        // Only the number of zones is used here; each cell gets its category and index i and finds
        // its zone itself.
        for (int i = 0; i < zones.size(); i++) {
            ZoneGridCell cell = new ZoneGridCell(this, category, i);
            list.addView(cell);
            mCells.add(cell);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, so cells rebuilt after a rotation do not leave the old ones
        // registered.
        for (ZoneGridCell cell : mCells) {
            TelnetManager.getInstance().removeZoneUpdateReceiver(cell);
        }
        super.onDestroy();
    }
}
