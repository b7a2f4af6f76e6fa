package com.dradalor.lutronhome;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.flurry.android.FlurryAgent;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemTimeManager;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Used to store and load global settings 
 */
public class GUIGlobalSettings extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Enumeration to represent the different types of devices
    private enum AndroidDeviceType {
        HANDSET, TABLET, UNKNOWN
    }

    // Enumeration to keep track of build type
    public enum AppBuildVersion {
        /**
         * Chosen from the package name in onCreate; an unrecognized package leaves it null, so
         * every isXxxVersion check returns false.
         */
        DOMESTIC, SALES_TOOL, CANADA, INTERNATIONAL
    }

    // Large Tablet height in dp
    private static final int LARGE_TABLET_DP_HEIGHT = 1000;

    // Chosen device type
    private static AndroidDeviceType sDeviceType = AndroidDeviceType.UNKNOWN;

    // Flag indicating if it's a small tablet; initially false
    private static boolean sSmallTablet = false;

    // Version of app
    private static AppBuildVersion sAppBuildVersion;

    // Static instance of the context
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    // Set the static device type
    private static void setDeviceType(AndroidDeviceType iDeviceType) {
        sDeviceType = iDeviceType;
    }

    // Set the static app build type
    private static void setAppBuildVersion(AppBuildVersion iAppBuildVersion) {
        sAppBuildVersion = iAppBuildVersion;
    }

    // Check to see which build is currently in use
    public static AppBuildVersion getAppBuildVersion() {
        // Returns null until onCreate has run, and afterwards for a package name that matches none
        // of the four builds.
        return sAppBuildVersion;
    }

    // Checks to see if the build is the domestic version
    public static boolean isDomesticVersion() {
        return (sAppBuildVersion == AppBuildVersion.DOMESTIC);
    }

    // Checks to see if the build is the international version
    public static boolean isInternationalVersion() {
        return (sAppBuildVersion == AppBuildVersion.INTERNATIONAL);
    }

    // Checks to see if the build is the Canada version
    public static boolean isCanadaVersion() {
        return (sAppBuildVersion == AppBuildVersion.CANADA);
    }

    // Checks to see if the build is the Sales tool version
    public static boolean isSalesToolVersion() {
        return (sAppBuildVersion == AppBuildVersion.SALES_TOOL);
    }

    // Check to see if we're running on a tablet or not
    public static boolean isTablet() {
        return (sDeviceType == AndroidDeviceType.TABLET);
    }

    /**
     * True only when the device became a tablet through the smallest-width branch in onCreate, so
     * isTablet is also true whenever this is.
     */
    public static boolean isSmallTablet() {
        return sSmallTablet;
    }

    /**
     * Set from FLAG_DEBUGGABLE in onCreate; stays false if the package lookup fails.
     */
    private static boolean sDevMode;

    // Return whether the app is a debug build or not
    public static boolean isDevMode() {
        return sDevMode;
    }

    /**
     * Defaults to true when the preference was never stored, so reporting is on until the user
     * turns it off. Needs the context set by onCreate.
     */
    public static boolean sendUsageData() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        return settings.getBoolean("com.dradalor.lutronhome.send_usage_data", true);

    }

    // Check to see if entities are sorted alphabetically.
    public static boolean useSortOrder() {
        // Inverted: true means keep the stored order, which applies when alphabetical sorting is
        // off. Returns false before onCreate sets the context.
        if (mContext != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            return !settings.getBoolean("com.dradalor.lutronhome.sort_alphabetically", false);
        }
        return false;
    }

    /**
     * False before onCreate and when the preference was never stored.
     */
    public static boolean useEventsbyTimeSortOrder() {
        if (mContext != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            return (settings.getBoolean("com.dradalor.lutronhome.sort_event_by_time", false));
        }
        return false;
    }

    // This is where we place code that should only be executed once when the
    // application launches
    public void onCreate() {
        super.onCreate();

        // Stored first because sendUsageData, called below, reads preferences through
        // getContext().
        mContext = this;
        sDevMode = false;
        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Debuggable builds skip the crash and analytics reporting set up below.
            sDevMode = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? true : false);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reporting starts only here, so changing the usage-data preference later takes effect on
        // the next process start.
        if (!sDevMode && sendUsageData()) {
            CrittercismConfig config = new CrittercismConfig();
            List<String> patterns = new LinkedList<String>();
            patterns.add("alarm.com");
            config.setPreserveQueryStringPatterns(patterns);
            Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_app_id), config);
            // Both reporting services are tagged with the same device support ID.
            Crittercism.setUsername(GeneralHelper.getDeviceSupportID(mContext));
            FlurryAgent.setUserId(GeneralHelper.getDeviceSupportID(this));
            FlurryAgent.init(this, getString(R.string.flurry_app_id));
        }
        // Set the device type
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
                && hasLargeTabletHeight()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Large tablet: xlarge screen layout, at least 1000 dp along the longer side (see
            // hasLargeTabletHeight) and API 11 or later.
            GUIGlobalSettings.setDeviceType(AndroidDeviceType.TABLET);
        } else if (getSmallestScreenWidthDp() >= 600 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Any other device whose smallest width is at least 600 dp, e.g. 600 x 960 dp, is a
            // small tablet.
            GUIGlobalSettings.setDeviceType(AndroidDeviceType.TABLET);
            sSmallTablet = true;
        } else {
            GUIGlobalSettings.setDeviceType(AndroidDeviceType.HANDSET);
        }

        // Sets the app version based on the package name
        if (this.getApplicationContext().getPackageName().equals("com.dradalor.lutronhomeplus")) {
            // Build type depends only on the package name; an unlisted package leaves it null.
            setAppBuildVersion(AppBuildVersion.DOMESTIC);
        } else if (this.getApplicationContext().getPackageName().equals("com.dradalor.lutronhomeplusfree")) {
            setAppBuildVersion(AppBuildVersion.INTERNATIONAL);
        } else if (this.getApplicationContext().getPackageName().equals("com.dradalor.lutronhomeplusST")) {
            setAppBuildVersion(AppBuildVersion.SALES_TOOL);
        } else if (this.getApplicationContext().getPackageName().equals("com.dradalor.lutronhomepluscanada")) {
            setAppBuildVersion(AppBuildVersion.CANADA);
        }

        // Finish the initialization of other systems after the device type is
        // set
        SystemManager.getInstance().initializeSystems();

        // Register a listener so that if the settings change, we redraw the project
        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);

        // The return value is unused; the call only makes sure the instance exists at startup.
        SystemTimeManager.getInstance();
    }

    // Return a reference to the global context
    public static Context getContext() {
        // Null until onCreate has run.
        return mContext;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#
     * onSharedPreferenceChanged(android.content.SharedPreferences,
     * java.lang.String) Called if any shared preferences change. This method will recreate the project if a relevant setting has changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two sort keys rebuild the project; every key, these included, is logged below.
        if (key.equals("com.dradalor.lutronhome.sort_alphabetically") || key.equals("com.dradalor.lutronhome.sort_event_by_time")) {
            // Re-sort the project
            Project.getInstance().resetProject();
        }

        // Log the setting change
        logSettingsChange(sharedPreferences, key);
    }

    // Pushes the current setting into a parameter map so it can be logged
    private void logSettingsChange(SharedPreferences sharedPreferences, String key) {
        // Keys not listed below leave the map empty, but an event is still logged.
        HashMap<String, String> param = new HashMap<String, String>();

        if (key.equals("com.dradalor.lutronhome.enable_wifi_automatically")) {
            putBooleanIntoMap(param, "setting.enableWifi", key, sharedPreferences);
        } else if (key.equals("com.dradalor.lutronhome.show_whole_home")) {
            putBooleanIntoMap(param, "setting.showWholeHome", key, sharedPreferences);
        } else if (key.equals("com.dradalor.lutronhome.sort_alphabetically")) {
            putBooleanIntoMap(param, "setting.sortAlpha", key, sharedPreferences);
        } else if (key.equals("com.dradalor.lutronhome.sort_event_by_time")) {
            putBooleanIntoMap(param, "setting.sortEventByTime", key, sharedPreferences);
        } else if (key.equals("com.dradalor.lutronhome.enable_homeowner_editing")) {
            putBooleanIntoMap(param, "setting.homeownerEditing", key, sharedPreferences);
        } else if (key.equals("com.dradalor.lutronhome.edit_systems_permission")) {
            putBooleanIntoMap(param, "setting.editSystems", key, sharedPreferences);
        } else if (key.equals("com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY")) {
            // Paired by index with multiSelectKeys; both arrays must keep the same length and
            // order.
            String[] mapKeys = { "setting.showDemoRA2", "setting.showDemoHWQS", "setting.showDemoHWI" };
            String[] multiSelectKeys = { "com.dradalor.lutronhome.show_RA2_demo", "com.dradalor.lutronhome.show_HWQS_demo",
                    "com.dradalor.lutronhome.show_HWI_demo" };
            putMultipleBooleanIntoMap(param, key, sharedPreferences, mapKeys, multiSelectKeys);
        } else if (key.equals("com.dradalor.lutronhome.show_integration_buttons")) {
            putBooleanIntoMap(param, "setting.integrationButtons", key, sharedPreferences);
        } else if (key.equals("com.dradalor.lutronhome.show_unprogrammed_integration_buttons")) {
            putBooleanIntoMap(param, "setting.unprogrammedButtons", key, sharedPreferences);
        } else if (key.equals("com.dradalor.lutronhome.auto_rotate_choice")) {
            putBooleanIntoMap(param, "setting.lockPortrait", key, sharedPreferences);
        } else if (key.equals("com.dradalor.lutronhome.application_startup_key")) {
            if (sharedPreferences.contains(key)) {
                String setting = sharedPreferences.getString(key, "");
                // The setting is stored as a string; a non-numeric value makes parseInt throw
                // NumberFormatException.
                int settingValue = Integer.parseInt(setting);

                if (isTablet()) {
                    // Tablet values map to tabs; an unmapped tab logs the raw stored string.
                    GUITablet.TabTypes tabType = GUITablet.TabTypes.fromValue(settingValue);
                    String defaultTab = setting;
                    switch (tabType) {
                    case HOMEGLANCE_TAB:
                        defaultTab = "Homeglance";
                        break;
                    case CONTROL_MONITOR_TAB:
                        defaultTab = "Control and monitor";
                        break;
                    case SCHEDULE_TAB:
                        defaultTab = "Schedules";
                        break;
                    case ENERGY_TAB:
                        defaultTab = "Energy";
                        break;
                    // default should not occur
                    default:
                        defaultTab = setting;
                        break;
                    }
                    param.put("setting.defaultTab", defaultTab);
                } else {
                    String defaultStart = setting;
                    // Handset values 1 to 3 get names; any other value logs the raw stored string.
                    switch (settingValue) {
                    case 1:
                        defaultStart = "Last state";
                        break;
                    case 2:
                        defaultStart = "Favorite";
                        break;
                    case 3:
                        defaultStart = "Initial screen";
                        break;
                    }
                    if (defaultStart != null)
                        param.put("setting.appStartup", defaultStart);
                }
            }
        }

        GUIHelper.logFlurryEvent("setting", param);
    }

    /**
     * Each map key gets "true" if its paired item is in the stored set, else "false". E.g. a set
     * holding only show_HWQS_demo gives showDemoRA2=false, showDemoHWQS=true, showDemoHWI=false. A
     * missing set logs all false; mismatched array lengths log nothing.
     */
    private void putMultipleBooleanIntoMap(HashMap<String, String> param, String key, SharedPreferences sharedPreferences, String[] mapKeys,
            String[] multiSelectKeys) {
        if (mapKeys != null && multiSelectKeys != null && mapKeys.length == multiSelectKeys.length) {
            Set<String> enabledMultiSelectKeys = sharedPreferences.getStringSet(key, null);
            for (int i = 0; i < multiSelectKeys.length; i++) {
                param.put(mapKeys[i], Boolean.toString(enabledMultiSelectKeys != null && enabledMultiSelectKeys.contains(multiSelectKeys[i])));
            }
        }
    }

    /**
     * Nothing is added when the key is absent, e.g. after removal, rather than logging the default
     * false.
     */
    private void putBooleanIntoMap(HashMap<String, String> param, String mapKey, String key, SharedPreferences sharedPreferences) {
        if (sharedPreferences.contains(key))
            param.put(mapKey, Boolean.toString(sharedPreferences.getBoolean(key, false)));
    }

    // Gets the smallestWidthDp of the current display
    private int getSmallestScreenWidthDp() {
        // Unlike screen width and height, this value does not change with orientation.
        return getResources().getConfiguration().smallestScreenWidthDp;
    }

    // Checks to see that the device screen is sized large enough to see the
    // tablet UI. It considers tablet as a result
    private boolean hasLargeTabletHeight() {
        // Tests the longer side: width in landscape, height in portrait. E.g. 1280 x 800 dp in
        // landscape passes. Any other orientation value returns false.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && getResources().getConfiguration().screenWidthDp >= LARGE_TABLET_DP_HEIGHT)
                || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && getResources().getConfiguration().screenHeightDp >= LARGE_TABLET_DP_HEIGHT)) {
            return true;
        } else {
            return false;
        }
    }

}
