/*
 * Hosts the schedule list and the editor frame beside it, and picks the editor for each selected
 * schedule: TimeclockEventsListFragment for time clocks and SchedulesFragment for anything else.
 * The list fragment reaches this tab through its target fragment and calls onScheduleSelected.
 * That method updates the GUIManager selection, reloads or replaces the editor, and cancels the
 * BuilderManager session whenever it puts in a new editor. While a time clock event is open in the
 * builder, this tab is the builder's UI host: it drives the header's save and cancel buttons and
 * covers the list pane. Cancelling, or leaving the tab, ends the builder session and pops the
 * "editor fragment" back stack entry.
 */
package com.dradalor.lutronhome.tablet.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.builder.BuilderTask;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.fragments.timeclock.TimeclockEventsListFragment;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

/**
 * Tab that hosts the schedule list and the editor pane of the selected schedule.
 * <p/>
 * Wraps ScheduleListFragment and shows TimeclockEventsListFragment or SchedulesFragment for the selected schedule.
 */
public class SchedulesTab extends DradalorFragment implements
        ScheduleListFragment.OnScheduleSelectedListener,
        BuilderConstant.BuilderUiHost,
        TimeclockEventsListFragment.TimeclockEventEditorListener,
        GUITablet.TabFragment {


    /**
     * Content fragment of schedule list fragment.
     */
    private ScheduleListFragment mSchedulesListFrag;
    /**
     * Root view of the fragment.
     */
    private View mContentView;
    // Whether the tab has not been selected yet.
    private boolean firstSelect = true;

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        // The list fragment's header lives in this tab's layout, so it is set up once the activity
        // exists.
        if (mSchedulesListFrag != null) {
            mSchedulesListFrag.setupHeader();
        }

        ((GUITablet) getActivity()).registerTabFragment(this, GUITablet.TabTypes.SCHEDULE_TAB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // The view is inflated only once and reused, so a later onCreateView returns the same view
        // and keeps the same list fragment reference.
        if (mContentView == null) {
            mContentView = getActivity().getLayoutInflater().inflate(R.layout.layout_schedules_tab, container, false);

            // Get a reference to the list fragment now that Android has initialized it.
            mSchedulesListFrag = (ScheduleListFragment) getFragmentManager().findFragmentById(R.id.scheduleslist);

            if (mSchedulesListFrag != null) {
                // Lets ScheduleListFragment.setListener find this tab when the activity is not its
                // listener.
                mSchedulesListFrag.setTargetFragment(this, 1);
            }
        }
        return mContentView;
    }

    @Override
    public void setupHeader() {
    }


    @Override
    public void onScheduleSelected(DradalorDomainObject schedule) {
        // While a time clock event is being edited, a tap on the list does not switch editors; the
        // current editor is kept and the list stays covered.
        if (BuilderManager.getInstance().getCurrentProgrammableObject() != null && BuilderManager.getInstance().getCurrentProgrammableObject() instanceof TimeClockEvent) {
            // Keep the current editor if an event is being edited.
            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.editor_frame_schedules);
            BuilderManager.getInstance().setCurrentUIHost(this);
            disableScheduleListPane(true);

            if (currentFragment != null) {
                // Points the editor back at this tab and reruns its header setup, which expects
                // the fragment in the editor frame to be a DradalorFragment.
                currentFragment.setTargetFragment(this, 3);

                ((DradalorFragment) currentFragment).setupHeader();
            }
        } else {
            if (schedule != null) {

                // Read before it is overwritten, to tell whether the same time clock is being
                // selected again.
                DradalorDomainObject oldSchedule = GUIManager.getInstance().getSelectedSchedule();

                GUIManager.getInstance().setSelectedSchedule(schedule);
                Fragment fragment = null;
                Fragment currentFragment = getFragmentManager().findFragmentById(R.id.editor_frame_schedules);
                if (schedule instanceof TimeClock) {
                    BuilderManager.getInstance().setCurrentObject(schedule);
                    // A reload needs the same time clock and an events list already in the frame.
                    // Example: onSelected passes the GUIManager selection, which the list fragment
                    // stored on its first load, so old and new match and the existing events list
                    // is reloaded.
                    if (currentFragment != null && currentFragment instanceof TimeclockEventsListFragment && schedule == oldSchedule) {
                        // The same schedule is selected again
                        // Reload the content.
                        if (firstSelect) {
                            // For first reload,
                            // we detach and attach the current fragment.
                            getFragmentManager().beginTransaction().detach(currentFragment).attach(currentFragment).commitAllowingStateLoss();
                        }
                        ((TimeclockEventsListFragment) currentFragment).loadTimeclockEvents();
                        // Reset because a reused editor may have been given a different target
                        // while an event was being edited.
                        currentFragment.setTargetFragment(this, 2);
                    } else {
                        fragment = new TimeclockEventsListFragment();
                    }
                } else {
                    // Unlike the time clock case, any existing SchedulesFragment is reloaded, even
                    // for a different HVAC, because it reads the new selection from GUIManager.
                    if (currentFragment != null && currentFragment instanceof SchedulesFragment) {
                        // Reload the content.
                        if (firstSelect) {
                            // For first reload,
                            // we detach and attach the current fragment.
                            getFragmentManager().beginTransaction().detach(currentFragment).attach(currentFragment).commitAllowingStateLoss();
                        }
                        ((SchedulesFragment) currentFragment).loadHvacSchedule();
                        currentFragment.setTargetFragment(this, 2);
                    } else {
                        fragment = new SchedulesFragment();
                    }
                }

                // A new editor is only set when reuse was not possible; it replaces the frame's
                // fragment with a fade, and any builder session from the old editor is cancelled.
                if (fragment != null) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    fragment.setTargetFragment(this, 2);
                    ft.replace(R.id.editor_frame_schedules, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                    BuilderManager.getInstance().cancelSession();
                }
            }
        }

    }

    // //////////////Timeclock Editor Listeners/////////////////////////////////////////////////
    @Override
    public void setHeaderText(String text) {
        // Looks in this tab's own view, so it does nothing if the layout has no schedules_text
        // view.
        TextView header = (TextView) mContentView.findViewById(R.id.schedules_text);
        if (header != null) {
            header.setText(text);
            header.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setupHeaderForMode(BuilderConstant.BuilderUiMode mode, final BuilderConstant.BuilderClickListener clickListener) {
        // BuilderConstant.BuilderUiHost callback: the editor supplies the mode and the action for
        // the header's right-hand button.
        Button headerRightButton = (Button) mContentView.findViewById(R.id.timeclock_save_button);
        if (headerRightButton != null) {
            // The right-hand button runs whatever action the current editor supplied, either
            // creating or saving depending on the mode.
            headerRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.doOnClick();
                }
            });

            // The mode switch is nested here, so without a cancel button the visibility of both
            // buttons stays unchanged.
            Button headerCancelButton = (Button) mContentView.findViewById(R.id.timeclock_cancel_button);
            if (headerCancelButton != null) {
                headerCancelButton.setBackgroundResource(R.drawable.ic_action_remove_holo_dark);
                headerCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancelPressed();
                    }
                });

                switch (mode) {
                    case EventList:
                        // In the event list the right-hand button adds an event, and is only shown
                        // when building this time clock is allowed; there is nothing to cancel.
                        if (TimeclockHelper.isCurrentTimeclockBuildingAllowed()) {
                            headerRightButton.setVisibility(View.VISIBLE);
                            headerRightButton.setBackgroundResource(R.drawable.ic_action_new_holo_dark);
                        } else {
                            headerRightButton.setVisibility(View.GONE);
                        }
                        headerCancelButton.setVisibility(View.GONE);
                        break;
                    // No header actions are offered while dates are being added or removed.
                    case AddRemoveDates:
                        headerRightButton.setVisibility(View.GONE);
                        headerCancelButton.setVisibility(View.GONE);
                        break;
                    // When editing an event, the right-hand button saves and is visible only if
                    // tweaking this time clock is allowed; cancel is always offered.
                    case EditEvent:
                        headerRightButton.setBackgroundResource(R.drawable.ic_action_save_holo_dark);
                        GUIHelper.setVisibilty(headerRightButton, TimeclockHelper.isCurrentTimeclockTweakingAllowed());
                        headerCancelButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

        }
    }


    private void onCancelPressed() {
        // Pending changes need confirmation; confirming, or having no changes, cancels the session
        // and pops the editor back stack entry and everything above it. Declining does nothing.
        if (BuilderManager.getInstance().areTherePendingChanges()) {
            GUIHelper.makeGenericOkCancelDialogWindow(getActivity(), getString(R.string.timeclock_event_editor_cancel_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int btnID) {
                    BuilderManager.getInstance().cancelSession();
                    getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int btn) {
                }
            });
        } else {
            BuilderManager.getInstance().cancelSession();
            getFragmentManager().popBackStack("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    @Override
    public void onOpenTimeclockEventEditor(boolean open) {
        // Becomes the builder's UI host only on opening; closing just removes the list cover.
        if (open) {
            BuilderManager.getInstance().setCurrentUIHost(this);
        }
        disableScheduleListPane(open);
    }

    /**
     * Show or hide the cover that disables the schedule list pane.
     *
     * @param disable true to disable the schedule list pane, false to enable it
     */
    public void disableScheduleListPane(boolean disable) {
        // The cover is a view in this tab's layout that lies over the list pane; if the layout has
        // none, this call does nothing.
        View viewScheduleListDisableCover = mContentView.findViewById(R.id.view_disable_cover);
        if (viewScheduleListDisableCover != null) {
            if (disable) {
                mContentView.findViewById(R.id.view_disable_cover).setVisibility(View.VISIBLE);
            } else {
                mContentView.findViewById(R.id.view_disable_cover).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getFragmentContainerID() {
        // GUITablet.TabFragment callback: editor fragments go into the editor frame.
        return R.id.editor_frame_schedules;
    }

    @Override
    public void onSelected() {
        // The schedules tab has no up navigation, so the action bar home button is turned off each
        // time it is selected.
        ActionBar bar = getActivity().getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setHomeButtonEnabled(false);
        }
        // The first selection loads the editor for whatever GUIManager holds; later selections
        // keep the editor as it was left.
        if (firstSelect) {
            onScheduleSelected(GUIManager.getInstance().getSelectedSchedule());
            firstSelect = false;
        }
    }

    @Override
    public void onDeselected() {
        // Leaving the tab while the builder has an object ends the session and pops the editor
        // stack.
        if (BuilderManager.getInstance().getCurrentProgrammableObject() != null) {
            handleBuilderExit();
            // Popped at once, while the exit dialog in handleBuilderExit may still be open; each
            // choice in that dialog only cancels or saves the session.
            getFragmentManager().popBackStackImmediate("editor fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    @Override
    public boolean handleBack() {
        // Back handling is left to the fragment in the editor frame, when one is there.
        DradalorFragment frag = (DradalorFragment) getFragmentManager().findFragmentById(R.id.editor_frame_schedules);
        // Returns false when the editor frame is empty, leaving back handling to the caller.
        return frag != null && frag.handleBack();
    }

    private void handleBuilderExit() {
        // Without pending changes the session is cancelled without asking.
        if (BuilderManager.getInstance().areTherePendingChanges() == false) {
            BuilderManager.getInstance().cancelSession();
        } else {
            // Every outcome ends the session: yes after the BuilderTask finishes, whether it
            // succeeds or fails; no or dismissing the dialog right away.
            GUIHelper.makeGenericYesNoDialogWindow(getActivity(), getString(R.string.editor_exit_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int btnID) {
                            // User pressed yes - save changes
                            BuilderTask task = new BuilderTask(getActivity()) {
                                @Override
                                public void onSuccess() {
                                    BuilderManager.getInstance().cancelSession();
                                }

                                @Override
                                public void onFailure() {
                                    BuilderManager.getInstance().cancelSession();
                                }
                            };

                            // Runs with the activity passed to BuilderTask's constructor; the
                            // session is only cancelled in its onSuccess or onFailure callback.
                            task.execute();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int btnID) {
                            BuilderManager.getInstance().cancelSession();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            BuilderManager.getInstance().cancelSession();
                        }
                    }
            );
        }
    }
}
