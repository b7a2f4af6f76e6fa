package com.dradalor.lutronhome.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dradalor.lutronhome.fragments.temperature.TemperatureMainFragment;
import com.dradalor.lutronhomeplus.R;

/**
 * The handset temperature screen. Its frame shows TemperatureMainFragment and, one back stack
 * level each, the schedules and a schedule's event settings; each fragment sets the header for its
 * level. Up and Back leave a level before they leave the screen.
 */
public class GUITemperature extends GUIHandsetActivity {

    /**
     * The levels of the screen: the unit's controls, its schedules, one schedule's events.
     */
    public static enum HvacUiMode {
        TempControl, Schedule, EventSettings
    }

    private HvacUiMode mMode = HvacUiMode.TempControl;
    private MenuItem.OnMenuItemClickListener mScheduleListener;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_temperature);
        setupDrawer();
        showUpNav();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.temperature_frame, new TemperatureMainFragment()).commit();
        }
    }

    public void setupHeaderForMode(HvacUiMode mode) {
        setupHeaderForMode(mode, null);
    }

    /**
     * @param scheduleListener opens the schedules; the schedule item is shown only with one
     */
    public void setupHeaderForMode(HvacUiMode mode, MenuItem.OnMenuItemClickListener scheduleListener) {
        mMode = mode;
        mScheduleListener = scheduleListener;
        invalidateOptionsMenu();
    }

    /**
     * The favorite item is offered for the unit's controls only, the schedule item when a
     * listener was given.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        mFavoriteMenuItem.setVisible(mMode == HvacUiMode.TempControl);
        menu.findItem(R.id.action_schedule).setVisible(mScheduleListener != null)
                .setOnMenuItemClickListener(mScheduleListener);
        return ret;
    }

    @Override
    public void navigateUp() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.navigateUp();
        }
    }
}
