/*
 * Shows and controls one HVAC unit's schedule state, in one of two layouts. The regular cell has
 * schedule on/off buttons and an edit or view button; the edit-screen layout has a single switch
 * that turns scheduling on or off. The constructor inflates the chosen layout, creates the refresh
 * handler and then registers the cell with TelnetManager for HVAC updates. Each update is applied
 * to the shared HVACHelper and then posted to the handler, which calls updateUI. updateUI sets the
 * buttons or switch from the schedule mode, then updateScheduleArea picks between the away view,
 * the schedule controls and an error text.
 */
package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.HVACHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.ScheduleHelper;
import com.dradalor.lutronhome.common.TemperatureUI;
import com.dradalor.lutronhome.communication.HVACState;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhomeplus.R;

public class TemperatureScheduleStatusCell extends LinearLayout implements HVACUpdateReceiver, TemperatureUI {
    /**
     * Every message, whatever its content, makes the target run updateUI, so posting an empty
     * message is how a refresh is requested.
     */
    private static class ScheduleStatusUpdateHandler extends DradalorHandler<TemperatureScheduleStatusCell> {
        public ScheduleStatusUpdateHandler(final TemperatureScheduleStatusCell target) {
            super(target);
        }

        @Override
        public void handleMsg(final Message m) {
            getTarget().updateUI();
        }

    }

    /**
     * The hosting context must implement this in the regular layout, because initUI casts the
     * context to it and would otherwise throw ClassCastException.
     */
    public interface HvacScheduleSelected {
        public void loadHvacSchedule();
    }

    /**
     * Decides which layout is inflated and whether the switch or the on/off buttons are updated
     * later.
     */
    private final boolean mIsForScheduleEdit;
    /**
     * Holds the HVAC, its current state and the schedule buttons that the rest of the class reads
     * and writes.
     */
    private final HVACHelper mHVACHelper = new HVACHelper(this);
    private final Handler mScheduleStatusUpdateHandler;
    /**
     * Set only by initUI, so it stays null for the edit-screen layout, which has no edit button.
     */
    private HvacScheduleSelected mEditButtonListener;

    private void attachEditListener(final HvacScheduleSelected listener) {
        mEditButtonListener = listener;
    }

    public TemperatureScheduleStatusCell(final Context context, final HVAC hvac, final boolean isForScheduleEdit) {
        super(context);
        // The HVAC must be set before either layout is built, because initUI reads its schedule
        // flags.
        mHVACHelper.init(hvac);
        mIsForScheduleEdit = isForScheduleEdit;
        if (isForScheduleEdit) {
            initUIForEditScreen();
        } else {
            initUI();
        }
        // Created before configureUI because the demo-mode path there posts through this handler.
        mScheduleStatusUpdateHandler = new ScheduleStatusUpdateHandler(this);
        configureUI();
    }

