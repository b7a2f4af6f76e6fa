package com.dradalor.lutronhome.common.zonehelper.tweaking;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.XMLManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.tablet.tweaking.TweakingValueHolder;
import com.dradalor.lutronhome.tablet.tweaking.TweakingValueSaver;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Level editing (tweaking) of a keypad button's scene. Changed assignments are collected while the
 * user edits, then sent as tweak commands by executeChanges; each one accepted by the processor is
 * applied to the model through LevelEditingManager.updatePAs. The subclasses give the command for
 * their system type.
 *
 * The state is static, so that stopping through any system type's instance clears it.
 */
public abstract class TweakingStrategy {

	/**
	 * Told once the tweak commands have been sent.
	 */
	public interface LevelEditingCompleteListener {
		void onExecutionCompleted(boolean isInterimXMLDownloadReq);
	}

	private static Button mButton;
	private static LevelEditingCompleteListener mDelegate;
	/**
	 * The latest changed assignment per target id, in the order first changed.
	 */
	private static final Map<Integer, PresetAssignment> mPendingChanges = new LinkedHashMap<Integer, PresetAssignment>();

	/**
	 * The tweak command that stores this assignment's values on the processor.
	 */
	protected abstract String getTweakCommand(PresetAssignment presetAssignment);

	/**
	 * Fade and delay are times such as "00:00:02.00"; one never read from the XML is sent empty.
	 */
	protected static String text(String time) {
		return time == null ? "" : time;
	}

	public void configureDelegate(LevelEditingCompleteListener listener) {
		mDelegate = listener;
	}

	/**
	 * Starts editing the scene of this button; changes from an earlier button are dropped. Live
	 * editing goes on, so that each change moves the loads.
	 */
	public void startTweaking(Button button) {
		mButton = button;
		mPendingChanges.clear();
		BuilderManager.getInstance().setLiveEditingEnabled(true);
	}

	/**
	 * The button being edited, or null when no level editing is under way.
	 */
	public Button getButtonForTweaking() {
		return mButton;
	}

	/**
	 * Ends level editing without sending anything; unsent changes are dropped.
	 */
	public void stopTweaking() {
		mButton = null;
		mDelegate = null;
		mPendingChanges.clear();
		BuilderManager.getInstance().setLiveEditingEnabled(false);
	}

	/**
	 * Records a changed copy of an assignment; only its values are used, when it is sent. A
	 * delegate that keeps the changed values is given them.
	 */
	public void zoneChanged(PresetAssignment newPresetAssignment) {
		mPendingChanges.put(newPresetAssignment.getTargetIntegrationId(), newPresetAssignment);
		if (mDelegate instanceof TweakingValueSaver) {
			((TweakingValueSaver) mDelegate).updateControlState(new TweakingValueHolder(newPresetAssignment));
		}
	}

	/**
	 * Sends the recorded changes in the background, under a progress dialog shown in the given
	 * context, then tells the delegate. Sending stops at the first change the processor refuses;
	 * that one and the rest stay recorded and an error is shown instead.
	 */
	public void executeChanges(Context context) {
		new TweakTask(context, new ArrayList<PresetAssignment>(mPendingChanges.values())).execute();
	}

	private class TweakTask extends AsyncTask<Void, Void, Void> {

		private final Context mContext;
		private final List<PresetAssignment> mChanges;
		private final List<PresetAssignment> mApplied = new ArrayList<PresetAssignment>();
		private ProgressDialog mDialog;
		private int mResponse = 0;
		private boolean mInterimXmlDownloadReq = false;

		TweakTask(Context context, List<PresetAssignment> changes) {
			mContext = context;
			mChanges = changes;
		}

		@Override
		protected void onPreExecute() {
			mDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.sending_level_editing_commands), true, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean demo = GUIManager.getInstance().isDemoMode();
			if (!demo) {
				// Asked before anything is sent: either the timestamp is refreshed below or a resync
				// is offered afterwards.
				mInterimXmlDownloadReq = XMLManager.isInterimXMLUpdateRequired();
			}
			for (PresetAssignment pa : mChanges) {
				if (!demo) {
					mResponse = TelnetManager.getInstance().sendTweakCommandWithSafeCheck(getTweakCommand(pa), EditObjectType.Keypad);
					if (mResponse != 0) {
						break;
					}
				}
				mApplied.add(pa);
			}
			if (!demo && !mInterimXmlDownloadReq && !mApplied.isEmpty()) {
				// The model already holds the applied changes, so a later XML check must not
				// replace them.
				TelnetManager.getInstance().updateXMLTimeStamp();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			GUIHelper.safelyDismissDialog(mDialog);
			// updatePAs edits the shared model, so it runs here on the UI thread.
			for (PresetAssignment pa : mApplied) {
				LevelEditingManager.getInstance().updatePAs(pa);
				if (mPendingChanges.get(pa.getTargetIntegrationId()) == pa) {
					mPendingChanges.remove(pa.getTargetIntegrationId());
				}
			}
			if (mResponse != 0) {
				GUIHelper.makeGenericDialogWindow(mContext, mContext.getString(R.string.generic_error));
			} else if (mDelegate != null) {
				mDelegate.onExecutionCompleted(mInterimXmlDownloadReq);
			}
		}
	}
}
