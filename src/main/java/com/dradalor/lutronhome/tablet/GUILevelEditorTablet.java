/*
 * Runs the tablet level-editing screen, with an area list fragment beside the detail fragment in
 * the leveleditor container. Outside demo mode it listens for telnet disconnects and keeps a
 * reconnect helper that shows connection popups. It registers itself as the tweaking strategy's
 * delegate, and as a TweakingValueSaver it collects one TweakingValueHolder per integration id.
 * The back key, the warning dialog's cancel button and a completion that needs no resync all go
 * through leaveLevelEdit, which stops tweaking and then finishes the activity.
 */
package com.dradalor.lutronhome.tablet;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.dradalor.lutronhome.activity.DradalorLocalizedActivity;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.StrategyStore.DradalorStrategy;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.fragment.AreaListFragment;
import com.dradalor.lutronhome.tablet.fragment.LevelEditingDetailFragment;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhome.tablet.fragment.TweakingAreaListFragment;
import com.dradalor.lutronhome.tablet.tweaking.TweakingDetailCategory;
import com.dradalor.lutronhome.tablet.tweaking.TweakingValueHolder;
import com.dradalor.lutronhome.tablet.tweaking.TweakingValueSaver;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.List;

/*
 * The Level Editing screen for Tablet UI. Shows the user a list of areas and a detail page.
 */
