/*
 * Shows the schedules of the HVAC unit selected in GUIManager as tabs, one per enabled schedule,
 * all sharing a single content view that is rebuilt whenever the selected schedule changes. The
 * rebuilt content holds day-of-week toggles and one row per event with an enabled box, a time
 * button and heat/cool setpoint buttons, each tagged with its HVACEvent. Edits go to
 * ScheduleHelper, with this pane passed as the HvacScheduleUi, and updatePostEdit redraws the
 * content afterwards. Setpoint changes use a static popup whose raise/lower arrows step temporary
 * setpoints, and time changes use a static TimePickerDialog. Both are shared by every instance and
 * are dismissed when a pane leaves its window.
 */
package com.dradalor.lutronhome.tablet;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.HVACHelper.HvacOperatingMode;
import com.dradalor.lutronhome.common.HvacScheduleUi;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.OnDragOffListener;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.ScheduleHelper.EditSetpointMode;
import com.dradalor.lutronhome.common.ScheduleHelper.HvacScheduleCallback;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhomeplus.R;

/**
 * Pane for editing HVAC schedules; as an HvacScheduleUi it is handed to ScheduleHelper and to the
 * static popup and dialog factories as the ui argument.
 */
public class HvacSchedulingPane extends LinearLayout implements
        HvacScheduleUi {
    
    private TabHost mTabHost;
    /**
     * Inflated once in initUi and returned by tabContent for every tab, so switching tabs reuses
     * one view that updateTabContent refills.
     */
    private View mTabContent;

    // every tab shares the same content view
    private TabHost.TabContentFactory tabContent = new TabHost.TabContentFactory() {
        // Ignores the tag and hands back the shared view, so every tab shows the same container.
        @Override
        public View createTabContent(String tag) {
            return mTabContent;
        }
    };

    /**
     * Set only when GUIManager's selected schedule is an HVAC; otherwise it stays null and no UI
     * is built.
     */
    private HVAC mHVAC;
    /**
     * The schedule whose events are shown. It starts as the first entry of the schedules
     * collection and is replaced on tab change and on state restore; getScheduleByName can set it
     * to null, and updateTabContent then does nothing.
     */
    private HVACSchedule mSelectedSchedule;
    
    
    /**
     * Bundle keys under which onSaveInstanceState nests the superclass state and the selected
     * schedule number.
     */
    private static final String INSTANCE_STATE = "instance state";
    private static final String SCHEDULE_NUMBER = "schedule number";    
    
    
    
    /**
     * Selects whether a raise/lower button steps the temporary setpoint up or down, and which
     * argument slots updatePopup puts the two arrow buttons in.
     */
    private enum RaiseOrLower {
        RAISE,
        LOWER
    }
    
    /**
     * Builds the UI only when the globally selected schedule is an HVAC; for any other selection
     * the pane stays an empty layout.
     */
    public HvacSchedulingPane(Context context) {
        super(context);
        
        if (GUIManager.getInstance().getSelectedSchedule() instanceof HVAC) {
            mHVAC = (HVAC) GUIManager.getInstance().getSelectedSchedule();
            mSelectedSchedule = mHVAC.getSchedules().valueAt(0);

            // Android saves and restores a view's state only if the view has an id and saving is
            // enabled. Both are set only in this branch, so a pane without an HVAC never reaches
            // the save or restore code.
            setId(69);
            setSaveEnabled(true);
    
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
    
            initUi(context);
        }
    }    

    
    /**
     * Initialize the various sections (panels) and other UI elements
     */
    private void initUi(Context context) {
        // create the new base view
        mTabContent = inflate(getContext(), R.layout.layout_schedule_panel, null);
        
        // The outer layout holds the TabHost and is added to this pane; the tab content itself
        // comes later through tabContent.
        LinearLayout parent = (LinearLayout) inflate(getContext(), R.layout.layout_temperature_schedules, null);
        parent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));        
        mTabHost = (TabHost) parent.findViewById(R.id.hvac_selector_tabhost);
        // A TabHost found with findViewById must have setup() called before any tab is added.
        mTabHost.setup();
        addView(parent);
        
        // populate the tab host
        populateTabHost();


    }

    /**
     * Nests the superclass state inside a Bundle next to the selected schedule's number, so a
     * restore can reselect the same schedule.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putInt(SCHEDULE_NUMBER, mSelectedSchedule.getScheduleNumber());

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A Bundle means the state was written by onSaveInstanceState. The schedule is looked up
        // by the saved schedule number and the content is redrawn; any other Parcelable goes
        // straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            int scheduleIndex = bundle.getInt(SCHEDULE_NUMBER);
            mSelectedSchedule = mHVAC.getSchedules().get(scheduleIndex);
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
            updateTabContent();
        } else {
            super.onRestoreInstanceState(state);
        }
    }
    
    /**
     * The popup and the time picker are static and shared across panes, so they are closed here to
     * keep them from outliving this pane's window.
     */
    @Override
    public void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        
        if (sEditSetpointsPopup != null) {
            sEditSetpointsPopup.dismiss();
        }
        
        GUIHelper.safelyDismissDialog(sTimePicker);
    }
    
    /**
     * Adds one tab per enabled schedule, using the schedule name as both tag and label. index
     * counts only the tabs added, so getChildAt(index) is the indicator just created: with
     * schedules A enabled, B disabled and C enabled, A is child 0 and C is child 1.
     */
    private void populateTabHost(){
        int index = 0;
        for (HVACSchedule sched : mHVAC.getSchedules().values()){
            if (sched.isScheduleEnabled()){
                TabHost.TabSpec tab = mTabHost.newTabSpec(sched.getName());
                tab.setIndicator(sched.getName());
                tab.setContent(tabContent);
                mTabHost.addTab(tab);
                
                TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);
                tv.setTextSize(15);
                index++;
            }
        }
        
        // Maps the tab tag back to a schedule by name, so schedule names need to be unique; with
        // duplicates the first match wins.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {            
            @Override
            public void onTabChanged(String tabId) {                                
                mSelectedSchedule = getScheduleByName(tabId);
                updateTabContent();
            }
        });
        
        // The first redraw happens here directly, with mSelectedSchedule still set to the
        // constructor's choice.
        updateTabContent();  //Do once on init
    }
    
    /**
     * Linear search over all schedules, enabled or not; returns null when no name equals the tab
     * id.
     */
    private HVACSchedule getScheduleByName(String tabId){
        HVACSchedule sched = null;
        for(HVACSchedule currSched : mHVAC.getSchedules().values()){
            if (currSched.getName().equals(tabId)){
                sched = currSched;
                break;
            }
        }
        
        return sched;
    }
    
    /**
     * Rebuilds the day toggles, the header and every event row for mSelectedSchedule; called on
     * creation, tab change, restore and after edits.
     */
    private void updateTabContent(){
        if (mSelectedSchedule == null) {
            return;
        }
        
        // Editing needs both the HVAC's own schedule-editable flag and the system-wide HVAC
        // tweakable setting; if either is off, every control is drawn disabled without listeners.
        boolean editable = ((HVAC) mSelectedSchedule.getParent()).isScheduleEditable();
        if (editable && !SystemManager.getInstance().isHVACTweakableEnabled()) {
            editable = false;
        }        
        initSelectDayButtons(editable);
        
        /* builds schedule panel, which looks like this:
         *  ==========================================================
         * |   SCHEDULE NAME |  HEAT SETPOINT    | COOL SETPOINT
         * |   EVENT 1         8:00 AM    <  72 >         <  73 >
         * |   EVENT 2         12:00 PM   <  72 >         <  73 >
         */
        
        // build out the schedule panel
        TableLayout table = (TableLayout) findViewById(R.id.schedule_panel_event_table);
        // Clears the rows left by the previous rebuild so events are not listed twice.
        table.removeAllViews();     
        
        // create a helper to do all the editing for us
        ScheduleHelper helper = new ScheduleHelper();

        // build the static UI
        TextView leftText = (TextView) findViewById(R.id.schedule_panel_left_text);
        TextView rightText = (TextView) findViewById(R.id.schedule_panel_right_text);      
        // With a single setpoint the left header becomes the generic setpoint label and the right
        // column is hidden by setupRowForSetPoints.
        if ( mHVAC.isSingleSetpoint()  ) {
            leftText.setText(R.string.setpoint);
        }
        setupRowForSetPoints(leftText, rightText);
        
        // build the dynamic UI - the schedule events
        for(HVACEvent event : mSelectedSchedule.getEvents()){
            // build the row
            LinearLayout row = (LinearLayout) LayoutInflater.from(getContext())
                                    .inflate(R.layout.layout_schedule_panel_row, null);                        
            
            // hook up all the views
            ImageButton activeStatusCheckBox = (ImageButton) row.findViewById(R.id.schedule_panel_row_active_box);
            // The box image mirrors the event's enabled flag whether or not the row is editable.
            GUIHelper.setButtonChecked(activeStatusCheckBox,  event.getEventEnabled());
            
            TextView eventNameTextView = (TextView) row.findViewById(R.id.schedule_panel_event_name);
            eventNameTextView.setText(event.getName());

            Button editTimeButton = (Button) row.findViewById(R.id.schedule_panel_time_button);
            editTimeButton.setText(TimeclockHelper.get12HrDisplayString(event.getEventTime()));

            Button editHeatSetPointButton = (Button) row.findViewById(R.id.schedule_panel_left_setpoint_button);
            HVACHelper.setTemperatureText(editHeatSetPointButton, mHVAC.getTemperatureUnits(), event.getHeatSetpoint(), editHeatSetPointButton);
            
            Button editCoolSetPointButton = (Button) row.findViewById(R.id.schedule_panel_right_setpoint_button);
            HVACHelper.setTemperatureText(editCoolSetPointButton, mHVAC.getTemperatureUnits(), event.getCoolSetpoint(), editCoolSetPointButton);

            // enable/disable based on mode and editability
            if (!editable) {
                // Read-only rows are disabled and get no tags or listeners.
                GUIHelper.disableButtons(activeStatusCheckBox);
                GUIHelper.disableButtons(editTimeButton, editHeatSetPointButton, editCoolSetPointButton);
            } else {
                // if the schedule is editable, then set up listeners for all the buttons
                
                // listener for the active/inactive check boxes
                activeStatusCheckBox.setTag(event);
                // Each button is tagged with its event because the shared handlers, including the
                // static popup and time-picker factories, read the event back with v.getTag().
                activeStatusCheckBox.setOnClickListener(helper.new ScheduleCheckboxListener(event, mHVAC, mSelectedSchedule, this, null));
                
                // listener for the time editing button - dispatches to popup
                editTimeButton.setTag(event);
                editTimeButton.setOnClickListener(new View.OnClickListener() {                
                    @Override
                    public void onClick(View v) {
                        // Passes this pane as the ui and no callback, so the edit result comes
                        // back through updatePostEdit.
                        createTimePickerDialog(v, HvacSchedulingPane.this, null);
                    }
                });

                // listener for the setpoint editing buttons - dispatch to popups
                editHeatSetPointButton.setTag(event);
                editHeatSetPointButton.setOnClickListener(new View.OnClickListener() {                
                    @Override
                    public void onClick(View v) {
                        // The mode tells the popup which of the event's two setpoints to step and
                        // display.
                        createEditSetpointPopup(v, EditSetpointMode.HEAT, HvacSchedulingPane.this, null);
                    }
                });
                
                 editCoolSetPointButton.setTag(event);
                 editCoolSetPointButton.setOnClickListener(new View.OnClickListener() {                
                    @Override
                    public void onClick(View v) {
                        createEditSetpointPopup(v, EditSetpointMode.COOL, HvacSchedulingPane.this, null);
                    }
                });
            }

            // Hides the same columns as the header so rows stay aligned with it.
            setupRowForSetPoints(editHeatSetPointButton, editCoolSetPointButton);
            
            table.addView(row);            
        }
    }
    
    /**
     * Single-setpoint units keep only the heat (left) column. Otherwise a column is hidden when
     * its operating mode is missing, so a cool-only unit loses the heat column. This method only
     * ever sets views to GONE.
     */
    private void setupRowForSetPoints(View heatColumn, View coolColumn) {
        if ( mHVAC.isSingleSetpoint()  ) {
            coolColumn.setVisibility(View.GONE);
        } else {
            if ( !mHVAC.getAvailableOperatingModes().contains(HvacOperatingMode.HEAT) ) {
                heatColumn.setVisibility(View.GONE);  
            }
            
            if ( !mHVAC.getAvailableOperatingModes().contains(HvacOperatingMode.COOL) ) {
                coolColumn.setVisibility(View.GONE);  
            }
        }
    }
    
    /**
     * Each day toggle is found by a tag equal to its position ("0", "1", ...), so the container
     * must hold exactly one toggle per index, and the index also selects the entry of
     * getSelectedDays().
     */
    private void initSelectDayButtons(boolean editable) {
        LinearLayout selectDays = (LinearLayout) findViewById(R.id.select_days);

        for (int i = 0; i < selectDays.getChildCount(); ++i) {
            final ToggleButton day = (ToggleButton) selectDays.findViewWithTag(Integer.toString(i));
            day.setChecked(mSelectedSchedule.getSelectedDays()[i]);
            // Read-only toggles show the schedule's days but are disabled and get no listener.
            if (!editable) {
                GUIHelper.disableButtons(day);
                continue;
            }
            
            day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The tag string gives the day index used both for the days array and for
                    // DAYS_OF_THE_WEEK.values().
                    int dayNum = Integer.parseInt(((ToggleButton)v).getTag().toString());
                    // Turning a day on when another schedule already uses it asks the user first.
                    // The return means nothing is sent until the user answers: No unchecks the
                    // toggle, Yes adds the day and sends. Without a conflict the day is added and
                    // sent at once, and turning a day off removes it and sends.
                    if (((ToggleButton) v).isChecked()) {
                        for (HVACSchedule schedule : mHVAC.getSchedules().values()) {
                            if (schedule != mSelectedSchedule
                                    && schedule.getSelectedDays()[dayNum]) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                // The message template's $DAY$ placeholder is filled with the day
                                // name at dayNum.
                                builder.setMessage(getContext().getString(R.string.schedule_day_in_use)
                                        .replace("$DAY$", getContext().getResources()
                                                .getStringArray(R.array.daysOfTheWeek)[dayNum]));
                                builder.setNegativeButton(R.string.no,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                ((ToggleButton) v).setChecked(false);
                                            }
                                        });
                                // Final copy of dayNum for the positive-button listener to
                                // capture.
                                final int dayNum2 = dayNum;
                                builder.setPositiveButton(R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                mSelectedSchedule
                                                        .addDay(DradalorConstant.DAYS_OF_THE_WEEK
                                                                .values()[dayNum2]);
                                                ScheduleHelper.sendEditedDays(mSelectedSchedule, HvacSchedulingPane.this);
                                            }
                                        });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                                return;
                            }
                        }
                        mSelectedSchedule.addDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[dayNum]);
                    } else {
                        mSelectedSchedule.removeDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[dayNum]);
                    }
                    ScheduleHelper.sendEditedDays(mSelectedSchedule, HvacSchedulingPane.this);
                }
            });
        }
    }

    /**
     * One handler shared by every raise/lower button of every pane; repeaters are posted to it and
     * it is handed to each button's OnDragOffListener.
     */
    private static Handler sRaiseLowerHandler = new Handler();
    
    /**
     * Runnable for a held arrow: each run steps the temporary setpoint once, refreshes the popup
     * and re-posts itself 200 ms later. It never stops on its own and keeps running until its
     * callbacks are removed from sRaiseLowerHandler. Held for one second, it runs once at once and
     * about five more times.
     */
    private static class RaiseLowerSetpoint implements Runnable {
        ImageButton theButton;
        EditSetpointMode mode;
        RaiseOrLower purpose;
        ImageButton theOtherButton;
        TextView text;
        
        public RaiseLowerSetpoint( ImageButton theButton, EditSetpointMode mode, RaiseOrLower purpose, ImageButton theOtherButton, TextView text ) {
            this.theButton = theButton;
            this.mode = mode;
            this.purpose = purpose;
            this.theOtherButton = theOtherButton;
            this.text = text;
        }
        
        @Override
        public void run() {
            if ( purpose == RaiseOrLower.RAISE ) {
                ScheduleHelper.raiseTempForEditSetpoints(mode);
            } else {
                ScheduleHelper.lowerTempForEditSetpoints(mode);
            }
            
            updatePopup( theButton, mode, purpose, theOtherButton, text );
            
            sRaiseLowerHandler.postDelayed( this, 200L );
        }
    }
    
    /**
     * The graying call has four slots. HEAT buttons go in the second and fourth, COOL buttons in
     * the first and third, and within each pair the raise button comes first. purpose therefore
     * decides whether theButton or its partner fills the first of the two slots.
     */
    private static void updatePopup( ImageButton theButton, EditSetpointMode mode, RaiseOrLower purpose, ImageButton theOtherButton, TextView text ) { 
        // refresh the arrow states and the displayed temporary setpoint
        if ( mode == EditSetpointMode.HEAT ) {
            if ( purpose == RaiseOrLower.RAISE ) {
                ScheduleHelper.handleGrayingOutArrowsForEditSetPoints(null, theButton, null, theOtherButton);
            } else {
                ScheduleHelper.handleGrayingOutArrowsForEditSetPoints(null, theOtherButton, null, theButton);
            }
        } else {
            if ( purpose == RaiseOrLower.RAISE ) {
                ScheduleHelper.handleGrayingOutArrowsForEditSetPoints(theButton, null, theOtherButton, null);
            } else {
                ScheduleHelper.handleGrayingOutArrowsForEditSetPoints(theOtherButton, null, theButton, null);
            }
        }

        // Static code has no mHVAC, so the units are read from GUIManager's selected HVAC.
        int tempUnits = ((HVAC) GUIManager.getInstance().getSelectedSchedule()).getTemperatureUnits();
        // Cool is shown in blue and heat in red, each with the matching temporary setpoint from
        // ScheduleHelper rather than the event's stored value.
        if ( mode == EditSetpointMode.COOL ) {
            text.setTextColor(text.getContext().getResources().getColor(R.color.blue));
            HVACHelper.setTemperatureText(text, tempUnits, ScheduleHelper.getTemporaryCoolSetpoint());
        } else if ( mode == EditSetpointMode.HEAT ) {
            text.setTextColor(text.getContext().getResources().getColor(R.color.red));
            HVACHelper.setTemperatureText(text, tempUnits, ScheduleHelper.getTemporaryHeatSetpoint());
        }
    }
    
    /**
     * Draws the initial arrow and text state, then wires three inputs: a click steps once, a long
     * press starts the repeater, and a touch listener bound to the shared handler.
     */
    private static void configureRaiseLowerButton( final ImageButton theButton, final EditSetpointMode mode, final RaiseOrLower purpose, final ImageButton theOtherButton, final TextView text ) {
        updatePopup(theButton, mode, purpose, theOtherButton, text);
        
        theButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( purpose == RaiseOrLower.RAISE ) {
                    ScheduleHelper.raiseTempForEditSetpoints(mode);
                } else {
                    ScheduleHelper.lowerTempForEditSetpoints(mode);
                }
                
                updatePopup( theButton, mode, purpose, theOtherButton, text );
            }
        });
        
        // a long press keeps repeating the raise/lower step
        theButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {                
                sRaiseLowerHandler.post( new RaiseLowerSetpoint( theButton, mode, purpose, theOtherButton, text ));
                
                // Returning true consumes the long press, so releasing the button does not also
                // fire the single-step click.
                return true;
            }
        });        
        theButton.setOnTouchListener(new OnDragOffListener( sRaiseLowerHandler ));
    }
    
    /**
     * Only one setpoint popup exists at a time across all panes; a new request dismisses the
     * previous one.
     */
    private static PopupWindow sEditSetpointsPopup;

    /**
     * Create a popup window to allow user editing of heat/cool set points on a per-event basis
     */
    public static void createEditSetpointPopup ( View v, final EditSetpointMode mode, final HvacScheduleUi ui, final HvacScheduleCallback callback ) {
        if ((sEditSetpointsPopup != null) && sEditSetpointsPopup.isShowing()) {
            try {
                // An IllegalArgumentException from dismissing the old popup is printed and
                // ignored, so a new popup is still created.
                sEditSetpointsPopup.dismiss();        	
            } catch (IllegalArgumentException e) {
            	e.printStackTrace();
            }     
        }
        
        HVACEvent event = (HVACEvent) v.getTag();

        final HVAC hvac = (HVAC) GUIManager.getInstance().getSelectedSchedule();        

        View popup = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_schedule_edit_setpoint_popup, null);

        // A 200 by 150 dip focusable popup, so it takes key and touch focus while shown.
        sEditSetpointsPopup = new PopupWindow(
                popup,
                GUIHelper.getPixelsForDips(200),
                GUIHelper.getPixelsForDips(150),
                true);
        
        sEditSetpointsPopup.setBackgroundDrawable(new BitmapDrawable(v.getResources()));
        sEditSetpointsPopup.setOutsideTouchable(true);
        // A touch outside the popup dismisses it and is consumed. Only the Done button sends
        // values, so closing this way drops the edited setpoints.
        sEditSetpointsPopup.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( event.getAction() == MotionEvent.ACTION_OUTSIDE ) {
                    sEditSetpointsPopup.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        
        final TextView temp = (TextView) popup.findViewById(R.id.schedule_edit_setpoint_popup_text);
        final ImageButton raise = (ImageButton) popup.findViewById(R.id.schedule_edit_setpoint_raise_button);        
        final ImageButton lower = (ImageButton) popup.findViewById(R.id.schedule_edit_setpoint_lower_button);
        
        // initialize temporary setpoints
        ScheduleHelper.initSetpointEditing(hvac, (HVACSchedule)(event.getParent()), event);
        
        // initSetpointEditing must run first, because configureRaiseLowerButton immediately calls
        // updatePopup, which reads the temporary setpoints. Each arrow gets the other as its
        // partner so a step re-grays both.
        configureRaiseLowerButton( raise, mode, RaiseOrLower.RAISE, lower, temp );
        configureRaiseLowerButton( lower, mode, RaiseOrLower.LOWER, raise, temp );

        // hook up the done button
        Button done = (Button) popup.findViewById(R.id.schedule_edit_setpoint_done_button);

        // Sends the temporary setpoints through ScheduleHelper with the caller's ui and callback,
        // then closes the popup.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send the new set points to the HVAC unit
                ScheduleHelper.sendEditedSetpoints(ui, callback);                
                sEditSetpointsPopup.dismiss();
            }
        });        
        
        // Anchored just below the tapped setpoint button.
        sEditSetpointsPopup.showAsDropDown(v);
    }
    
    /**
     * Guard so at most one edit-time command goes out per confirmation. It is cleared when the
     * dialog is created and by the OK button, and set after a send and by cancel or the Cancel
     * button.
     */
    private static boolean sTimePickerIgnoreTimeSet;
    private static TimePickerDialog sTimePicker;
    
    /**
     * Public and static like the setpoint popup. v must be tagged with an HVACEvent whose parent
     * is an HVACSchedule; the picker starts at the hour and minute parsed from the event's time
     * string.
     */
    public static void createTimePickerDialog(View v, final HvacScheduleUi ui, final HvacScheduleCallback callback) {

        DebugLog.getInstance().debugLog("HvacSchedulingPane createTimePickerDialog");
        
        GUIHelper.safelyDismissDialog(sTimePicker);
        
        DebugLog.getInstance().debugLog("HvacSchedulingPane createTimePickerDialog going to setup");
        
        // Follows the device's 12/24-hour preference through the global context rather than v's
        // context.
        boolean is24HourMode = DateFormat.is24HourFormat(GUIGlobalSettings.getContext());
        sTimePickerIgnoreTimeSet = false;
        
        final HVACEvent event = (HVACEvent) v.getTag();
        
        int[] hrsMins = TimeclockHelper.hourAndMinuteFromDisplayString(event.getEventTime());
        
        sTimePicker = new TimePickerDialog(v.getContext(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                DebugLog.getInstance().debugLog("HvacSchedulingPane createTimePickerDialog sTimePicker onTimeSet");
                // Any onTimeSet after a send or a cancel is dropped; otherwise the flag is set
                // before sending, so a repeated call for the same confirmation does nothing.
                if (sTimePickerIgnoreTimeSet) {
                    DebugLog.getInstance().debugLog("HvacSchedulingPane createTimePickerDialog sTimePicker onTimeSet sTimePickerIgnoreTimeSet TRUE");
                    return;
                }
                sTimePickerIgnoreTimeSet = true;
                
                DebugLog.getInstance().debugLog("HvacSchedulingPane createTimePickerDialog sTimePicker onTimeSet sending command");
                
                // Sends the chosen time together with the event, its schedule number and event
                // number, forwarding the ui and callback.
                ScheduleHelper.sendEditTimeCommand(hourOfDay, minute, event, ((HVACSchedule)(event.getParent())).getScheduleNumber(), event.getEventNumber(), ui, callback);               
            }
        }, hrsMins[0], hrsMins[1], is24HourMode);

        sTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.getInstance().debugLog("HvacSchedulingPane createTimePickerDialog sTimePicker onCancel");
                sTimePickerIgnoreTimeSet = true;
            }
            
        });
        
        // Replaces the OK button: it clears the guard, then forwards to the dialog's own onClick,
        // which is the path TimePickerDialog uses to deliver the picked time to onTimeSet.
        sTimePicker.setButton(AlertDialog.BUTTON_POSITIVE, v.getContext().getString(R.string.OKButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.getInstance().debugLog("HvacSchedulingPane createTimePickerDialog sTimePicker BUTTON_POSITIVE onClick");
                sTimePickerIgnoreTimeSet = false;
                sTimePicker.onClick(dialog, which);
            }
        });

        // Sets the guard before cancelling, so no time is sent; cancel() also runs the cancel
        // listener above.
        sTimePicker.setButton(AlertDialog.BUTTON_NEGATIVE, v.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.getInstance().debugLog("HvacSchedulingPane createTimePickerDialog sTimePicker BUTTON_NEGATIVE onClick");
                sTimePickerIgnoreTimeSet = true;
                dialog.cancel();
            }
        });        
        // Back cancels the dialog, but a touch outside it does not.
        sTimePicker.setCancelable(true);
        sTimePicker.setCanceledOnTouchOutside(false);
        
        DebugLog.getInstance().debugLog("HvacSchedulingPane createTimePickerDialog sTimePicker show");
        sTimePicker.show();
    }    
    
    /**
     * HvacScheduleUi hook, called with this pane as the ui after edits; it rebuilds the selected
     * schedule's content so the rows show the new values.
     */
    @Override
    public void updatePostEdit() {
        updateTabContent();
    }

}
