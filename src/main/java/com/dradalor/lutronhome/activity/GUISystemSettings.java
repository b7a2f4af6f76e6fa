/*
 * Edits the connection settings of one processor system and saves them. On create, the system
 * comes from the id extra: -1 takes the discovered system left in a static field by
 * launchSettingsScreen, and any other id takes a saved system. If neither exists, a new system
 * with default ports is used. The type spinner relabels the download port and may reset its value.
 * Save runs saveSystem, which checks the fields with parsePort and other rules, writes them into
 * the system, stores it as the default and connects. The static discovered system is cleared only
 * when the screen finishes for good.
 */
package com.dradalor.lutronhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhomeplus.R;

/**
 * The connection settings of one system: name, address, type, ports, user and password. Saving
 * makes it the default system and connects to it. The extra SYSTEM_TO_EDIT holds the id of a
 * saved system, or -1 for a new one.
 */
public class GUISystemSettings extends MenuActivity {

    /**
     * The int id of a saved system, or -1, read in onCreateOverridden.
     */
    static final String SYSTEM_TO_EDIT = "com.dradalor.lutronhome.editsystems.systemtoedit";
    /**
     * Telnet's standard port, used only for a system created on this screen.
     */
    private static final int DEFAULT_TELNET_PORT = 23;

    // A discovered system waiting for this screen; -1 then fills the fields from it.
    private static ProcessorSystem sDiscoveredSystem;

    /**
     * Fields are written into this object only when saveSystem passes all its checks.
     */
    private ProcessorSystem mSystem;
    private Spinner mTypeSpinner;
    private EditText mName;
    private EditText mUrl;
    private EditText mTelnetPort;
    private EditText mDownloadPort;
    private EditText mUsername;
    private EditText mPassword;