public class GUILevelEditorTablet extends DradalorLocalizedActivity implements AreaListFragment.OnAreaSelectedListener, TelnetDisconnectReceiver,
		TweakingStrategy.LevelEditingCompleteListener, TweakingValueSaver {
	private TweakingAreaListFragment mAreaListFrag;
	/**
	 * Null in demo mode, because it is only created when not in demo mode.
	 */
	private TelnetReconnectHelper mTelnetHelper;
	/**
	 * Holds at most one holder per integration id, maintained by updateControlState;
	 * getControlValues returns this same list.
	 */
	private ArrayList<TweakingValueHolder> mControlValues = new ArrayList<TweakingValueHolder>();

	@Override
	protected void onCreateOverridden(Bundle savedInstanceState) {
		super.onCreateOverridden(savedInstanceState);
		setContentView(R.layout.layout_level_editor_tablet);

		// Demo mode has no telnet link, so neither the disconnect receiver nor the reconnect
		// helper is set up.
		if (!GUIManager.getInstance().isDemoMode()) {
			TelnetManager.getInstance().addTelnetDisconnectReceiver(this);

			// The handler reaches this activity through getTarget() when reconnection messages
			// arrive.
			mTelnetHelper = new TelnetReconnectHelper(this, new TelnetReconnectionHandler(this));
		}

		((TweakingStrategy) StrategyStore.getStrategy(DradalorStrategy.TWEAKING_CONTROL)).configureDelegate(this);

		// Runs after the delegate is configured, so the fragments find the strategy already set
		// up.
		createUI();
	}

	private void createUI() {
		int areaContainerID = R.id.arealist;
		int detailContainterID = R.id.leveleditor;

		// create and replace area list fragment
		mAreaListFrag = new TweakingAreaListFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Using replace clears any fragment already in the container, so the area list is not
		// stacked twice.
		ft.replace(areaContainerID, mAreaListFrag);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commit();

		// Set up the header in the fragment
		DradalorFragment detailFragment = (DradalorFragment) getFragmentManager().findFragmentById(detailContainterID);
		// The detail fragment may not be found by id, so its header is set up only when it exists.
		if (detailFragment != null) {
			detailFragment.setupHeader();
		}
	}

	@Override
	public void onResumeOverridden() {
		super.onResumeOverridden();
		if (!GUIManager.getInstance().isDemoMode() && mTelnetHelper != null) {
			mTelnetHelper.checkIfXmlIsOutOfDate(this);
		}

		List<ZonePresetAssignmentHolder> zonePresetAssignmentList = LevelEditingManager.getInstance().getDevicesControlledByButton(
				((TweakingStrategy) StrategyStore.getStrategy(DradalorStrategy.TWEAKING_CONTROL)).getButtonForTweaking());

		// When special programming prevents a build, a warning is shown. Cancel leaves level
		// editing, while OK only closes the dialog.
		if (LevelEditingManager.getInstance().cannotBuildDueToSpecialProgramming(zonePresetAssignmentList)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.shared_scene_usage_editing_warning);
			// Because the dialog cannot be cancelled, the user must pick one of the two buttons.
			builder.setCancelable(false);

			// Cancel button leaves level editing
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					leaveLevelEdit();
				}
			});

			// OK button (no real action except dismiss)
			builder.setPositiveButton(R.string.OKButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.create().show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key always goes through leaveLevelEdit so that tweaking is stopped and the
		// bottom transition is used. It returns true so the default back handling does not also
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leaveLevelEdit();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/*
	 * Implement a callback from the area list click events. Refresh the detail fragment to show level info for the current area.
	 */
	@Override
	public void onAreaSelected() {
		// The cast assumes the leveleditor container holds a LevelEditingDetailFragment; every
		// detail category is refreshed.
		LevelEditingDetailFragment detailFragment = (LevelEditingDetailFragment) getFragmentManager().findFragmentById(R.id.leveleditor);
		detailFragment.refreshUI(TweakingDetailCategory.ALL);
	}

	@Override
	public void onDestroy() {
		// Mirrors onCreateOverridden: the receiver and helper exist only outside demo mode.
		if (!GUIManager.getInstance().isDemoMode()) {
			TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);

			if (mTelnetHelper != null) {
				mTelnetHelper.dismissPopups();
				mTelnetHelper.stopMonitoringConnection();
				// The context is released last, after the popups and monitoring that use it have
				// stopped.
				mTelnetHelper.nullOutContext();
			}
		}
		super.onDestroy();
	}

	/**
	 * Function called when a telnet disconnect happens.
	 */
	@Override
	public void telnetDisconnected() {
		// The popup is posted to the UI thread because this callback may arrive on another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTelnetHelper.showNoTelnetConnectionPopup();
			}
		});
	}

	@Override
	public void onExecutionCompleted(boolean isInterimXMLDownloadReq) {
		// A pending interim XML download shows the resync dialog instead of leaving level editing.
		if (isInterimXMLDownloadReq) {

			TelnetReconnectHelper.showResyncDialog(GUILevelEditorTablet.this);
		} else {
			leaveLevelEdit();
		}
	}

	@Override
	public ArrayList<TweakingValueHolder> getControlValues() {
		return mControlValues;
	}

	@Override
	public void updateControlState(TweakingValueHolder valueHolder) {
		// An existing holder with the same integration id is updated in place, field by field, so
		// the list size stays the same. For example, a second value for id 5 overwrites id 5's
		// holder. Only an unseen id is appended.
		boolean isAlreadyContained = false;
		for (TweakingValueHolder holder : mControlValues) {
			if (holder.getIntegrationId() == valueHolder.getIntegrationId()) {
				isAlreadyContained = true;
				holder.setDelay(valueHolder.getDelay());
				holder.setFade(valueHolder.getFade());
				holder.setIntegrationID(valueHolder.getIntegrationId());
				holder.setLevelValue(valueHolder.getLevelValue());
				holder.setObjectType(valueHolder.getObjectType());
				holder.setSceneNumber(valueHolder.getSceneNumber());
				holder.setLiftValue(valueHolder.getLiftValue());
				holder.setTiltValue(valueHolder.getTiltValue());
				holder.setTypeOfLoad(valueHolder.getTypeOfLoad());
			}
		}
		if (!isAlreadyContained) {
			mControlValues.add(valueHolder);
		}
	}

	public void leaveLevelEdit() {
		((TweakingStrategy) StrategyStore.getStrategy(DradalorStrategy.TWEAKING_CONTROL)).stopTweaking();
		finish();
		// The transition is overridden right after finish so the exit uses the bottom animation.
		GUIActivityTransition.overridePendingTransitionBottom(GUILevelEditorTablet.this);
	}

	/**
	 * Being static, it holds no implicit reference to the activity and reaches it only through
	 * getTarget().
	 */
	private static class TelnetReconnectionHandler extends DradalorHandler<GUILevelEditorTablet> {
		public TelnetReconnectionHandler(GUILevelEditorTablet target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			// Does nothing while the activity is finishing. Otherwise it clears old popups and
			// shows the no-connection popup only if still disconnected.
			if (!getTarget().isFinishing()) {
				getTarget().mTelnetHelper.dismissPopups();
				if (!getTarget().mTelnetHelper.connected()) {
					getTarget().mTelnetHelper.showNoTelnetConnectionPopup();
				}
			}
		}
	}
}
