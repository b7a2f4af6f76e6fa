/*
 * Splash activity that resets shared app state on each creation and asks the user to accept the
 * EULA, disclaimer and privacy policy before going further. It then runs a background task that
 * connects to the default saved system over telnet, downloads the system's XML when needed, parses
 * it, and picks the next screen. onResumeOverridden decides what happens next. A screen that is
 * already chosen is launched. If no connection is in progress and the terms are accepted, a new
 * task is started. The task's result goes into mScreenToLoad, so a result that arrives while the
 * activity is in the background waits for the next resume. The flags isConnecting and
 * isInBackground, shared between the activity and the task, keep two attempts from overlapping.
 */
package com.dradalor.lutronhome.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.EnableWifiTask;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.TimeclockHelper;
import com.dradalor.lutronhome.common.WholeHomeHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.SystemVerificationManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.XMLManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TabletDetailCategory;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Registered as a telnet disconnect receiver only outside demo mode. A disconnect is only logged
 * here and starts no reconnection.
 */
public class GUISplashScreen extends GUIHandsetActivity implements TelnetDisconnectReceiver {

    /**
     * Kept so that onDestroy can cancel the most recent attempt if it has not finished. Each retry
     * replaces it.
     */
    private XMLDownloadAndParseTask mXMLDLAndParser;
    /**
     * Created in the task's onPreExecute, updated from onProgressUpdate, and dismissed in
     * onPostExecute or onDestroy.
     */
    private ProgressDialog mDialog;
    /**
     * Holds the connection-error dialog so that onResume and onDestroy can dismiss it. A new one
     * is built for each failed attempt.
     */
    private AlertDialog mSplashScreenAlert;
    private AlertDialog mEULAAlert;
    /**
     * Destination chosen by a successful task. If it is non-null at resume time, the result
     * arrived while the activity was in the background, so onResume launches it instead of
     * reconnecting. onPreExecute sets it back to null.
     */
    private Intent mScreenToLoad;
    /**
     * Set in onPause and cleared in onResume. onPostExecute launches the chosen screen at once
     * only while this is false.
     */
    private boolean isInBackground;
    /**
     * True from the task's onPreExecute until the end of onPostExecute. It stops onResume from
     * starting a second task while one is running.
     */
    private boolean isConnecting = false;
    /**
     * The button and the three checkboxes below are looked up only after the EULA dialog is shown.
     * They stay null if the terms were already accepted.
     */
    private Button mAcceptAllButton = null;
    private CheckBox mEulaCheckBox;
    private CheckBox mDisclaimerCheckBox;
    private CheckBox mPrivacyPolicyCheckBox;

    /**
     * Outcome of one connect-and-load attempt. onPostExecute maps each value to a screen or an
     * error dialog.
     */
    private enum XMLDownloadAndParseTaskStatus {
        NoSystemSaved, NoTelnetConnection, NoXML, Good
    }

    private final static String TAG = "GUISplashScreen";
    /**
     * Boolean preference that defaults to false, so the acceptance dialog appears until the user
     * accepts once.
     */
    private static final String PREFERENCE_EULA_ACCEPTED = "eula_privacy_policy_accepted";
    /**
     * Asset file names read by readAsset. Only one of the two disclaimers is shown, depending on
     * isDomesticVersion.
     */
    private static final String ASSET_EULA = "EULA";
    private static final String ASSET_DISCLAIMER_US = "Disclaimer-US";
    private static final String ASSET_DISCLAIMER_INTL = "Disclaimer-Intl";
    private static final String ASSET_PRIVACYPOLICY = "PrivacyPolicy";

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        // get correct default views
        DebugLog.getInstance().debugLog(TAG + " onCreate");
        this.setContentView(R.layout.layout_splash_screen);

        // Load default values for any preferences that haven't yet been set
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        // With readAgain false, each defaults file is applied only once, so values the user
        // changed are not overwritten on later launches.
        PreferenceManager.setDefaultValues(this, R.xml.integration_settings, false);

