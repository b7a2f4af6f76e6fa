/*
 * Signs in to the remote access account and syncs the account's systems into the saved systems. A
 * click starts a SignInTask with the trimmed e-mail and the password as typed. The task reads the
 * added system's guid from the intent when it is created, then signs in, adds and links that
 * system if there is one, and syncs, all in the background. The task's result is null on success
 * or the text to show. The progress dialog sits in an activity field so that onPostExecute can
 * dismiss it.
 */
package com.dradalor.lutronhome.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.communication.remoteaccess.messages.DradalorSystemItem;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhomeplus.R;

/**
 * Signs in to the remote access account with its e-mail and password, then syncs the account's
 * systems into the saved systems. A system being added is first added to the account, made the
 * default and connected to; otherwise the systems list opens. A refused sign-in shows the server's
 * refusal.
 */
public class GuiRemoteAccessLogin extends MenuActivity {

    /**
     * The name is used only for the text at the top of the screen.
     */
    public static final String NEW_REMOTE_SYSTEM_NAME = "com.dradalor.lutronhome.new_remote_system_name";
    /**
     * The presence of this extra decides whether the task adds RemoteAccessManager's system being
     * added.
     */
    public static final String NEW_REMOTE_SYSTEM_GUID = "com.dradalor.lutronhome.new_remote_system_guid";
    public static final String SHOW_CREATE_BUTTON = "com.dradalor.lutronhome.show_create_button";

    private EditText mEmail;
    private EditText mPassword;
    private ProgressDialog mDialog;

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_remote_access);
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.remote_access_login);
        }
        showUpNav();

        // Without a name the generic account text is shown.
        String name = getIntent().getStringExtra(NEW_REMOTE_SYSTEM_NAME);
        ((TextView) findViewById(R.id.remote_access_login_topblurb)).setText(name != null
                ? getString(R.string.login_to_account_for, name) : getString(R.string.remote_access_account_login));
        mEmail = (EditText) findViewById(R.id.remote_access_username_box);
        // The e-mail field starts from the saved account e-mail, or empty if none is saved.
        mEmail.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(RemoteAccessManager.PREF_ACCOUNT_EMAIL, ""));
        mPassword = (EditText) findViewById(R.id.remote_access_password_box);
        findViewById(R.id.remote_access_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new task, which reads the intent and the system being added
                // at that moment.
                new SignInTask().execute(mEmail.getText().toString().trim(), mPassword.getText().toString());
            }
        });
    }

    /**
     * The saved copy that the add screen made of the system becomes the account's, so the sync
     * updates it rather than adding it twice.
     */
    private static void linkToAccount(DradalorSystemItem item) {
        // Every saved system whose guid matches, ignoring case, is updated; systems that already
        // belong to remote access are left as they are.
        for (ProcessorSystem sys : SystemManager.getInstance().getSystems()) {
            if (item.Guid.equalsIgnoreCase(sys.getGuid()) && !sys.isRemoteAccessSystem()) {
                sys.setCloudCustomerId(item.CustomerId);
                sys.setCloudDeviceId(item.DeviceId);
                SystemManager.getInstance().updateSystem(sys);
            }
        }
    }

    /**
     * Signs in, adds the system being added and syncs; the result is null or the text to show.
     */
    private class SignInTask extends AsyncTask<String, Void, String> {

        /**
         * Initialized when the task is constructed, which happens on the main thread during the
         * click.
         */
        private final String mGuid = getIntent().getStringExtra(NEW_REMOTE_SYSTEM_GUID);
        /**
         * Without the guid extra nothing is added, even if RemoteAccessManager holds a system
         * being added.
         */
        private final ProcessorDiscoveryData mSystem = mGuid != null ? RemoteAccessManager.getInstance().getSystemBeingAdded() : null;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and cannot be cancelled; its text depends on whether a
            // system is being added.
            mDialog = ProgressDialog.show(GuiRemoteAccessLogin.this, "", getString(mSystem != null
                    ? R.string.remote_access_adding_system_progress : R.string.remote_access_account_info), true, false);
        }

        @Override
        protected String doInBackground(String... login) {
            RemoteAccessManager manager = RemoteAccessManager.getInstance();
            try {
                // Sign-in must succeed before addSystem and getDradalorInfo are called; if it
                // throws, neither runs.
                manager.signIn(login[0], login[1]);
                if (mSystem != null) {
                    linkToAccount(manager.addSystem(mSystem));
                }
                // The sync runs after the add and link, so the linked copy is updated by the sync
                // rather than added again.
                SystemManager.getInstance().syncWithCloud(manager.getDradalorInfo());
                return null;
            } catch (RemoteAccessManager.RefusedException e) {
                return e.getMessage();
            } catch (Exception e) {
                DebugLog.getInstance().logException(e);
                return getString(R.string.login_failed);
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // The dialog is dismissed before the finishing check, so it is closed even when the
            // screen has already gone away.
            GUIHelper.safelyDismissDialog(mDialog);
            if (isFinishing()) {
                return;
            }
            if (error != null) {
                GUIHelper.makeGenericDialogWindow(GuiRemoteAccessLogin.this, error);
            } else if (mSystem != null) {
                // The account's copy is made the default by its guid before the pending system is
                // cleared, then the new default is connected.
                SystemManager.getInstance().setDefaultSystemByGuid(mGuid);
                RemoteAccessManager.getInstance().resetSystemBeingAdded();
                GUIEditSystems.connectToDefaultSystem(GuiRemoteAccessLogin.this);
            } else {
                // After a plain sign-in this screen is replaced by the systems list.
                startActivity(new Intent(GuiRemoteAccessLogin.this, GUIEditSystems.class));
                finish();
            }
        }
    }
}