    private void initUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_temperature_schedule_status, this);
        mHVACHelper.scheduleOnButton = (Button) findViewById(R.id.sched_on_button);
        mHVACHelper.scheduleOffButton = (Button) findViewById(R.id.sched_off_button);
        final Button scheduleEdit = (Button) findViewById(R.id.sched_edit_button);
        // The edit button is wired only when the HVAC has at least one schedule; with an empty
        // list the button row is replaced by the "disabled" text.
        if (mHVACHelper.getHVAC().isScheduleVisible() || mHVACHelper.getHVAC().isScheduleEditable()) {
            if (mHVACHelper.getHVAC().getSchedules().size() > 0) {
                scheduleEdit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        GUIManager.getInstance().setSelectedSchedule(mHVACHelper.getHVAC());
                        mEditButtonListener.loadHvacSchedule();
                    }
                });
                // `&&` binds tighter than `||`, so the label becomes "view" when the schedule is
                // visible but not editable, or whenever HVAC tweaking is off system-wide (for
                // example visible=true, editable=true, tweaking off).
                if (mHVACHelper.getHVAC().isScheduleVisible() && !mHVACHelper.getHVAC().isScheduleEditable()
                        || !SystemManager.getInstance().isHVACTweakableEnabled()) {
                    scheduleEdit.setText(getContext().getString(R.string.view));
                }

            } else {
                showErrorText(R.string.temp_schedule_disabled);
            }
        } else {
            // With the schedule neither visible nor editable, an HVAC with no scheduling keeps a
            // disabled edit button and reads "none"; otherwise the edit button is removed.
            if (mHVACHelper.getHVAC().hasNoScheduling()) {
                GUIHelper.disableButtons(scheduleEdit);
                final TextView scheduleText = (TextView) findViewById(R.id.schedule_status);
                scheduleText.setText(R.string.none);
            } else {
                scheduleEdit.setVisibility(GONE);
            }
        }
        attachEditListener((HvacScheduleSelected) getContext());
        mHVACHelper.configureScheduleButtons();
    }

    private void initUIForEditScreen() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_temperature_edit_schedule_status, this);
        final Switch scheduleToggle = (Switch) findViewById(R.id.hvac_schedule_enable_disable);
        // A checked-state change made by updateUI calling setChecked also reaches this listener.
        scheduleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                mHVACHelper.toggleScheduleState(isChecked);
            }
        });
    }

    private void configureUI() {
        mHVACHelper.initHVACAwayView(getContext(), findViewById(R.id.view_hvac_away_container));
        mHVACHelper.getDefaultModeSettings();
        TelnetManager.getInstance().addHVACUpdateReceiver(this);
        // Demo mode refreshes through the handler and sends no query. Otherwise the cell refreshes
        // now and asks for the schedule mode, whose answer arrives through hvacUpdateReceived.
        if (GUIManager.getInstance().isDemoMode()) {
            updateScreen();
        } else {
            updateUI();
            ScheduleHelper.queryScheduleMode(mHVACHelper.getHVAC().getIntegrationId());
        }
    }

    private void updateUI() {
        if (mIsForScheduleEdit) {
            final Switch scheduleToggle = (Switch) findViewById(R.id.hvac_schedule_enable_disable);
            // Modes 1 and 3 count as on and mode 2 as off; any other value leaves the switch as it
            // is.
            switch (mHVACHelper.getState().getScheduleMode()) {
                case 1:
                case 3:
                    scheduleToggle.setChecked(true);
                    break;
                case 2:
                    scheduleToggle.setChecked(false);
                    break;
            }
        } else {
            mHVACHelper.updateScheduleButtons();
        }
        updateScheduleArea();
    }

    private void showErrorText(final int stringId) {
        final View buttons = findViewById(R.id.temp_cell_sched_buttons);
        final TextView errorText = (TextView) findViewById(R.id.temp_cell_sched_error_textview);
        buttons.setVisibility(INVISIBLE);
        errorText.setVisibility(VISIBLE);
        errorText.setText(getContext().getString(stringId));
    }

    private void updateScheduleArea() {
        // Away mode hides the schedule controls and shows the away container. In the regular
        // layout the button row stays visible but both of its buttons are gone.
        if (mHVACHelper.getState().getSystemMode() == HVACState.HVACSystemMode.AWAY.getValue()) {
            if (mIsForScheduleEdit) {
                final Switch scheduleToggle = (Switch) findViewById(R.id.hvac_schedule_enable_disable);
                scheduleToggle.setVisibility(GONE);
            } else {
                findViewById(R.id.temp_cell_sched_buttons).setVisibility(VISIBLE);
                mHVACHelper.scheduleOnButton.setVisibility(GONE);
                mHVACHelper.scheduleOffButton.setVisibility(GONE);
            }
            findViewById(R.id.view_hvac_away_container).setVisibility(VISIBLE);
            findViewById(R.id.temp_cell_sched_error_textview).setVisibility(GONE);
        } else {
            // The schedule controls that away mode hid are shown again.
            if (mIsForScheduleEdit) {
                findViewById(R.id.hvac_schedule_enable_disable).setVisibility(VISIBLE);
            } else {
                mHVACHelper.scheduleOnButton.setVisibility(VISIBLE);
                mHVACHelper.scheduleOffButton.setVisibility(VISIBLE);
            }
            // For an HVAC with scheduling, mode 0 shows "unavailable", modes 1 to 3 show the
            // buttons and anything else shows "invalid" (for example 5).
            if (!mHVACHelper.getHVAC().hasNoScheduling()) {

                switch (mHVACHelper.getState().getScheduleMode()) {
                    case 0:
                        showErrorText(R.string.temp_schedule_unavailable);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        final View buttons = findViewById(R.id.temp_cell_sched_buttons);
                        final TextView errorText = (TextView) findViewById(R.id.temp_cell_sched_error_textview);
                        buttons.setVisibility(VISIBLE);
                        errorText.setVisibility(GONE);
                        break;
                    default:
                        showErrorText(R.string.temp_schedule_invalid);
                        break;
                }
            }
        }
    }

    @Override
    public void hvacUpdateReceived(final HVACState update) {
        // Backs up the current state before the update is applied. The screen is then redrawn
        // through the handler rather than inside this callback.
        mHVACHelper.backUpState();
        mHVACHelper.temperatureUpdate(update);
        mHVACHelper.updateUIForState(update);
        updateScreen();
    }

    @Override
    public int integrationID() {
        return mHVACHelper.getHVAC().getIntegrationId();
    }

    @Override
    public void updateScreen() {
        mScheduleStatusUpdateHandler.sendEmptyMessage(0);
    }

    /**
     * Returns the hosting context.
     */
    @Override
    public Object getContainer() {
        return getContext();
    }

}
