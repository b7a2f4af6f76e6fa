package com.dradalor.lutronhome.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.EnableWifiTask;
import com.dradalor.lutronhome.common.GUIActivityTransition;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.DradalorHandler;
import com.dradalor.lutronhome.common.ProcessorSettingsHelper;
import com.dradalor.lutronhome.communication.ProcessorDiscovery;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorDiscoveryDataList;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;

/**
 * Lists processors found on the network. The search thread and its results are static, so a
 * recreated activity reuses a search that is still running.
 */
public class GUIAddSystem extends MenuActivity
{
    // The progress dialog while the GUI is searching for systems on the network
    private ProgressDialog mDialog;

    // Flag to track if user has agreed to turn on wifi already.
    private boolean mUserAgreedToTurnOnWifi = false;

    // Timeout of the discover processors thread
    private static final int DISCOVER_PROCESSORS_TIMEOUT = 4000;

    // Current Discover Systems thread; static so we can clean up after an Activity was paused
    private static DiscoverSystemsThread sDiscoverSystemsThread;

    /**
     * Written by the discovery thread and read on the UI thread after the handler message arrives.
     */
    private static ProcessorDiscoveryDataList sProcList;
    // The list the shown rows were made from; a later search replaces sProcList before the rows.
    private ProcessorDiscoveryDataList mShownProcList;
    private ListView mDiscoveredDevices;

    // static instance of the handler so we can clean up after an activity was paused
    private static DradalorHandler<GUIAddSystem> mHandler;