        // clean up system variables
        systemTearDown();
        // Teardown runs on every creation, so state left by an earlier session is cleared before a
        // new connection is made. It also runs before the disconnect receiver is registered below.
        if (GUIGlobalSettings.isTablet()) {
            tabletSystemTearDown();
        }

        // The only call in this activity that passes a context to getInstance. Later calls use the
        // no-argument form.
        RemoteAccessManager.getInstance(this);

        // set system language on app launch
        GUIManager.getInstance().setLocale(getResources().getConfiguration().locale);

        // onDestroy checks the same demo-mode condition before unregistering.
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        }

        // Keep screen on every time this activity is created
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    /**
     * Static and touches only singletons. It stops zone tweaking, leaves level editing, clears
     * telnet listeners, and resets the remote-access bridge and system-being-added state, the
     * builder session and the timeclock helper.
     */
    private static void systemTearDown() {
        ((TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL)).stopTweaking();
        GUIManager.getInstance().setLevelEditingState(false);

        LevelEditingManager.getInstance().clearLevelEditingMap();

        TelnetManager.getInstance().clearAllListeners();
        RemoteAccessManager.getInstance().resetBridgeInfo();
        RemoteAccessManager.getInstance().resetSystemBeingAdded();
        BuilderManager.getInstance().reset();
        TimeclockHelper.reset();
    }

    /**
     * Tablet-only reset: the detail pane goes back to lights, the whole-home area is reset, and no
     * schedule is selected.
     */
    private static void tabletSystemTearDown() {

        GUIManager.getInstance().setTabletDetailState(TabletDetailCategory.lights);
        WholeHomeHelper.getInstance().resetWholeHomeArea();
        GUIManager.getInstance().setSelectedSchedule(null);
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        isInBackground = false;
        DebugLog.getInstance().debugLog(TAG + " onResume");

        // Old dialogs are dismissed before the decision below. The EULA dialog is built again if
        // the terms are still not accepted, and an error dialog is rebuilt only when a new attempt
        // fails.
        GUIHelper.safelyDismissDialog(mSplashScreenAlert);
        GUIHelper.safelyDismissDialog(mEULAAlert);
        // Track event for app load
        GUIHelper.logFlurryEvent("navigation.guisplashscreen.loaded");

        // A pending screen clears the connecting flag and is launched. Otherwise
        // checkIfUserAcceptedEULA must return true, since when it returns false it has just shown
        // the acceptance dialog.
        if (mScreenToLoad != null) {
            isConnecting = false;
            loadIntent();
        } else if (!isConnecting && checkIfUserAcceptedEULA()) {
            // don't reconnect if a connection is already in progress
            loadFirstScreen();
        }
    }

    /**
     * Finishing right after starting the next activity removes the splash from the back stack.
     */
    private void loadIntent() {
        startActivity(mScreenToLoad);
        finish();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        isInBackground = true;
    }

    /**
     * Returns true when the preference says the terms were accepted. Otherwise it shows the
     * acceptance dialog and returns false; the first screen is then loaded from the dialog's
     * accept button instead of from onResume.
     */
    private boolean checkIfUserAcceptedEULA () {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean eulaAccepted = prefs.getBoolean(PREFERENCE_EULA_ACCEPTED, false);
        if (!eulaAccepted) {
            // show alert dialog for EULA, Disclaimer and Privacy Policy
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.eula_title);
            // Cancelling the dialog, for example with the back button, finishes the activity
            // through the cancel listener below.
            builder.setCancelable(true);
            // Accepting saves the preference before starting the first load, so later launches
            // skip the dialog.
            builder.setPositiveButton(R.string.accept_all_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // save accepted state to prefs and load the first screen
                    prefs.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).apply();
                    loadFirstScreen();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    GUISplashScreen.this.finish();
                }
            });
            builder.setView(getLayoutInflater().inflate(R.layout.layout_eula_privacy_policy, null));
            mEULAAlert = builder.create();
            mEULAAlert.show();
            // getButton and findViewById are called after show() because the dialog's views exist
            // only once it is shown. The accept button starts disabled.
            mAcceptAllButton = mEULAAlert.getButton(AlertDialog.BUTTON_POSITIVE);
            mAcceptAllButton.setEnabled(false);
            mEulaCheckBox = (CheckBox) mEULAAlert.findViewById(R.id.eula_checkbox);
            mDisclaimerCheckBox = (CheckBox) mEULAAlert.findViewById(R.id.disclaimer_checkbox);
            mPrivacyPolicyCheckBox = (CheckBox) mEULAAlert.findViewById(R.id.privacy_policy_checkbox);
            return false;
        }
        return true;
    }

    /**
     * Takes a View in the form used by layout click handlers. The button is enabled only when all
     * three boxes are checked. For example, with the EULA and disclaimer checked but the privacy
     * policy unchecked, it stays disabled.
     */
    public void onCheckBoxClicked(View view) {
        // enable the acceptAllButton if all checkboxes are selected otherwise disable the button
        mAcceptAllButton.setEnabled(mEulaCheckBox.isChecked()
                && mDisclaimerCheckBox.isChecked() && mPrivacyPolicyCheckBox.isChecked());
    }

    /**
     * Linkify marks the web URLs in the text. The movement method is set on the message TextView
     * after show(), because that view does not exist earlier, and without it the links would not
     * respond to taps.
     */
    public void onPrivacyPolicyHeaderClicked(View view) {
        // make the privacy policy link clickable
        SpannableString s = new SpannableString(readAsset(ASSET_PRIVACYPOLICY));
        Linkify.addLinks(s, Linkify.WEB_URLS);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.privacy_policy_header);
        builder.setCancelable(true);
        builder.setMessage(s);
        AlertDialog d = builder.create();
        d.show();
        // Make the textview clickable. Must be called after show()
        ((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the whole EULA asset as the dialog message.
     */
    public void onEulaHeaderClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.eula_header);
        builder.setCancelable(true);
        builder.setMessage(readAsset(ASSET_EULA));
        AlertDialog eula = builder.create();
        eula.show();
    }

    public void onDisclaimerHeaderClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.disclaimer_header);
        builder.setCancelable(true);
        // The domestic build shows the US disclaimer. Every other build shows the international
        // one.
        if (GUIGlobalSettings.isDomesticVersion()) {
            builder.setMessage(readAsset(ASSET_DISCLAIMER_US));
        } else {
            builder.setMessage(readAsset(ASSET_DISCLAIMER_INTL));
        }
        AlertDialog disclaimer = builder.create();
        disclaimer.show();
    }

    /**
     * Reads the asset line by line and appends a newline after each line, including the last. A
     * file containing "a" then "b" gives "a\nb\n". On an IOException it returns an empty string,
     * so the dialog shows no text. The reader uses the platform default charset and is always
     * closed in finally.
     */
    private CharSequence readAsset(String asset) {
        BufferedReader input = null;
        try {
            input = new BufferedReader(new InputStreamReader(getAssets().open(asset)));
            final StringBuilder builder = new StringBuilder();
            for (String line = input.readLine(); line != null; line = input.readLine()) {
                builder.append(line).append('\n');
            }
            return builder;
        } catch (IOException e) {
            return "";
        } finally {
            closeStream(input);
        }
    }

    /**
     * Accepts null and ignores errors on close, so a failure while closing never hides the value
     * readAsset returns.
     */
    private void closeStream(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignore...
        }
    }

    /**
     * AsyncTask instances run only once, so every attempt, including each retry, creates a new
     * task.
     */
    private void loadFirstScreen() {
        mXMLDLAndParser = new XMLDownloadAndParseTask();
        mXMLDLAndParser.execute();
    }

    /**
     * With no saved default system, the user is sent to the system editing screen and the splash
     * finishes.
     */
    private void handleNoSystemSaved() {
        mScreenToLoad = new Intent(this, GUIEditSystems.class);
        loadIntent();
    }

    /**
     * Does nothing while the payment popup is showing, so no error dialog appears then. The dialog
     * cannot be cancelled. Its negative button opens system editing, and its positive button
     * starts a new attempt.
     */
    private void handleNoConnection(int errormessageid) {
        if (!RemoteAccessManager.getInstance().paymentPopupShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errormessageid).setCancelable(false).setNegativeButton(R.string.select_systems_header, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Go to systems settings
                    Intent intent = new Intent(GUISplashScreen.this, GUIEditSystems.class);
                    startActivity(intent);
                    GUISplashScreen.this.finish();
                }
            }).setPositiveButton(R.string.retry_connection, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Retry connecting to systems.
                    loadFirstScreen();
                }
            });
            mSplashScreenAlert = builder.create();
            mSplashScreenAlert.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DebugLog.getInstance().debugLog(TAG + " onDestroy");

        // An unfinished task is cancelled with interruption. A cancelled AsyncTask does not call
        // onPostExecute, so it cannot navigate after the activity is destroyed.
        GUIHelper.safelyDismissDialog(mDialog);
        if(mXMLDLAndParser != null){
            if(mXMLDLAndParser.getStatus() != AsyncTask.Status.FINISHED)
            {
                mXMLDLAndParser.cancel(true);
            }
        }

        GUIHelper.safelyDismissDialog(mSplashScreenAlert);
        GUIHelper.safelyDismissDialog(mEULAAlert);
        // Mirrors the registration condition used in onCreateOverridden.
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
        }
    }

    // TelnetDisconnectReceiver Interface Method
    @Override
    public void telnetDisconnected() {
        // Only logs the event.
        DebugLog.getInstance().debugLog(TAG + " telnetDisconnected");
    }

    /**
     * Connects to the default system over telnet, then downloads and parses its XML.
     */
    private class XMLDownloadAndParseTask extends AsyncTask<Void, String, XMLDownloadAndParseTaskStatus> {

        /**
         * Set on the UI thread in onPreExecute and read in doInBackground. If it stays null,
         * because none is saved or because the activity was finishing, the result is
         * NoSystemSaved.
         */
        ProcessorSystem system = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isConnecting = true;
            mScreenToLoad = null;
            if (!isFinishing()) {
                // An indeterminate dialog that cannot be cancelled. Its text is replaced by
                // progress updates.
                mDialog = ProgressDialog.show(GUISplashScreen.this, "", getString(R.string.connecting_to_system), true, false);
                mDialog.setCanceledOnTouchOutside(false);

                RemoteAccessManager.getInstance().resetBridgeInfo();

                // getDefaultSystem throws when the systems are not loaded yet. After
                // initializeSystems the call is tried once more, and a second failure leaves
                // system null.
                try {
                    system = SystemManager.getInstance().getDefaultSystem();
                } catch (SystemNotLoadedException e) {
                    SystemManager.getInstance().initializeSystems();
                    // The saved default, once loaded; still null if none is saved.
                    try {
                        system = SystemManager.getInstance().getDefaultSystem();
                    } catch (SystemNotLoadedException noneSaved) {
                    }
                }
                if (system != null) {
                    // Demo mode is set from the chosen system. It then decides whether WiFi is
                    // turned on, whether the system is verified, and whether telnet receivers are
                    // registered.
                    boolean demo = SystemManager.getInstance().isDemoSystem(system);
                    GUIManager.getInstance().setDemoMode(demo);

                    // Turning on WiFi runs as its own task alongside this one. It starts only
                    // outside demo mode, when WiFi is off and turning it on is allowed.
                    if(!GUIManager.getInstance().isDemoMode() && !GeneralHelper.isWifiEnabled() && GeneralHelper.okayToTurnOnWifi()) {
                        // start turning on wifi
                        EnableWifiTask enableWifiTask = new EnableWifiTask(GUISplashScreen.this);
                        enableWifiTask.execute();
                    }
                }
            }
        }

        @Override
        protected XMLDownloadAndParseTaskStatus doInBackground(Void... params) {
            DebugLog.getInstance().debugLog(TAG + " XMLDownloadAndParseTaskStatus doInBackground");

            XMLDownloadAndParseTaskStatus result;
            if (system != null) {
                boolean xmlDownloadedAndParsed = false;
                // The project and GUI state are cleared, and -1 marks that no system is loaded.
                // Only a successful parse records the system ID further down.
                Project.getInstance().resetProject();
                GUIManager.getInstance().resetStateObjectsToNull();
                // clear the currently loaded system
                SystemManager.getInstance().setCurrentLoadedSystem(-1);
                try {
                    // The runtime export date and time on the default system are cleared. A
                    // failure to get the system is ignored.
                    SystemManager.getInstance().getDefaultSystem().setRuntimeExportDateAndTime("");
                } catch (SystemNotLoadedException e) {

                }

                // reconnect telnet
                if (TelnetManager.getInstance().reconnectTelnet(new TelnetManager.ConnectionProgress() {
                    @Override
                    public void update(String status) {
                        publishProgress(status);
                    }
                })) {
                    // Reached only when reconnectTelnet returned true. Its status strings were
                    // passed through publishProgress into the progress dialog. XMLManager decides
                    // whether a fresh download is needed or the stored file can be parsed as it
                    // is.
                    XMLManager xml = new XMLManager(GUISplashScreen.this);

                    // determines if a brand-new file needs to be downloaded
                    if (xml.getNeedToDownloadNewXMLFile()) {
                        DebugLog.getInstance().debugLog(TAG + " XMLDownloadAndParseTaskStatus doInBackground going to download");
                        publishProgress(getString(R.string.loading_system));
                        // A failed download leaves xmlDownloadedAndParsed false, which becomes
                        // NoXML.
                        if (xml.downloadXMLFile(new XMLManager.XmlProgress(){
                            @Override
                            public void update(String filename) {
                                // The file name replaces the "%@" token in the downloading string.
                                publishProgress(getString(R.string.downloading).replace("%@", filename));
                            }
                        })) {
                            DebugLog.getInstance().debugLog(TAG + " XMLDownloadAndParseTaskStatus doInBackground downloaded");
                            DebugLog.getInstance().debugLog(TAG + " XMLDownloadAndParseTaskStatus going to parse");
                            // On the download path, a successful parse counts only if the project
                            // also reports itself loaded. The stored-file path below relies on
                            // parseXML alone.
                            if (xml.parseXML()) {
                                // final sanity check
                                if (Project.getInstance().isLoaded()) {
                                    xmlDownloadedAndParsed = true;
                                } else {
                                    xmlDownloadedAndParsed = false;
                                }
                            } else {
                                xmlDownloadedAndParsed = false;
                            }
                        }
                    } else {
                        DebugLog.getInstance().debugLog(TAG + " XMLDownloadAndParseTaskStatus doInBackground not downloading");
                        DebugLog.getInstance().debugLog(TAG + " XMLDownloadAndParseTaskStatus going to parse");
                        xmlDownloadedAndParsed = xml.parseXML();
                    }

                    // post parse
                    if (xmlDownloadedAndParsed) {

                        // The loaded system ID is recorded only after a successful load. Until
                        // then it stays at the -1 set above.
                        SystemManager.getInstance().setCurrentLoadedSystem(system.getID());

                        if (!GUIManager.getInstance().isDemoMode()) {
                            // Verification is skipped for demo systems.
                            SystemVerificationManager.verifySystem();
                        }

                        result = XMLDownloadAndParseTaskStatus.Good;
                    } else {
                        result = XMLDownloadAndParseTaskStatus.NoXML;
                    }
                } else {
                    result = XMLDownloadAndParseTaskStatus.NoTelnetConnection;
                }
            } else {
                // no system saved
                result = XMLDownloadAndParseTaskStatus.NoSystemSaved;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each publishProgress call passes a single status string.
            final String update = values[0];
            super.onProgressUpdate(values);

            runOnUiThread(new Runnable() {
                public void run() {
                    // The dialog can be null when onPreExecute skipped its setup because the
                    // activity was finishing.
                    if (mDialog != null) {
                        mDialog.setMessage(update);
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(XMLDownloadAndParseTaskStatus result) {
            // When the activity is finishing, no dialog or screen is shown, but isConnecting is
            // still cleared at the end.
            super.onPostExecute(result);
            // do not try to load new intent if the activity is finishing
            if (!isFinishing()) {
                GUIHelper.safelyDismissDialog(mDialog);

                // XML monitoring is enabled after every attempt whatever its result, as long as it
                // is supported.
                if (CompatibilityManager.isXMLMonitoringSupported()) {
                    XMLManager.enableXMLMonitoring();
                }
                
                // Order matters here. A missing system is handled first. wasBadLogin is checked
                // before the status, so whenever it reports true the bad-login dialog is shown
                // whatever the other status.
                if (result == XMLDownloadAndParseTaskStatus.NoSystemSaved) {
                    handleNoSystemSaved();
                } else if (TelnetManager.getInstance().wasBadLogin()) {
                    // telnet connection returned bad login, display bad login and offer
                    // to go to select systems activity or to try logging in again
                    handleNoConnection(R.string.bad_login);
                } else if (result == XMLDownloadAndParseTaskStatus.NoTelnetConnection) {
                    handleNoConnection(R.string.telnet_connection_not_established_on_splash_screen);
                } else if (result == XMLDownloadAndParseTaskStatus.NoXML) {
                    handleNoConnection(R.string.xml_download_error);
                } else {
                    // all is good
                    DebugLog.getInstance().debugLog(TAG + " XMLDownloadAndParseTaskStatus onPostExecute going to loader");

                    // does the user have an intent extra to load the root area?
                    boolean loadRootArea = getIntent().getBooleanExtra("com.dradalor.lutronhome.load_root_area", false);
                    // On handsets, load_last_state wins over load_root_area, and with neither set
                    // the startup screen is used. Tablets ignore both extras.
                    boolean loadLastState = getIntent().getBooleanExtra("com.dradalor.lutronhome.load_last_state", false);

                    // Tablets always open GUITablet with the root area as the last state object.
                    // If the project is not loaded, this is only logged.
                    if (GUIGlobalSettings.isTablet()) {
                        DebugLog.getInstance().debugLog("stuffGuiLoaderWasDoing- is a tablet");
                        try {
                            GUIManager.getInstance().setLastStateObject(Project.getInstance().getRootArea());
                        } catch (SystemNotLoadedException e) {
                            DebugLog.getInstance().debugLog("stuffGuiLoaderWasDoing- system not loaded!");
                        }
                        mScreenToLoad = new Intent(GUISplashScreen.this, GUITablet.class);
                    } else {
                        if (loadLastState) {
                            mScreenToLoad = getLastStateScreen();
                        } else if (loadRootArea) {
                        	mScreenToLoad = getInitialScreen();
                        } else {
                        	mScreenToLoad = getApplicationStartupScreen();
                        }
                    }

                    // Any builder session is cancelled before the next screen opens. If the
                    // activity is in the background, the chosen screen stays in mScreenToLoad, and
                    // onResume launches it.
                    BuilderManager.getInstance().cancelSession();

                    // we are still in foreground, load the screen
                    if (!isInBackground) {
                        loadIntent();
                    }
                }
            }
            // Cleared on every completed attempt, including failures. After an error dialog, a
            // pause and resume therefore dismiss the dialog and, with the terms accepted, start a
            // fresh attempt.
            isConnecting = false;
        }
    }
}
