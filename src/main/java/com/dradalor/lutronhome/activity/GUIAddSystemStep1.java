package com.dradalor.lutronhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhomeplus.R;

/**
 * This activity allows you to select if your system is set up for remote access on not
 */
public class GUIAddSystemStep1 extends MenuActivity
{
    /* (non-Javadoc)
     * @see com.dradalor.lutronhome.activity.MenuActivity#isProjectLoadedSanityRequired()
     *      
     *      Note that we're setting false because we don't care about if the project is loaded in this activity.
     */
    @Override
    protected boolean isProjectLoadedSanityRequired() {
        // Also false for the first step of adding a system.
        return false;
    }
    
    @Override
    public void onCreateOverridden(Bundle savedInstanceState)
    {
        super.onCreateOverridden(savedInstanceState);
        // Set the view
        setContentView(R.layout.layout_addsystem_step1);

        // Setup the drawer
        setupDrawer();

        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.addsystem_header);
        }

        // Show up nav if possible
        showUpNav();

        // Setup the "Allow remote access" button
        Button remote = (Button)findViewById(R.id.addsystem1_allow_remote);
        // The label changes when an existing remote access login can be reused.
        if (!RemoteAccessManager.getInstance(this).isNewLoginRequired()) remote.setText(R.string.add_to_account);
        remote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing to add once the pending system has been cleared, as the other button checks
                if (RemoteAccessManager.getInstance().getSystemBeingAdded() == null)
                {
                    return;
                }
                // If the system is already associated, go to the login screen without the create button
                if (getIntent().getBooleanExtra("com.dradalor.lutronhome.systemalreadyassociatedwithcustomer", false))
                {
                    // An already associated system goes to login with the create button hidden. It
                    // is not added locally here, and the pending system is not reset.
                    Intent i = new Intent(GUIAddSystemStep1.this, GuiRemoteAccessLogin.class);
                    i.putExtra(GuiRemoteAccessLogin.NEW_REMOTE_SYSTEM_NAME, RemoteAccessManager.getInstance().getSystemBeingAdded().getName());
                    i.putExtra(GuiRemoteAccessLogin.NEW_REMOTE_SYSTEM_GUID, RemoteAccessManager.getInstance().getSystemBeingAdded().getGuid());
                    i.putExtra(GuiRemoteAccessLogin.SHOW_CREATE_BUTTON, false);
                    startActivity(i);
                }
                // Otherwise add the system with the telnet username and start the remote access add flow
                else
                {
                    ProcessorDiscoveryData proc = RemoteAccessManager.getInstance().getSystemBeingAdded();
                    ProcessorSystem sys = SystemManager.convertDiscoveryDataIntoSystem(proc);
                    // Both buttons set this same telnet username on the new system.
                    sys.setTelnetUsername("itsthebishop");

                    // Saved and made the default before the remote access flow starts.
                    SystemManager.getInstance().addOrEditSystemAndSetAsDefault(sys);
                    GUIHelper.startRemoteAccessAddFlow(GUIAddSystemStep1.this);
                }
            }
        });

        // Setup the "Add at home" button
        Button home = (Button)findViewById(R.id.addsystem1_at_home);
        home.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Add the system being added, then clear it
                if (RemoteAccessManager.getInstance(GUIAddSystemStep1.this).getSystemBeingAdded() != null)
                {
                    // Converts the pending discovery data into a stored system, as the remote
                    // button does.
                    ProcessorSystem sys = SystemManager.convertDiscoveryDataIntoSystem(RemoteAccessManager.getInstance(GUIAddSystemStep1.this).getSystemBeingAdded());
                    sys.setTelnetUsername("itsthebishop");

                    SystemManager.getInstance().addOrEditSystemAndSetAsDefault(sys);
                    // Cleared after adding so later screens do not add it again.
                    RemoteAccessManager.getInstance(GUIAddSystemStep1.this).resetSystemBeingAdded();
                }
                // Go back to the splash screen
                Intent i = new Intent(GUIAddSystemStep1.this, GUISplashScreen.class);
                // Reached even when no system was pending.
                startActivity(i);
                finish();
            }
        });

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean showMenu = super.onCreateOptionsMenu(menu);

        // The systems menu item stays hidden during the add flow.
        mSystemsMenuItem.setVisible(false);

        return showMenu;
    }
}