    /**
     * Opens this screen filled in from a processor found on the network.
     */
    public static void launchSettingsScreen(Activity activity, ProcessorDiscoveryData proc) {
        // A static field carries the discovered system to the new activity, because only the -1 id
        // goes into the intent.
        sDiscoveredSystem = SystemManager.convertDiscoveryDataIntoSystem(proc);
        activity.startActivity(new Intent(activity, GUISystemSettings.class).putExtra(SYSTEM_TO_EDIT, -1));
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        // This screen sets up the connection, so it runs before any project is loaded.
        return false;
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_systemsettings);
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.confirm_system_settings_header);
        }
        showUpNav();

        // A missing extra also reads as -1, which uses the discovered system or, with none, a new
        // one.
        int id = getIntent().getIntExtra(SYSTEM_TO_EDIT, -1);
        mSystem = id == -1 ? sDiscoveredSystem : SystemManager.getInstance().getSystemById(id);
        // Covers an unknown saved id as well as -1 with no discovered system.
        if (mSystem == null) {
            mSystem = new ProcessorSystem();
            mSystem.setTelnetPort(DEFAULT_TELNET_PORT);
            // A new system starts with the RadioRA 2 download port, while its type stays null, so
            // the spinner is left at its first entry below.
            mSystem.setXMLDownloadPort(GeneralHelper.getXMLDownloadPortForFamily(SystemType.RADIORA2));
        }

        mName = (EditText) findViewById(R.id.confirm_settings_name);
        mUrl = (EditText) findViewById(R.id.confirm_settings_url);
        mTelnetPort = (EditText) findViewById(R.id.confirm_settings_telnet_port);
        mDownloadPort = (EditText) findViewById(R.id.confirm_settings_http_port);
        mUsername = (EditText) findViewById(R.id.confirm_settings_username);
        mPassword = (EditText) findViewById(R.id.confirm_settings_password);
        mTypeSpinner = (Spinner) findViewById(R.id.system_type_spinner);

        // Restored views keep what the user typed.
        if (savedInstanceState == null) {
            mName.setText(mSystem.getName());
            mUrl.setText(mSystem.getUrl());
            mTelnetPort.setText(String.valueOf(mSystem.getTelnetPort()));
            mDownloadPort.setText(String.valueOf(mSystem.getXMLDownloadPort()));
            mUsername.setText(mSystem.getTelnetUsername());
            mPassword.setText(mSystem.getTelnetPassword());
        }

        // The spinner's positions are used as indexes into SystemType.values() here, in the
        // listener and in saveSystem, so getSystemTypeStrings must list the types in that same
        // order.
        ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SystemType.getSystemTypeStrings());
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(types);
        if (mSystem.getSystemType() != null) {
            // The ordinal is used as the spinner position, which relies on the same order.
            mTypeSpinner.setSelection(mSystem.getSystemType().ordinal());
        }
        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // HomeWorks downloads its XML over FTP, the others over HTTP; a port left at the
                // default of one follows the type.
                SystemType type = SystemType.values()[position];
                ((TextView) findViewById(R.id.confirm_settings_http_port_label)).setText(type == SystemType.HWI
                        ? R.string.confirm_system_settings_ftp_port : R.string.confirm_system_settings_http_port);
                String port = mDownloadPort.getText().toString();
                // Only 21 and 80 count as defaults; for example, a download port of 8080 is kept
                // when the type changes, while 80 is replaced by the new type's port.
                if (port.equals("21") || port.equals("80")) {
                    mDownloadPort.setText(String.valueOf(GeneralHelper.getXMLDownloadPortForFamily(type)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On a rotation the activity is destroyed without finishing, so the discovered system
        // stays for the recreated screen, which again reads -1.
        if (isFinishing()) {
            sDiscoveredSystem = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        // super.onCreateOptionsMenu sets mSystemsMenuItem, so it is not null here; the systems
        // item is hidden on this screen.
        mSystemsMenuItem.setVisible(false);
        menu.findItem(R.id.action_save).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                saveSystem();
                return true;
            }
        });
        return ret;
    }

    /**
     * Checks the fields, stores them in the system, saves it as the default and connects to it. A
     * wrong field is reported and nothing is saved.
     */
    private void saveSystem() {
        // Name and address are trimmed, while the user name and password are kept exactly as
        // typed.
        String name = mName.getText().toString().trim();
        String url = mUrl.getText().toString().trim();
        String username = mUsername.getText().toString();
        SystemType type = SystemType.values()[mTypeSpinner.getSelectedItemPosition()];
        int telnetPort = parsePort(mTelnetPort);
        int downloadPort = parsePort(mDownloadPort);

        // Zero means no error. The checks run in order and only the first failure is reported; for
        // example, an empty name with an empty address reports only the blank name.
        int error = 0;
        if (name.length() == 0) {
            error = R.string.blank_system_name;
        } else if (url.length() == 0) {
            error = R.string.blank_system_url;
        } else if (telnetPort < 0 || downloadPort < 0) {
            error = R.string.invalid_port;
        } else if (!GeneralHelper.usesValidTelnetLogin(username, type)) {
            error = R.string.new_system_using_restricted_username;
        }
        if (error != 0) {
            GUIHelper.makeGenericDialogWindow(this, getString(error));
            return;
        }

        mSystem.setName(name);
        // An address written with leading zeros (010.000.000.005) is stored without them.
        mSystem.setUrl(url.matches("\\d{1,3}(\\.\\d{1,3}){3}") ? GeneralHelper.cleanLeadingZeroesFromURL(url) : url);
        mSystem.setSystemType(type);
        mSystem.setTelnetPort(telnetPort);
        mSystem.setXMLDownloadPort(downloadPort);
        mSystem.setTelnetUsername(username);
        mSystem.setTelnetPassword(mPassword.getText().toString());
        // The system must be stored as the default first, because the next call connects to the
        // default system.
        SystemManager.getInstance().addOrEditSystemAndSetAsDefault(mSystem);
        GUIEditSystems.connectToDefaultSystem(this);
    }

    /**
     * The port in the field, or -1 if it is not a number from 1 to 65535.
     */
    private static int parsePort(EditText field) {
        try {
            // Trimming lets " 8080 " parse to 8080, while an empty field throws
            // NumberFormatException and gives -1.
            int port = Integer.parseInt(field.getText().toString().trim());
            // For example, 0 and 65536 both give -1, and 1 and 65535 are accepted.
            return port > 0 && port <= 65535 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