    private AdapterView.OnItemClickListener discoveredDeviceClickedHandler = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id)
        {
            // The position indexes the list the rows were filled from, in the same order.
            if (mShownProcList.size() > 0)
            {
                ProcessorDiscoveryData proc = mShownProcList.get(position);

                if (proc != null)
                {
                    // Verify the system before adding it, unless its comm mode is legacy (-1) or this is an international build
                    if (proc.getCommMode() != -1 && !GUIGlobalSettings.isInternationalVersion())
                    {
                        ProcessorSettingsHelper helper = new ProcessorSettingsHelper();
                        helper.verifySystemToAdd(GUIAddSystem.this, proc, true);
                    } else
                    {
                        // Legacy comm mode and international builds skip verification and go
                        // straight to the settings screen for this processor.
                        GUISystemSettings.launchSettingsScreen(GUIAddSystem.this, proc);
                        GUIActivityTransition.overridePendingTransitionRight(GUIAddSystem.this);
                        finish();
                    }
                }
            }
        }
    };

    /* (non-Javadoc)
     * @see com.dradalor.lutronhome.activity.DradalorLocalizedActivity#isProjectLoadedSanityRequired()
     *      
     *      Note that we're setting false because we don't care about if the project is loaded in this activity.
     */
    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    @Override
    public void onResumeOverridden()
    {
        super.onResumeOverridden();

        GUIHelper.logFlurryEvent("navigation.guiaddsystem.loaded");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreateOverridden(Bundle savedInstanceState)
    {
        super.onCreateOverridden(savedInstanceState);
        // Set the view
        setContentView(R.layout.layout_addsystem);

        // Recreated on every onCreate. A thread still running from an earlier instance is given
        // this handler through setHandler, so results reach the live activity.
        mHandler = new DradalorHandler<GUIAddSystem>(this)
        {
            @Override
            public void handleMsg(Message msg)
            {
                getTarget().updateDiscoveredProcessors();
            }
        };
        
        // Check whether the user already allows the app to turn on wifi
        mUserAgreedToTurnOnWifi = GeneralHelper.okayToTurnOnWifi();

        // Setup the drawer
        setupDrawer();

        if (getActionBar() != null) {
            getActionBar().setTitle(getText(R.string.addsystem_header));
        }

        showUpNav();

        // Setup our discovered devices
        mDiscoveredDevices = (ListView) findViewById(R.id.addsystem_discovereddevices);
        mDiscoveredDevices.setOnItemClickListener(discoveredDeviceClickedHandler);
        // Start discovering systems
        discoverSystems(!mUserAgreedToTurnOnWifi);
    }
    
    /**
     * This is what fills into the listview
     */
    @SuppressWarnings("deprecation")
    private void updateDiscoveredProcessors()
    {
        // Set the views if we have something in the list
        if (sProcList != null)
        {
            // Null until a search has finished. The "no systems" header is shown only for an empty
            // result.
            if (sProcList.size() > 0)
            {
                mDiscoveredDevices = (ListView) findViewById(R.id.addsystem_discovereddevices);
                mShownProcList = sProcList;
                ((TextView) findViewById(R.id.add_system_text_header)).setText(R.string.addsystem_textheader);
                ArrayList<String> discoveredProcsArrayList = new ArrayList<String>();

                // Wraps discoveredProcsArrayList, so rows come from the loop below, in sProcList
                // order.
                ArrayAdapter<String> discoveredProcsArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, discoveredProcsArrayList);

                // Set list to display if there are results
                mDiscoveredDevices.setAdapter(discoveredProcsArrayAdapter);

                for (ProcessorDiscoveryData proc : sProcList)
                {                    
                    // Use the system name if there is one, otherwise the IP address and product type
                    String procEntryName = (proc.getName() != null && !proc.getName().equals("")) ? proc.getName() :
                    	proc.getIpAddress() + " " + proc.getProductType();

                    // Added through the adapter, so the list is told of each new row.
                    discoveredProcsArrayAdapter.add(procEntryName);
                }
            } else
            {
                // Fill in the message if we didn't find any systems, in place of an earlier
                // search's rows
                TextView header = (TextView) findViewById(R.id.add_system_text_header);
                header.setText(R.string.no_systems_found);
                mDiscoveredDevices.setAdapter(null);
            }
        }
        // The search is over: the static field no longer holds the thread, nor the activity it was
        // made by.
        sDiscoverSystemsThread = null;

        // clear the dialog
        GUIHelper.safelyDismissDialog(mDialog);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only the dialog is dismissed; the discovery thread keeps running and reports to the
        // handler later.
        GUIHelper.safelyDismissDialog(mDialog);
        mDialog = null;
    }

    /**
     * Perform the network discovery in a background thread.
     */
    private void discoverSystems(boolean promptForWifi)
    {
        // Asks the user if they are about to turn on wifi
        if (!GeneralHelper.isWifiEnabled() && promptForWifi)
        {
        	// If wifi is off and prompting is requested, discovery waits for the user. Answering
        	// no starts no search.
        	wifiHandler.sendEmptyMessage(0);
        } 
        else
        {
        	// enable wifi in case it is not already enabled
        	GeneralHelper.enableWifi(false);
        	
        	// if previous thread already running, then update the handler of the already-running thread
        	// otherwise, start a new thread
            if (sDiscoverSystemsThread != null && !sDiscoverSystemsThread.getIsDone())
            {
                // Reuses the running search, so no second dialog or thread is created.
                sDiscoverSystemsThread.setHandler(mHandler);
            } else
            {
                // Show progress dialog
                mDialog = ProgressDialog.show(this, "", getText(R.string.addsystem_searchingfordevices), true, true);
                // The Back key can still cancel the dialog, but a touch outside it cannot.
                mDialog.setCanceledOnTouchOutside(false);
                                
                // If we're not, start the search in a thread
    			sDiscoverSystemsThread = new DiscoverSystemsThread(mHandler);
    			sDiscoverSystemsThread.start();
            }
        }
    }
    
    
    // Handler that asks the user to turn on wifi
    private Handler wifiHandler = new DradalorHandler<GUIAddSystem>(this)
    {
    	public void handleMsg(Message msg) {
    		getTarget().handleWifi();
    	}
    };
    
    /**
     *  Handles the wifiHandler messages
     */
    public void handleWifi(){
        AlertDialog.Builder alert_build = new AlertDialog.Builder(this);
        
        alert_build.setMessage(getString(R.string.add_systems_enable_wifi)).setCancelable(true)
        // Occurs if they select yes
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Remember that the user agreed to turn on wifi
                mUserAgreedToTurnOnWifi = true;
                // Turning on Wifi may take a couple of seconds, so do it asynchronously
                EnableWifiTask enableWifi = new EnableWifiTask(GUIAddSystem.this)
                {
                    @Override
                    public void doInPostExecute()
                    {
                        // Rediscover systems once wifi has been turned on
                        discoverSystems(false);
                    }
                };
                enableWifi.execute();
            }
        })
        // Occurs if they select no
        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        // Create the alert and show it
        AlertDialog yesno = alert_build.create();
        yesno.show();
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        navigateUp();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);

        mSystemsMenuItem.setVisible(false);
        mAddMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                Intent intent = new Intent(GUIAddSystem.this, GUISystemSettings.class);
                intent.putExtra(GUISystemSettings.SYSTEM_TO_EDIT, -1);
                startActivity(intent);
                finish();
                return false;
            }
        });
        mAddMenuItem.setTitle(getString(R.string.advanced));
        mRefreshMenuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Prompts only if the user has not already agreed to turn on wifi.
                discoverSystems(!mUserAgreedToTurnOnWifi);
                return false;
            }
        });

        return ret;
    }
    
    // Thread that searches for Dradalor systems on the network
    private class DiscoverSystemsThread extends Thread
    {
        // Whether the thread is done running
        private boolean isDone;
        private volatile Handler handler;
        public DiscoverSystemsThread(Handler newHandler)
        {
            super();
            isDone = false;
            handler = newHandler;
        }

        public boolean getIsDone()
        {
            return isDone;
        }
        
        public synchronized void setHandler(Handler newHandler)
        {
            handler = newHandler;
            // The result went to the handler before: this one is given it as well.
            if (isDone)
            {
                handler.sendEmptyMessage(0);
            }
        }

        @SuppressLint("WifiManagerLeak")
		@Override
        public void run()
        {
            super.run();

            // Search the network for processors
            ProcessorDiscovery procs = new ProcessorDiscovery((WifiManager) getSystemService(Context.WIFI_SERVICE));
            // The 4000 ms timeout is passed to the search; the result replaces any earlier list.
            sProcList = procs.getProcs(DISCOVER_PROCESSORS_TIMEOUT);

            // Wait for the handler to be not null
            while (handler == null)
            {
                try
                {
                    sleep(25);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // Update the UI with the discovered processors in the main thread
            synchronized (this)
            {
                handler.sendEmptyMessage(0);
                // Set with the message sent. A discoverSystems call before this point reattaches
                // its handler instead of starting a new search, and is sent the result.
                isDone = true;
            }
            procs.finishUp();
        }
    }
}
