package com.dradalor.lutronhome.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.GeneralHelper;

/**
 * Base of every screen. Before a screen builds itself it checks that the project and the systems
 * are loaded and that the language has not changed since they were; otherwise the app restarts
 * through the splash screen and the screen's own set-up is skipped.
 */
public abstract class DradalorLocalizedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isProjectLoadedSanityRequired() && GeneralHelper.rebuildModelsIfNeeded(this)) {
            return;
        }
        onCreateOverridden(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "lock portrait" setting keeps handset screens upright.
        if (!GUIGlobalSettings.isTablet()) {
            setRequestedOrientation(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                    "com.dradalor.lutronhome.auto_rotate_choice", false)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // The language is compared only where a loaded project is required: the splash screen
        // records the language it loads with.
        if (isProjectLoadedSanityRequired() && (GeneralHelper.rebuildModelsIfNeeded(this)
                || GeneralHelper.reparseXmlIfLanguageChanged(this, getResources().getConfiguration()))) {
            return;
        }
        onResumeOverridden();
    }

    /**
     * Builds the screen; called from onCreate only when the sanity check passed.
     */
    protected void onCreateOverridden(Bundle savedInstanceState) {
    }

    /**
     * Refreshes the screen; called from onResume only when the sanity check passed.
     */
    protected void onResumeOverridden() {
    }

    /**
     * Screens that work without a loaded project (splash, systems list, adding a system) return
     * false.
     */
    protected boolean isProjectLoadedSanityRequired() {
        return true;
    }
}
