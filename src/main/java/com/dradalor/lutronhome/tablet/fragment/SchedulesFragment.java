/*
 * Shows the editor pane for an HVAC schedule: a temperature status cell above an HVAC scheduling
 * pane. loadHvacSchedule reads the selection from GUIManager and builds these only when it is an
 * HVAC, the view exists and an activity is attached; otherwise the pane is left as it was. It also
 * sets the header title to the schedule's name and hides the header's save button.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.tablet.HvacSchedulingPane;
import com.dradalor.lutronhome.tablet.TemperatureScheduleStatusCell;
import com.dradalor.lutronhomeplus.R;

/**
 * Schedules Pane in GUITablet.
 * <p/>
 * Shows the HVAC schedule of the selected schedule.
 */
public class SchedulesFragment extends DradalorFragment {
    /**
     * Content view of schedules fragment.
     */
    private LinearLayout mContentView;
    /**
     * Type of schedule we are presenting on the screen.
     */
    private DradalorDomainObject mScheduleType = null;


    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        loadHvacSchedule();
    }

    /**
     * Load the selected schedule.
     */
    public void loadHvacSchedule() {
        // Stored in the field so setupHeader can use its name for the title.
        mScheduleType = GUIManager.getInstance().getSelectedSchedule();

        // Time clocks and a null selection leave the current content unchanged, as does calling
        // this before onCreateView or after detaching.
        if ((mScheduleType != null) && (mContentView != null) && (getActivity() != null) && (mScheduleType instanceof HVAC)) {
            setupHeader();

            // Cleared first so reloading for another HVAC does not stack a second cell and pane.
            mContentView.removeAllViews();

            TemperatureScheduleStatusCell tempCell = new TemperatureScheduleStatusCell(getActivity(), (HVAC) mScheduleType, true);

            // 15 dp turned into pixels, used as padding on all four sides of the scheduling pane.
            int padding = GUIHelper.getPixelsForDips(15F);
            LinearLayout tempLayout = new HvacSchedulingPane(getActivity());
            tempLayout.setPadding(padding, padding, padding, padding);

            mContentView.addView(tempCell);
            mContentView.addView(tempLayout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (LinearLayout) inflater.inflate(R.layout.layout_schedule_fragment, container, false);
        return mContentView;
    }

    @Override
    public void setupHeader() {
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.schedules_web);
        TextView titleTV = (TextView) this.getActivity().findViewById(R.id.schedules_text);
        // Title, background and save button are only touched when both the image and the title
        // view are found in the activity.
        if ((imageView != null) && (titleTV != null)) {
            GUIHelper.setHeaderBackground(imageView, "temperature_header.svg");

            if (mScheduleType != null) {
                titleTV.setText(mScheduleType.getName());
            }

            Button addButton = (Button) this.getActivity().findViewById(R.id.timeclock_save_button);

            if (addButton != null) {
                // The time clock save button in the shared header has no use for an HVAC schedule,
                // so it is hidden.
                addButton.setVisibility(View.GONE);
            }
        }
    }
}
