/*
 * Builds a phone editor for the levels in the scene of the button that the shared tweaking
 * strategy is tweaking. The editor sets up LevelEditingManager with that button and the root area,
 * then adds one row for each holder the manager returns. Save goes through the strategy's
 * executeChanges, and the outcome arrives back in onExecutionCompleted. Cancel, Back and a
 * completed save all leave through leaveLevelEdit, which stops tweaking before finishing. Zone
 * rows are kept so that onDestroy can remove them from TelnetManager's zone update receivers.
 */
package com.dradalor.lutronhome.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.TweakingZoneGridCell;
import com.dradalor.lutronhome.tablet.tweaking.TweakingDetailCategory;
import com.dradalor.lutronhome.widget.DeviceLevelEditingView;
import com.dradalor.lutronhome.widget.DimmableLevelEditingView;
import com.dradalor.lutronhome.widget.FanLevelEditingView;
import com.dradalor.lutronhome.widget.FanSwitchedLevelEditingView;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The level editor of a phone: one row for each zone and scene controller of the scene of the
 * button being tweaked, in the order lights, shades, scenes, fans. Save has the tweaking strategy
 * send the changes; Cancel and Back leave without them. Leaving stops tweaking.
 */
public class GUILevelEditor extends DradalorLocalizedActivity implements TweakingStrategy.LevelEditingCompleteListener {
	/**
	 * Holds the zone rows only, because createRow returns device rows without adding them here;
	 * onDestroy removes each of these rows from TelnetManager.
	 */
	private final List<ZoneUpdateReceiver> mRows = new ArrayList<ZoneUpdateReceiver>();

	@Override
	protected void onCreateOverridden(Bundle savedInstanceState) {
		super.onCreateOverridden(savedInstanceState);
		setContentView(R.layout.layout_level_editor);
		// Configures the strategy with this editor before any row is built. The strategy looked up
		// here is the one whose button, changes and stopTweaking the rest of the screen uses.
		getStrategy().configureDelegate(this);
		Button button = getStrategy().getButtonForTweaking();
		LevelEditingManager manager = LevelEditingManager.getInstance();
		// The areas come from the tweaked button, which may be null; a null button also leaves the
		// default title in place below.
		manager.setUpAreas(button);
		try {
			manager.setCurrentArea(Project.getInstance().getRootArea());
		} catch (SystemNotLoadedException e) {
			// Without a loaded project the method stops here, so no rows are added and Save and
			// Cancel get no listeners; Back still leaves through leaveLevelEdit.
			return;
		}
		if (button != null) {
			setTitle(button.getName());
		}
		LinearLayout list = (LinearLayout) findViewById(R.id.devices_list);
		// ALL asks for every category at once, so the list holds lights, shades, scenes and fans
		// in the manager's order.
		List<ZonePresetAssignmentHolder> holders = manager.getRequiredTypes(TweakingDetailCategory.ALL);
		for (int i = 0; i < holders.size(); i++) {
			// The position i is passed so that a TweakingZoneGridCell knows its index among the
			// holders.
			list.addView(createRow(holders.get(i), i));
		}
		findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getStrategy().executeChanges(GUILevelEditor.this);
			}
		});
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveLevelEdit();
			}
		});
		// The warning is checked after the rows are built, so OK leaves a working editor behind
		// the dialog.
		if (manager.cannotBuildDueToSpecialProgramming(manager.getDevicesControlledByButton(button))) {
			// OK stays on the screen; Cancel leaves level editing.
			GUIHelper.makeGenericOkCancelDialogWindow(this, getString(R.string.shared_scene_usage_editing_warning), null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							leaveLevelEdit();
						}
					});
		}
	}

	/**
	 * The widget view of the holder's kind; zones without one get the tablet's tweaking cell.
	 */
	private View createRow(ZonePresetAssignmentHolder holder, int index) {
		// Devices such as scene controllers get the device view, which is set up from the device
		// family. They are not added to mRows.
		if (holder.getDradalorDO() instanceof Device) {
			DeviceLevelEditingView view = new DeviceLevelEditingView(this);
			view.setValueOnView(holder, ((Device) holder.getDradalorDO()).getDeviceFamily());
			return view;
		}
		View row;
		// Every holder that is not a Device is cast to Zone, so a holder of any other type would
		// throw ClassCastException here.
		switch (((Zone) holder.getDradalorDO()).getUIType()) {
			case DIMMED:
				row = new DimmableLevelEditingView(this, holder, null);
				break;
			case FAN:
				row = new FanLevelEditingView(this, holder, null);
				break;
			case SWITCHED_FAN:
				row = new FanSwitchedLevelEditingView(this, holder, null);
				break;
			default:
				// Zone UI types without a dedicated widget fall back to the tablet cell, which is
				// given the holder's index.
				row = new TweakingZoneGridCell(this, index, holder);
				break;
		}
		// The cast requires all four row classes to implement ZoneUpdateReceiver.
		mRows.add((ZoneUpdateReceiver) row);
		return row;
	}

	@Override
	public void onBackPressed() {
		// Back takes the same path as Cancel, so tweaking is stopped and no changes are sent.
		leaveLevelEdit();
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, including one caused by rotation, so rows never stay registered
		// with TelnetManager after their activity is gone.
		for (ZoneUpdateReceiver row : mRows) {
			TelnetManager.getInstance().removeZoneUpdateReceiver(row);
		}
		super.onDestroy();
	}

	/**
	 * After Save: the resync dialog when the processor's programming changed meanwhile, otherwise
	 * the editor closes.
	 */
	@Override
	public void onExecutionCompleted(boolean isInterimXMLDownloadReq) {
		if (isInterimXMLDownloadReq) {
			// The editor stays open and tweaking is not stopped on this path; the resync dialog
			// takes over.
			TelnetReconnectHelper.showResyncDialog(this);
		} else {
			leaveLevelEdit();
		}
	}

	private void leaveLevelEdit() {
		// Stops tweaking before finishing, so the strategy is no longer tweaking once this screen
		// is gone.
		getStrategy().stopTweaking();
		finish();
		// Called after finish so that Android applies the bottom transition to this closing
		// activity.
		GUIActivityTransition.overridePendingTransitionBottom(this);
	}

	private static TweakingStrategy getStrategy() {
		// Looked up again on each call; the cast requires the TWEAKING_CONTROL entry to be a
		// TweakingStrategy.
		return (TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
	}
}
