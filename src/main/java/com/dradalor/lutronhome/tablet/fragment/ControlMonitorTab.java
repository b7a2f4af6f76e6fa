package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.WholeHomeHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.tablet.DevicePageHelper;
import com.dradalor.lutronhome.tablet.DradalorPagerAdapter;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.ZonePageHelper;
import com.dradalor.lutronhomeplus.R;

/**
 * The tablet's control and monitor tab: the areas on the left; for the picked area (the last
 * state) a menu of what it has (lights, shades, fans, misc zones, keypads) and the pages of the
 * chosen one. The chosen zone category is kept as GUIManager's tablet detail state. With keypads
 * shown, a switch turns level editing (the buttons' chevrons) on and off.
 */
public class ControlMonitorTab extends DradalorFragment implements GUITablet.TabFragment,
        AreaListFragment.OnAreaSelectedListener {

    private static final int INTEGRATION_COLUMNS_PER_PAGE = 3;
    private static final int ZONE_CELLS_PER_PAGE = 4;

    private Area mArea;
    private TextView mAreaText;
    private TextView mFunctionText;
    private LinearLayout mAreaMenu;
    private ViewPager mPager;
    private Button mTweaker;
    private DevicePageHelper mKeypadHelper;
    private boolean mKeypadsShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_arealist_tab, container, false);
        mAreaText = (TextView) view.findViewById(R.id.area_text);
        mFunctionText = (TextView) view.findViewById(R.id.function_text);
        mAreaMenu = (LinearLayout) view.findViewById(R.id.areamenu);
        mPager = (ViewPager) view.findViewById(R.id.viewpager_layout);
        mTweaker = (Button) view.findViewById(R.id.tweaker_button);
        mTweaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKeypadHelper.toggleChevronVisibility();
                mTweaker.setText(GUIManager.getInstance().getLevelEditingState() ? R.string.close_tweaker : R.string.show_tweaker);
            }
        });
        if (getChildFragmentManager().findFragmentById(R.id.arealist) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.arealist, new AreaListFragment()).commit();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((GUITablet) getActivity()).registerTabFragment(this, GUITablet.TabTypes.CONTROL_MONITOR_TAB);
    }

    @Override
    public void setupHeader() {
        mAreaText.setText(mArea.getName());
    }

    /**
     * Shows the last-state area, or the whole home when the last state is no area.
     */
    @Override
    public void onAreaSelected() {
        DradalorDomainObject lastState = GUIManager.getInstance().getLastStateObject();
        try {
            mArea = lastState instanceof Area ? (Area) lastState : WholeHomeHelper.getInstance().getWholeHomeArea();
        } catch (SystemNotLoadedException e) {
            return;
        }
        setupHeader();
        mAreaMenu.removeAllViews();
        TabletDetailCategory first = null;
        for (TabletDetailCategory category : TabletDetailCategory.values()) {
            if (!getZones(category).isEmpty()) {
                addMenuItem(category);
                first = first == null ? category : first;
            }
        }
        boolean hasKeypads = !getKeypads().isEmpty();
        if (hasKeypads) {
            addMenuItem(null);
        }
        // The category shown before stays when this area has it, and so do the keypads.
        TabletDetailCategory shown = GUIManager.getInstance().getTabletDetailState();
        if (mKeypadsShown && hasKeypads || getZones(shown).isEmpty() && first == null) {
            shown = null;
        } else if (getZones(shown).isEmpty()) {
            shown = first;
        }
        showDetail(shown);
    }

    @Override
    public void onSelected() {
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        onAreaSelected();
    }

    /**
     * The hidden tab's pages are dropped, so they no longer follow the processor.
     */
    @Override
    public void onDeselected() {
        mPager.setAdapter(null);
    }

    @Override
    public boolean handleBack() {
        DradalorFragment list = (DradalorFragment) getChildFragmentManager().findFragmentById(R.id.arealist);
        return list != null && list.handleBack();
    }

    /**
     * The area's zones of a category. On HWQS the shades are its shade groups, as the whole-home
     * list shows them, so only one of the two is offered.
     */
    DradalorDOList<Zone> getZones(TabletDetailCategory category) {
        boolean hwqs = SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS;
        switch (category) {
            case lights:
                return mArea.getLights();
            case shades:
                return hwqs ? new DradalorDOList<Zone>() : mArea.getShades();
            case shadeGroups:
                return hwqs ? mArea.getShadeGroups() : new DradalorDOList<Zone>();
            case fans:
                return mArea.getFans();
            default:
                return mArea.getMiscZones();
        }
    }

    /**
     * The keypads and integration-button devices of the area, its sub-areas' included.
     */
    DevicesList getKeypads() {
        DevicesList keypads = new DevicesList();
        for (DeviceGroup group : mArea.getDeviceGroups()) {
            keypads.addAll(KeypadControlHelper.getTheKeypads(group));
            keypads.addAll(KeypadControlHelper.getIntegrationButtonDevice(group));
        }
        return keypads;
    }

    /**
     * As on the phone's keypad screen: a homeowner keypad, or with keypad tweaking on, a tweakable
     * keypad of the area.
     */
    private boolean isTweakingAllowed() {
        for (Device keypad : getKeypads()) {
            if (keypad.isHomeownerKeypad() || SystemManager.getInstance().isKeypadTweakableEnabled() && keypad.isDeviceTweakable()) {
                return true;
            }
        }
        return false;
    }

    private void addMenuItem(final TabletDetailCategory category) {
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.layout_areamenu_item, mAreaMenu, false);
        ImageButton button = (ImageButton) item.findViewById(R.id.areamenu_item_button);
        button.setImageResource(getIcon(category));
        button.setContentDescription(getString(getTitle(category)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail(category);
            }
        });
        ((TextView) item.findViewById(R.id.areamenu_item_text)).setText(getTitle(category));
        mAreaMenu.addView(item);
    }

    /**
     * Shows the pages of a zone category of the area, or of its keypads for null.
     */
    private void showDetail(TabletDetailCategory category) {
        mKeypadsShown = category == null;
        if (category != null) {
            GUIManager.getInstance().setTabletDetailState(category);
        }
        GUIManager.getInstance().setLevelEditingState(false);
        mTweaker.setText(R.string.show_tweaker);
        mTweaker.setVisibility(mKeypadsShown && isTweakingAllowed() ? View.VISIBLE : View.GONE);
        mPager.setAdapter(category == null ? getKeypadPages() : getZonePages(category));
        mFunctionText.setText(mAreaMenu.getChildCount() > 0 ? getString(getTitle(category)) : "");
    }

    /**
     * A page per keypad, with all its columns; integration buttons alone are paged by columns.
     */
    private DradalorPagerAdapter getKeypadPages() {
        DevicesList keypads = getKeypads();
        DevicePageHelper helper = new DevicePageHelper(getActivity());
        mKeypadHelper = helper;
        helper.setDevices(keypads);
        helper.setColumnsPerPage(INTEGRATION_COLUMNS_PER_PAGE);
        int pages = keypads.size();
        if (pages > 0 && keypads.get(0).isIntegrationButtonsDevice()) {
            int columns = KeypadControlHelper.getNumberOfColumns(keypads.get(0));
            pages = (columns + INTEGRATION_COLUMNS_PER_PAGE - 1) / INTEGRATION_COLUMNS_PER_PAGE;
        }
        DradalorPagerAdapter adapter = new DradalorPagerAdapter(helper);
        adapter.setCount(pages);
        return adapter;
    }

    /**
     * The area's zones of the category, ZONE_CELLS_PER_PAGE cells a page; each cell finds its zone
     * in the last-state area.
     */
    private DradalorPagerAdapter getZonePages(TabletDetailCategory category) {
        ZonePageHelper helper = new ZonePageHelper(getActivity());
        helper.setCategory(category);
        helper.setZones(getZones(category));
        helper.setCellsPerPage(ZONE_CELLS_PER_PAGE);
        DradalorPagerAdapter adapter = new DradalorPagerAdapter(helper);
        adapter.setCount((getZones(category).size() + ZONE_CELLS_PER_PAGE - 1) / ZONE_CELLS_PER_PAGE);
        return adapter;
    }

    private static int getTitle(TabletDetailCategory category) {
        if (category == null) {
            return R.string.keypads;
        }
        switch (category) {
            case lights:
                return R.string.drawer_item_lights;
            case fans:
                return R.string.drawer_item_fans;
            case misc:
                return R.string.drawer_item_misc;
            default:
                return R.string.drawer_item_shades;
        }
    }

    private static int getIcon(TabletDetailCategory category) {
        if (category == null) {
            return R.drawable.menu_seetouch_wall_button;
        }
        switch (category) {
            case lights:
                return R.drawable.menu_adjustlights_button;
            case fans:
                return R.drawable.menu_adjustfans_button;
            case misc:
                return R.drawable.menu_adjustmisc_button;
            default:
                return R.drawable.menu_adjustshades_button;
        }
    }
}
