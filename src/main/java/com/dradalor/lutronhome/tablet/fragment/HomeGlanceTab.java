package com.dradalor.lutronhome.tablet.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.TemperatureScheduleStatusCell;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadFragment;
import com.dradalor.lutronhome.tablet.hg.timeClock.HwiTimeclockCell;
import com.dradalor.lutronhome.tablet.hg.timeClock.TimeClockOverview;
import com.dradalor.lutronhomeplus.R;

/**
 * The tablet's home glance tab: the home at a glance, in its slots for the favourite keypads
 * (fav_keypad), the HVACs (hg_temp) and the timeclocks (hg_timeclock). Each slot's content keeps
 * itself up to date.
 */
public class HomeGlanceTab extends DradalorFragment implements GUITablet.TabFragment {

    /**
     * The timeclock slot: the HWI timeclock's on/off cell, or the overview of the next events.
     */
    private HwiTimeclockCell mHwiTimeclock;
    private boolean mTimeClockHeaderDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_homeglance_tab, container, false);
        ViewGroup temperatures = (ViewGroup) view.findViewById(R.id.hg_temp);
        for (HVAC hvac : Project.getInstance().getHVACs()) {
            // The HVAC's name above its cell tells the cells apart.
            TextView name = new TextView(getActivity());
            name.setText(hvac.getName());
            temperatures.addView(name);
            temperatures.addView(new TemperatureScheduleStatusCell(getActivity(), hvac, false));
        }
        if (getChildFragmentManager().findFragmentById(R.id.fav_keypad) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fav_keypad, new FavoriteKeypadFragment()).commit();
        }
        if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWI) {
            mHwiTimeclock = new HwiTimeclockCell(getActivity());
            ((ViewGroup) view.findViewById(R.id.hg_timeclock)).addView(mHwiTimeclock);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mHwiTimeclock != null) {
            mHwiTimeclock.removeListener();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mHwiTimeclock == null && savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.hg_timeclock, new TimeClockOverview()).commit();
        }
        ((GUITablet) getActivity()).registerTabFragment(this, GUITablet.TabTypes.HOMEGLANCE_TAB);
    }

    /**
     * The overview's header needs its events loaded, which happens once its view is created.
     */
    @Override
    public void onStart() {
        super.onStart();
        Fragment overview = getChildFragmentManager().findFragmentById(R.id.hg_timeclock);
        if (overview instanceof TimeClockOverview && !mTimeClockHeaderDone && Project.getInstance().getTimeClockList().size() > 0) {
            ((TimeClockOverview) overview).setupHeader();
            mTimeClockHeaderDone = true;
        }
    }

    @Override
    public void setupHeader() {
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onSelected() {
        setupHeader();
    }

    /**
     * Nothing to release: the slots' content registers and releases its own receivers.
     */
    @Override
    public void onDeselected() {
    }
}
