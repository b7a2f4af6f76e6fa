package com.dradalor.lutronhome.builder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.XMLManager;
import com.dradalor.lutronhome.model.TimeClockEvent;
import com.dradalor.lutronhomeplus.R;

/**
 * Saves the builder session in the background under a progress dialog, then calls onSuccess or
 * onFailure on the UI thread. Subclasses override the hooks they need.
 */
public class BuilderTask extends AsyncTask<Void, Void, Integer> {

    private final Activity mActivity;
    private ProgressDialog mDialog;
    private boolean mInterimXmlUpdateRequired;

    public BuilderTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        Object obj = BuilderManager.getInstance().getCurrentProgrammableObject();
        int message = R.string.building_adjusting;
        if (obj instanceof TimeClockEvent) {
            message = ((TimeClockEvent) obj).isNewEvent() ? R.string.building_event_creating : R.string.building_event_modifying;
        }
        mDialog = ProgressDialog.show(mActivity, "", mActivity.getString(message), true, false);
    }

    /**
     * As for schedule edits, the XML timestamp is refreshed after a save, so that the model, which
     * the save has already updated, is not replaced by a download; unless an update was already due.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        boolean demo = GUIManager.getInstance().isDemoMode();
        if (!demo) {
            mInterimXmlUpdateRequired = XMLManager.isInterimXMLUpdateRequired();
        }
        int result = BuilderManager.getInstance().commitSession();
        if (result == 0 && !demo && !mInterimXmlUpdateRequired) {
            TelnetManager.getInstance().updateXMLTimeStamp();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        GUIHelper.safelyDismissDialog(mDialog);
        if (mInterimXmlUpdateRequired) {
            TelnetReconnectHelper.showResyncDialog(mActivity);
        }
        if (result == 0) {
            onSuccess();
        } else {
            onFailure();
        }
    }

    /**
     * Ends the session and leaves the builder.
     */
    public void onSuccess() {
        BuilderManager.getInstance().cancelSession();
        exitBuilder();
    }

    /**
     * Tells the user; the session stays open, so the save can be tried again or cancelled.
     */
    public void onFailure() {
        GUIHelper.makeGenericDialogWindow(mActivity, mActivity.getString(R.string.could_not_save_builder_changes));
    }

    /**
     * Leaves the builder screen; by default it finishes the activity.
     */
    public void exitBuilder() {
        mActivity.finish();
    }
}
