package com.dradalor.lutronhome.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dradalor.lutronhomeplus.R;

/**
 * The settings screen of the common menu: the app settings and the integration settings.
 */
public class GUISettings extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        addPreferencesFromResource(R.xml.integration_settings);
    }
}
