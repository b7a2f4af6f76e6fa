package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhome.tablet.TemperatureScheduleStatusCell;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadFragment;
import com.dradalor.lutronhomeplus.R;

/**
 * The tablet's home glance tab: the home at a glance, in its slots for the favourite keypads
 * (fav_keypad), the HVACs (hg_temp) and the timeclocks (hg_timeclock). Each slot's content keeps
 * itself up to date.
 */
public class HomeGlanceTab extends DradalorFragment implements GUITablet.TabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_homeglance_tab, container, false);
        ViewGroup temperatures = (ViewGroup) view.findViewById(R.id.hg_temp);
        for (HVAC hvac : Project.getInstance().getHVACs()) {
            temperatures.addView(new TemperatureScheduleStatusCell(getActivity(), hvac, false));
        }
        if (getChildFragmentManager().findFragmentById(R.id.fav_keypad) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fav_keypad, new FavoriteKeypadFragment()).commit();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((GUITablet) getActivity()).registerTabFragment(this, GUITablet.TabTypes.HOMEGLANCE_TAB);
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
