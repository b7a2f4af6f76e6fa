/*
 * Finds processors on the local network on a background thread and hands the result to a listener
 * on the thread that built the helper. discoverSystems either starts a DiscoverSystemsThread and
 * shows a progress dialog, or points a run that is still going at this helper's handler. If Wi-Fi
 * is off and the user has not agreed to turn it on, it asks first through handleWifi and retries
 * once Wi-Fi is enabled. The thread and its result list are static, so all helper instances share
 * one discovery run and one result.
 */
package com.dradalor.lutronhome.communication.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.dradalor.lutronhome.common.EnableWifiTask;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.communication.ProcessorDiscovery;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorDiscoveryDataList;
import com.dradalor.lutronhomeplus.R;

import java.util.List;

/**
 * Helps to discover available systems on user's network.
 */
public class ProcessorDiscoveryHelper 
{
	private final static int DISCOVER_PROCESSORS_TIMEOUT = 4000; // in milliseconds
	
    private Context mContext;
    
    private DiscoveryHandler mHandler;
    /**
     * Static so that a helper created while another helper's run is still going can attach to that
     * run instead of starting a second one.
     */
    private static DiscoverSystemsThread sDiscoverSystemsThread;
    private ProgressDialog mDialog;
    private boolean mGetAllProcs = false;
    private boolean mUserAgreedToTurnOnWifi = false;
    
    private ProcessorDiscoveryListener mProcessorDiscoveryListener;
    
    // filled in by the discovery thread
    private static ProcessorDiscoveryDataList sProcList;
    
    //constructor
    public ProcessorDiscoveryHelper(Context context)
    {
    	// Handler() binds to the looper of the calling thread, so the listener callback later runs
    	// on that thread; the helper must be constructed on a thread with a looper.
    	mHandler = new DiscoveryHandler();
    	mContext = context;
    	mUserAgreedToTurnOnWifi = GeneralHelper.okayToTurnOnWifi();
    }
    
    // ProcessorDiscoveryListener (at bottom of this file)
    // has to handle the asynch discovery
    public void setProcessorDiscoveryListener(ProcessorDiscoveryListener processorDiscoveryListener)
    {
    	mProcessorDiscoveryListener = processorDiscoveryListener;
    }
    
    public void discoverSystems(boolean getAllProcs){
    	mGetAllProcs = getAllProcs;
    	if (GeneralHelper.isWifiEnabled() || mUserAgreedToTurnOnWifi){
    		GeneralHelper.enableWifi(false);
    		// A new run starts only when there is none or the last one has finished; otherwise the
    		// running thread gets this handler and reports to it, and no new dialog is shown.
    		if (sDiscoverSystemsThread == null || sDiscoverSystemsThread.getIsDone()){
	        	mDialog = ProgressDialog.show(mContext, "",
	    			    mContext.getText(R.string.addsystem_searchingfordevices), true, true);
	        	mDialog.setCanceledOnTouchOutside(false);
	        	
	        	sDiscoverSystemsThread = new DiscoverSystemsThread(mHandler);
	        	sDiscoverSystemsThread.start();
    		} else {
    			sDiscoverSystemsThread.setHandler(mHandler);
    		}
    	} else {
    		// The empty message makes handleWifi run on this helper's looper thread rather than
    		// being called directly.
    		wifiHandler.sendEmptyMessage(0);
    	}
    }
    
    @SuppressLint("HandlerLeak")
	private Handler wifiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	handleWifi();
        }
    };
    
    // asks the user whether wifi should be turned on, then restarts discovery
    public void handleWifi(){
		AlertDialog.Builder alert_build = new AlertDialog.Builder(mContext);  
		alert_build.setMessage(mContext.getString(R.string.add_systems_enable_wifi))  
		        .setCancelable(true)  
		        .setPositiveButton(mContext.getString(R.string.yes), 
		        		new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int id) { 	    	
		    	mUserAgreedToTurnOnWifi = true;
		    	new EnableWifiTask(mContext){
		    		@Override
		    		public void doInPostExecute() {
		    			// Retries with the same getAllProcs choice; mUserAgreedToTurnOnWifi is now
		    			// true, so this call does not ask again.
		    			discoverSystems(mGetAllProcs);
		    		}		
		    	}.execute();    	
		        }  
		        })  
		        .setNegativeButton(mContext.getString(R.string.no),
		        		new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int id) {  
		    //no action  
		             }  
		             }); 
		AlertDialog yesno = alert_build.create();  
		yesno.show();        	
    }
    
    public interface ProcessorDiscoveryListener{
    	    	
    	public void onDiscoveredProcessors(List<ProcessorDiscoveryData> procList);
    }
    
    private class DiscoveryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	
            // The message carries no data; the result is read from the static list the thread
            // filled, and the dialog is dismissed even when no listener is set.
            if(mProcessorDiscoveryListener!=null){
            	mProcessorDiscoveryListener.onDiscoveredProcessors(sProcList);
            }
            
            GUIHelper.safelyDismissDialog(mDialog);
        }
    }
    
	
    private class DiscoverSystemsThread extends Thread
    {
    	private boolean isDone = false;
    	
    	private volatile Handler handler;
    	
    	public DiscoverSystemsThread(Handler h)
    	{
    		super();
    		
    		handler = h;
    	}
    	
    	public boolean getIsDone() {
    		return isDone;
    	}
    	/**
    	 * Locks the same monitor as the send in run: a handler set before completion receives
    	 * run's message, and one set after completion gets its own message here.
    	 */
    	public synchronized void setHandler(Handler h) {
    		handler = h;
    		// The result went to the handler before: this one is given it as well.
    		if (isDone) {
    			handler.sendEmptyMessage(0);
    		}
    	}
    	
		@Override
		public void run()
		{
			super.run();
			
			// Uses mContext and mGetAllProcs of the helper that created this thread, not of a
			// helper that later attached its handler.
			ProcessorDiscovery procs = new ProcessorDiscovery((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));
			sProcList = procs.getProcs(DISCOVER_PROCESSORS_TIMEOUT,mGetAllProcs);

			while (handler == null) {
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// isDone is set under the same lock as the send, which is what lets setHandler decide
			// whether it must send again.
			synchronized (this) {
				handler.sendEmptyMessage(0);
				
				isDone = true;
			}
			procs.finishUp();
		}
    }

}
