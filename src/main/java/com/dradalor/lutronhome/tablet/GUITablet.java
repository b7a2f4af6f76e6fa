package com.dradalor.lutronhome.tablet;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.activity.MenuActivity;
import com.dradalor.lutronhome.common.ScreenConnectionHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.tablet.fragment.SchedulesTab;
import com.dradalor.lutronhomeplus.R;

import java.util.EnumMap;

/**
 * The tablet screen: one action bar tab per part of the app, each shown by its own fragment. The
 * tab opened first is the one chosen in the start-up setting. A tab fragment that implements
 * TabFragment registers itself and is told when its tab is selected, left, or Back is pressed.
 * A lost connection or a newer XML on the processor is handled by a ScreenConnectionHelper.
 */
public class GUITablet extends MenuActivity implements TemperatureScheduleStatusCell.HvacScheduleSelected {

    private static final String APPLICATION_STARTUP = "com.dradalor.lutronhome.application_startup_key";
    private static final String SELECTED_TAB = "com.dradalor.lutronhome.selectedtab";

    /**
     * The tabs. The value is the one stored by the start-up setting; the fragment is given by
     * class name, and a tab without one is not shown yet.
     */
    public enum TabTypes {
        HOMEGLANCE_TAB(1, R.string.homeglance, "com.dradalor.lutronhome.tablet.fragment.HomeGlanceTab"),
        CONTROL_MONITOR_TAB(2, R.string.control_monitor, "com.dradalor.lutronhome.tablet.fragment.ControlMonitorTab"),
        SCHEDULE_TAB(3, R.string.schedules, "com.dradalor.lutronhome.tablet.fragment.SchedulesTab"),
        ENERGY_TAB(4, R.string.energy, null);

        private final int mValue;
        private final int mTitle;
        private final String mFragmentClass;

        TabTypes(int value, int title, String fragmentClass) {
            mValue = value;
            mTitle = title;
            mFragmentClass = fragmentClass;
        }

        /**
         * The tab with this stored value; an unknown value gives the first tab.
         */
        public static TabTypes fromValue(int value) {
            for (TabTypes type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return HOMEGLANCE_TAB;
        }
    }

    /**
     * A tab's fragment, told about its tab.
     */
    public interface TabFragment {
        void onSelected();

        void onDeselected();

        /**
         * Returns true if Back was used by the tab.
         */
        boolean handleBack();
    }

    private final EnumMap<TabTypes, TabFragment> mTabFragments = new EnumMap<TabTypes, TabFragment>(TabTypes.class);
    private TabTypes mCurrentTab;
    private ScreenConnectionHelper mConnection;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_guitablet);

        TabTypes startTab = savedInstanceState != null ? TabTypes.values()[savedInstanceState.getInt(SELECTED_TAB)]
                : TabTypes.fromValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(APPLICATION_STARTUP, String.valueOf(TabTypes.HOMEGLANCE_TAB.mValue))));
        ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        TabListener listener = new TabListener();
        ActionBar.Tab selected = null;
        for (TabTypes type : TabTypes.values()) {
            if (type.mFragmentClass != null) {
                ActionBar.Tab tab = bar.newTab().setText(type.mTitle).setTag(type).setTabListener(listener);
                bar.addTab(tab, false);
                if (selected == null || type == startTab) {
                    selected = tab;
                }
            }
        }
        bar.selectTab(selected);
        mConnection = new ScreenConnectionHelper(this);
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        mConnection.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mConnection != null) {
            mConnection.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mConnection != null) {
            mConnection.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentTab != null) {
            outState.putInt(SELECTED_TAB, mCurrentTab.ordinal());
        }
    }

    /**
     * Called by a tab's fragment once it is created. If its tab is the open one it is told so.
     */
    public void registerTabFragment(TabFragment fragment, TabTypes type) {
        mTabFragments.put(type, fragment);
        if (type == mCurrentTab) {
            fragment.onSelected();
        }
    }

    /**
     * Opens the schedules tab, which shows GUIManager's selected schedule.
     */
    @Override
    public void loadHvacSchedule() {
        ActionBar bar = getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (bar.getTabAt(i).getTag() == TabTypes.SCHEDULE_TAB) {
                bar.selectTab(bar.getTabAt(i));
            }
        }
        // A schedules tab made earlier shows its own selection: give it this one.
        TabFragment schedules = mTabFragments.get(TabTypes.SCHEDULE_TAB);
        if (schedules instanceof SchedulesTab) {
            ((SchedulesTab) schedules).onScheduleSelected(GUIManager.getInstance().getSelectedSchedule());
        }
    }

    @Override
    public void onBackPressed() {
        TabFragment current = mTabFragments.get(mCurrentTab);
        if (current == null || !current.handleBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Adds a tab's fragment the first time the tab is selected and afterwards shows and hides it,
     * so each tab keeps its state.
     */
    private class TabListener implements ActionBar.TabListener {

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            mCurrentTab = (TabTypes) tab.getTag();
            Fragment fragment = getFragmentManager().findFragmentByTag(mCurrentTab.name());
            if (fragment == null) {
                ft.add(R.id.pager, Fragment.instantiate(GUITablet.this, mCurrentTab.mFragmentClass), mCurrentTab.name());
            } else {
                ft.show(fragment);
            }
            TabFragment tabFragment = mTabFragments.get(mCurrentTab);
            if (tabFragment != null) {
                tabFragment.onSelected();
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            TabTypes type = (TabTypes) tab.getTag();
            TabFragment tabFragment = mTabFragments.get(type);
            if (tabFragment != null) {
                tabFragment.onDeselected();
            }
            Fragment fragment = getFragmentManager().findFragmentByTag(type.name());
            if (fragment != null) {
                ft.hide(fragment);
            }
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
