/*
 * Builds the tablet's schedule list: one tappable name per time clock or per HVAC schedule,
 * switchable by two mode buttons in the activity header. loadSchedules picks the mode from the
 * schedule GUIManager holds as selected, fills mSchedules and rebuilds the rows. In portrait the
 * rows go into columns of three laid side by side; in landscape they go into one column. A tap
 * highlights the row and passes its schedule to the listener. The listener is the host activity if
 * it implements the interface, otherwise the target fragment. On the first load after
 * onActivityCreated the selection is written back to GUIManager instead of being sent to the
 * listener.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

public class ScheduleListFragment extends DradalorFragment {

    /**
     * Receives the schedule stored as a tapped row's tag, or the schedule at the selected index
     * after a reload that is not the first one.
     */
    public interface OnScheduleSelectedListener {

        void onScheduleSelected(DradalorDomainObject schedule);
    }

    /**
     * Bundle keys used by onSaveInstanceState and onActivityCreated.
     */
    private static final String VIEW_MODE = "view mode";
    private static final String SELECTED_SCHEDULE = "selected schedule";
    /**
     * Values held in mViewType; the mode buttons compare against these.
     */
    private static final int TIMECLOCK_VIEW = 1;
    private static final int HVAC_VIEW = 2;

    /**
     * Time clock mode unless loadSchedules finds an HVAC selected or no time clocks in the
     * project.
     */
    private int mViewType = TIMECLOCK_VIEW;
    /**
     * Only applied in portrait, where a new column starts after every three list positions.
     */
    private static final int NUMBER_OF_ROWS_IN_PORTRAIT_MODE = 3;

    private OnScheduleSelectedListener mListener;
    /**
     * True only while onActivityCreated runs loadSchedules, which then stores the selection in
     * GUIManager instead of notifying the listener.
     */
    private boolean mFirstTimeLoading;

    /**
     * The highlighted row. A tap on this same view is ignored.
     */
    private TextView mSelected = null;
    /**
     * Rebuilt on each load; a row's view id is its index into this list.
     */
    private ArrayList<DradalorDomainObject> mSchedules;

    /**
     * Index into mSchedules of the highlighted row; saved in the instance state and reset to 0
     * when the mode changes.
     */
    private int mSelectedScheduleIndex = 0;

    private View mContentView;
    /**
     * Set in onCreateView and decides between one column and columns of three.
     */
    private boolean mLandscape;
    private Button mTimeclockButton;
    private Button mHvacButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement the interface, the exception is swallowed and
            // mListener stays null, so setListener tries the target fragment later.
            mListener = (OnScheduleSelectedListener) activity;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Try to cast to OnScheduleSelectedListener so that on item click events will notify the listener.
     */
    private void setListener() {
        // Called lazily just before notifying, because the target fragment may be set after
        // onAttach has run.
        if (getTargetFragment() != null) {
            try {
                mListener = (OnScheduleSelectedListener) getTargetFragment();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        if (b != null) {
            // Only the row index is restored; the mode is worked out again by loadSchedules from
            // the GUIManager selection.
            mSelectedScheduleIndex = b.getInt(SELECTED_SCHEDULE);
        }
        // The flag is raised only around this call, so later reloads from mode buttons notify the
        // listener instead.
        mFirstTimeLoading = true;
        loadSchedules();
        mFirstTimeLoading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait and landscape use different scroll containers; loadSchedules replaces all
            // of their children.
            mContentView = inflater.inflate(R.layout.layout_zone_scroll, null);
            mLandscape = false;
        } else {
            mContentView = inflater.inflate(R.layout.layout_zone_vert_scroll, null);
            mLandscape = true;
        }
        return mContentView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(VIEW_MODE, mViewType);
        outState.putInt(SELECTED_SCHEDULE, mSelectedScheduleIndex);
    }

    private void loadTimeclocks() {
        // Copied into a new list, so mSchedules is this fragment's own list.
        mSchedules = new ArrayList<DradalorDomainObject>(TimeclockHelper.getFlattenedTimeclockList());
    }

    private void loadHVACs() {
        mSchedules = new ArrayList<DradalorDomainObject>(Project.getInstance().getSchedulableHVACs());
    }


    /**
     * Set textview as selected.
     */
    protected void setSelected(TextView textView) {
        // Only one row stays blue, because the previously highlighted row goes back to black.
        textView.setTextColor(DradalorConstant.BLUE_SELECTED_COLOR);
        if (mSelected != null && mSelected != textView) {
            mSelected.setTextColor(Color.BLACK);
        }
        mSelected = textView;
    }


    public void loadSchedules() {
        // A selected TimeClock forces time clock mode and any other selected object forces HVAC
        // mode; with nothing selected the current mode is kept.
        DradalorDomainObject selectedSchedule = GUIManager.getInstance().getSelectedSchedule();
        if (selectedSchedule != null) {
            if (selectedSchedule instanceof TimeClock) {
                mViewType = TIMECLOCK_VIEW;
            } else {
                mViewType = HVAC_VIEW;
            }
        }

        // With no time clocks in the project, time clock mode would show an empty list, so HVAC
        // mode is used instead.
        if ((mViewType == TIMECLOCK_VIEW) && (Project.getInstance().getTimeClockList().size() == 0)) {
            mViewType = HVAC_VIEW;
        }

        // Called before the list is loaded, so the header buttons already match the mode; it does
        // nothing until setupHeader has found the buttons.
        updateModeButtons();

        if (mViewType == HVAC_VIEW) {
            loadHVACs();
        } else {
            loadTimeclocks();
        }

        // column collects rows; columns holds finished columns side by side and is only used in
        // portrait.
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout columns = new LinearLayout(getActivity());
        columns.setOrientation(LinearLayout.HORIZONTAL);

        boolean somethingSelected = false;

        for (int i = 0; i < mSchedules.size(); i++) {
            if (mLandscape == false) {
                // Example: with seven schedules, indices 0 to 2 fill the first column, 3 to 5 the
                // second and 6 the third. The final column is added after the loop.
                if ((i % NUMBER_OF_ROWS_IN_PORTRAIT_MODE == 0) && i != 0) {
                    columns.addView(column);
                    column = new LinearLayout(getActivity());
                    column.setOrientation(LinearLayout.VERTICAL);
                }
            }
            DradalorDomainObject schedule = mSchedules.get(i);

            // This check comes after the column break, so a hidden HVAC still uses one of the
            // three slots, and its column can show fewer rows.
            if ((schedule instanceof HVAC) && ((HVAC) schedule).isScheduleVisible() == false) {
                continue;
            }

            TextView scheduleName = new TextView(getActivity());
            scheduleName.setPadding(10, 10, 10, 10);
            scheduleName.setText(schedule.getName());
            scheduleName.setTag(schedule);
            // The id is the list index, which the click handler copies into
            // mSelectedScheduleIndex.
            scheduleName.setId(i);
            scheduleName.setTextColor(Color.BLACK);
            scheduleName.setTextSize(20);
            scheduleName.setEllipsize(TextUtils.TruncateAt.END);
            scheduleName.setSingleLine(true);
            float dpTextWidth = 250f;
            int pxTextWidth = GUIHelper.getPixelsForDips(dpTextWidth);
            // A fixed width of 250 dp turned into pixels; longer names end in an ellipsis.
            scheduleName.setWidth(pxTextWidth);

            // The row matching the GUIManager selection wins; otherwise the row at the saved index
            // is used if no earlier row was highlighted. A hidden HVAC at the saved index leaves
            // nothing highlighted.
            if ((schedule == GUIManager.getInstance().getSelectedSchedule()) || (i == mSelectedScheduleIndex && (!somethingSelected))) {
                setSelected(scheduleName);
                somethingSelected = true;
                mSelectedScheduleIndex = i;
            }

            scheduleName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the row that is already highlighted neither changes the index nor
                    // notifies the listener.
                    if (v != mSelected) {
                        // Set schedule as selected, notify listener.
                        setSelected((TextView) v);
                        mSelectedScheduleIndex = v.getId();
                        if (mListener == null) {
                            setListener();
                        }
                        if (mListener != null) {
                            mListener.onScheduleSelected((DradalorDomainObject) v.getTag());
                        }
                    }
                }
            });

            LinearLayout row = new LinearLayout(getActivity());
            row.addView(scheduleName);
            column.addView(row);
        }

        ((ViewGroup) mContentView).removeAllViews();

        // Both branches add rows to the container only after removeAllViews, so a reload replaces
        // the old rows.
        if (mLandscape) {
            ((ViewGroup) mContentView).addView(column);
        } else {
            columns.addView(column);
            ((ViewGroup) mContentView).addView(columns);
        }

        // First load: records the schedule at the selected index in GUIManager, and an empty list
        // records null. Later loads notify the listener only when a row was highlighted.
        if (mFirstTimeLoading) {
            // Store the schedule at the selected index as the selected schedule; an empty list has none.
            GUIManager.getInstance().setSelectedSchedule(mSchedules.isEmpty() ? null : mSchedules.get(mSelectedScheduleIndex));
        } else if (somethingSelected) {
            if (mListener == null) {
                setListener();
            }
            if (mListener != null) {
                mListener.onScheduleSelected(mSchedules.get(mSelectedScheduleIndex));
            }
        }
    }

    @Override
    public void setupHeader() {
        // The header views are looked up in the activity and may be missing, so each one is
        // null-checked.
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.schedules_list_web);
        if (imageView != null) {
            GUIHelper.setHeaderBackground(imageView, "title_bar_black.svg");
        }
        TextView titleTV = (TextView) this.getActivity().findViewById(R.id.schedules_list_title);
        if (titleTV != null) {
            titleTV.setText(R.string.schedules);
        }

        mTimeclockButton = (Button) getActivity().findViewById(R.id.schedules_tab_tc_button);
        mHvacButton = (Button) getActivity().findViewById(R.id.schedules_tab_hvac_button);

        if (mTimeclockButton != null) {
            // A mode with nothing to show has its button hidden and gets no click listener.
            if (Project.getInstance().getTimeClockList().size() == 0) {
                mTimeclockButton.setVisibility(View.GONE);
            } else {
                mTimeclockButton.setOnClickListener(new ScheduleModeButtonListener(TIMECLOCK_VIEW));
            }
            // This check is nested in the time clock button check, so the HVAC button is only
            // handled when the time clock button exists.
            if (Project.getInstance().getSchedulableHVACs().size() == 0) {
                mHvacButton.setVisibility(View.GONE);
            } else {
                mHvacButton.setOnClickListener(new ScheduleModeButtonListener(HVAC_VIEW));
            }
        }
        // Update selection
        updateModeButtons();
    }

    private void updateModeButtons() {
        // Only the HVAC button is checked; both buttons come from the same setupHeader lookup. The
        // active mode gets its own icon and white text, and the other gets the plain background
        // and black text.
        if (mHvacButton != null) {
            if (mViewType == TIMECLOCK_VIEW) {
                setSelectedModeButton(mTimeclockButton, R.drawable.schedule_timeclock);
                setUnselectedModeButton(mHvacButton);
            } else {
                setSelectedModeButton(mHvacButton, R.drawable.schedule_temp);
                setUnselectedModeButton(mTimeclockButton);
            }
        }
    }


    private void setSelectedModeButton(Button b, int imageId) {
        b.setBackgroundResource(imageId);
        b.setTextColor(Color.WHITE);
    }


    private static void setUnselectedModeButton(Button b) {
        b.setBackgroundResource(R.drawable.schedule_select);
        b.setTextColor(Color.BLACK);
    }

    /**
     * One instance per mode button, holding the mode that button turns on.
     */
    private class ScheduleModeButtonListener implements View.OnClickListener {

        private int mType;

        public ScheduleModeButtonListener(int type) {
            mType = type;
        }

        @Override
        public void onClick(View v) {
            // Tapping the button of the current mode does nothing.
            if (mViewType != mType) {
                mViewType = mType;
                handleModeButtonPush();
            }
        }
    }

    private void handleModeButtonPush() {
        // With the GUIManager selection cleared, loadSchedules keeps the chosen mode and
        // highlights index 0. Because this is not the first load, it then sends the first schedule
        // to the listener, unless that row is a hidden HVAC.
        GUIManager.getInstance().setSelectedSchedule(null);
        mSelectedScheduleIndex = 0;
        loadSchedules();
        updateModeButtons();
    }
}
