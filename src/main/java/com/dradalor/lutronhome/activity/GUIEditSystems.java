/*
 * Fills a list from SystemManager's saved systems on every resume, so systems added, edited or
 * deleted elsewhere show up when the user comes back. Each row action reaches either SystemManager
 * (make default, delete) or another screen (add, edit by system ID, feedback). Connecting to a
 * system sets it as the default and then restarts the app through the splash screen in a new task.
 * The screen needs no loaded project, so it stays usable when no system could be loaded.
 */
package com.dradalor.lutronhome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhomeplus.R;

import java.util.Collections;
import java.util.Set;

/**
 * The saved systems. A tap makes a system the default and connects to it; the chevron edits it;
 * a long press offers edit, delete and sending diagnostics. Demo systems are listed only when
 * they are chosen in the settings.
 */
public class GUIEditSystems extends MenuActivity {

    /**
     * Preference holding a string set of enabled demo entries; getDemoKey gives the entry for each
     * demo system.
     */
    private static final String DEMO_SYSTEMS_KEY = "com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY";

    private ArrayAdapter<ProcessorSystem> mAdapter;

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        // With false, the base class skips its reload and language checks, so this list opens even
        // when no project is loaded.
        return false;
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_editsystems);
        setupDrawer();
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.select_systems_header);
        }
        showUpNav();

        ListView systemsList = (ListView) findViewById(R.id.editsystems_systemslist);
        // Item positions follow SystemManager's order; the tap, chevron and context-menu handlers
        // all look systems up by adapter position.
        mAdapter = new SystemsAdapter();
        systemsList.setAdapter(mAdapter);
        systemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The system must be the default before the restart, because the splash screen
                // connects to the default system.
                SystemManager.getInstance().setAsDefault(mAdapter.getItem(position));
                connectToDefaultSystem(GUIEditSystems.this);
            }
        });
        registerForContextMenu(systemsList);
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        // The list is rebuilt on every resume, so a system added or edited on another screen
        // appears when this one returns.
        loadSystems();
    }

    /**
     * Starts the splash screen, which connects to the default system, in place of every open
     * screen, since those show the system that was loaded before.
     */
    static void connectToDefaultSystem(MenuActivity activity) {
        Intent intent = new Intent(activity, GUISplashScreen.class);
        // CLEAR_TASK, used together with NEW_TASK, drops every activity in the task, so no screen
        // of the previous system stays behind.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private void loadSystems() {
        SystemManager manager = SystemManager.getInstance();
        // With no saved preference the set is empty, so no demo system is listed.
        Set<String> shownDemos = PreferenceManager.getDefaultSharedPreferences(this)
                .getStringSet(DEMO_SYSTEMS_KEY, Collections.<String>emptySet());
        // Clearing first keeps repeated resumes from adding duplicate rows.
        mAdapter.clear();
        for (ProcessorSystem sys : manager.getSystems()) {
            // The condition short-circuits, so getDemoKey runs only for demo systems. For example,
            // an RA2 demo is listed only when the set contains its show_RA2_demo entry.
            if (!manager.isDemoSystem(sys) || shownDemos.contains(getDemoKey(sys))) {
                mAdapter.add(sys);
            }
        }
    }

    /**
     * The entry of the demo-systems setting that shows this demo system.
     */
    private static String getDemoKey(ProcessorSystem sys) {
        SystemManager manager = SystemManager.getInstance();
        // Checked in order: RA2, then HWQS; any other demo system falls through to the HWI entry.
        if (manager.isRadioRa2Demo(sys)) {
            return "com.dradalor.lutronhome.show_RA2_demo";
        } else if (manager.isHomeWorksDemo(sys)) {
            return "com.dradalor.lutronhome.show_HWQS_demo";
        }
        return "com.dradalor.lutronhome.show_HWI_demo";
    }

    private void editSystem(ProcessorSystem sys) {
        Intent intent = new Intent(this, GUISystemSettings.class);
        // Only the ID is passed; the settings screen looks the system up from it.
        intent.putExtra(GUISystemSettings.SYSTEM_TO_EDIT, sys.getID());
        startActivity(intent);
    }

    private void deleteSystem(final ProcessorSystem sys) {
        GUIHelper.makeGenericYesNoDialogWindow(this, getString(R.string.delete_confirmation),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refused when it is the last saved system.
                        if (SystemManager.getInstance().deleteSystem(sys.getID(), GUIEditSystems.this)) {
                            // Rebuilding from SystemManager removes the deleted row and refreshes
                            // the default marks.
                            loadSystems();
                        } else {
                            GUIHelper.makeGenericDialogWindow(GUIEditSystems.this, getString(R.string.generic_error));
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        mSystemsMenuItem.setVisible(false);
        // The add screen's new system appears through loadSystems when this screen resumes.
        mAddMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(GUIEditSystems.this, GUIAddSystem.class));
                return true;
            }
        });
        return ret;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_edit_systems, menu);
        // A context menu registered on a ListView receives an AdapterContextMenuInfo, whose
        // position is the long-pressed row.
        menu.setHeaderTitle(mAdapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position).getName());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The same row position selects the system that the chosen action applies to.
        ProcessorSystem sys = mAdapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        switch (item.getItemId()) {
            case R.id.edit_system:
                editSystem(sys);
                return true;
            case R.id.delete_system:
                deleteSystem(sys);
                return true;
            case R.id.send_diagnostics:
                // Diagnostics are sent for the long-pressed system, which need not be the default.
                new GeneralHelper().launchFeedback(this, sys);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * One row per system: its name, a mark on the default system and a chevron that edits it.
     */
    private class SystemsAdapter extends ArrayAdapter<ProcessorSystem> {

        SystemsAdapter() {
            super(GUIEditSystems.this, R.layout.layout_editsystems_row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is set for each position: the default mark both
            // ways and a new chevron listener, which keeps a reused row from keeping another
            // system's state.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.layout_editsystems_row, parent, false);
            final ProcessorSystem sys = getItem(position);
            ((TextView) row.findViewById(R.id.editsystems_name)).setText(sys.getName());
            // INVISIBLE rather than GONE keeps the mark's space in the row.
            row.findViewById(R.id.editsystems_default).setVisibility(
                    SystemManager.getInstance().isDefaultSystem(sys) ? View.VISIBLE : View.INVISIBLE);
            row.findViewById(R.id.editsystems_chevron).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editSystem(sys);
                }
            });
            return row;
        }
    }
}
