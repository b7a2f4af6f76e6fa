/*
 * Keeps a remote telnet session to the home control system alive from the UI. A connectivity
 * broadcast receiver, disconnect messages and explicit calls all funnel into reconnectIfNeeded,
 * which checks the session off the main thread and, when it is down, runs a worker thread that
 * reconnects while a progress dialog shows. A failed reconnect is reported through a
 * caller-supplied Handler; a success may send the user to the splash screen when the system's XML
 * needs updating. Static state tracks whether the user postponed an XML resync, and which resync
 * dialog is showing, across all helper instances.
 */
package com.dradalor.lutronhome.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.crittercism.app.Crittercism;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.XMLManager;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

public class TelnetReconnectHelper {
    
    // member variables
	private ProgressDialog mDialog;
	/**
	 * Yes/no popup offering a retry; dismissed before each reconnect so it never stacks over the
	 * progress dialog.
	 */
	private AlertDialog mTelnetDisconnectedErrorMessage;
	private ConnectionMonitor mConnectionReceiver;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Written by the reconnect worker thread and read on the UI thread, hence volatile.
	 */
	private volatile boolean mTelnetConnected;
    /**
     * Kept so a second reconnect request can reuse a thread that is still running instead of
     * starting another.
     */
    private ReconnectTelnetThread mReconnectTelnetThread;
    private Handler mTelnetDisconnectHandler = new DisconnectHandler(this);
    
    // static members for XML Update detection
    private static boolean sXMLUpdatePostponed = false;
    /**
     * Export date the user chose to sync later, reused by showResyncDialogWithDismissOption when
     * no new date is passed.
     */
    private static String sXMLDatePostponed;
    /**
     * Static so dismissPopups on any helper can find the dialog, whichever helper or caller
     * created it.
     */
    private static Dialog sResyncDialog;
    
	private static final String TAG = "TelnetReconnectHelper"; 
    
	// PUBLIC METHODS
    
    public TelnetReconnectHelper(Context c, Handler h) {
    	DebugLog.getInstance().debugLog(TAG);
    	mContext = c;
    	mHandler = h;
    	mConnectionReceiver = new ConnectionMonitor();
        // Registration happens at construction, so every instance must later call
        // stopMonitoringConnection while mContext is still set.
        startMonitoringConnection();
    }
    
    public boolean connected() {
    	return mTelnetConnected;
    }
    
	// reconnect to Telnet via UI
	private void reconnect() {
    	DebugLog.getInstance().debugLog(TAG + " reconnect");
    	// When a thread is still alive, its handler is swapped for the current one, so the failure
    	// notice reaches whoever asked last rather than a stale screen.
    	GUIHelper.safelyDismissDialog(mTelnetDisconnectedErrorMessage);
    	// if there is still a thread in the middle of reconnecting, just update 
    	// the handler so that it can run once it gets released from the Telnet
    	// object
    	if (mReconnectTelnetThread != null && mReconnectTelnetThread.isAlive()) {
    		mReconnectTelnetThread.setHandler(mHandler);
    		DebugLog.getInstance().debugLog(TAG + " reconnect handler set");
    	}
    	else if (mContext != null) {
			try {
		    	// The progress dialog is created once and then reshown, so repeated reconnects
		    	// reuse one dialog instead of stacking new ones.
		    	if (mDialog == null) {
		    		mDialog = ProgressDialog.show(mContext, "", 
		                    mContext.getString(R.string.connecting_to_system), true, true);
		    		mDialog.setCanceledOnTouchOutside(false);
		    	}
		    	else if (!mDialog.isShowing()) {
		    		mDialog.show();
		    	}
		    	mReconnectTelnetThread = new ReconnectTelnetThread(mHandler);
		    	mReconnectTelnetThread.start();
			}
			catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
    	}
	}
    
    public void reconnectIfNeeded() {
    	DebugLog.getInstance().debugLog(TAG + " reconnectIfNeeded");
    	// The connection check runs in an AsyncTask, so reconnect() and its dialogs always start
    	// from onPostExecute on the main thread.
    	CheckProcConnectionTask check = new CheckProcConnectionTask();
		check.execute();
    }
    
    public void dismissPopups() {
    	GUIHelper.safelyDismissDialog(mDialog);
    	GUIHelper.safelyDismissDialog(mTelnetDisconnectedErrorMessage);
    	// The resync dialog is static and shared by all helpers, so dismiss it only when it was
    	// built on this helper's context, which the dialog's themed context wraps.
    	if (sResyncDialog != null && ((ContextWrapper) sResyncDialog.getContext()).getBaseContext() == mContext) {
    		GUIHelper.safelyDismissDialog(sResyncDialog);
    	}
    }
    
    public void nullOutContext() {
    	mContext = null;
    }
    
    public void handleDisconnect() {
    	DebugLog.getInstance().debugLog(TAG + " handleDisconnect");
    	// Posting a message moves disconnect handling onto the handler's thread, whichever thread
    	// reports the disconnect.
    	mTelnetDisconnectHandler.sendEmptyMessage(0);
    }
    
	public void showNoTelnetConnectionPopup() {
		// Skipped with no context or while the remote-access payment popup is up, so the two
		// popups never overlap.
		if(mContext != null && !RemoteAccessManager.getInstance().paymentPopupShowing()){
			final AlertDialog.Builder alert_build = new AlertDialog.Builder(mContext);
	    	alert_build.setMessage(mContext.getString(R.string.telnet_connection_not_established))
	    			.setCancelable(false)
			    	.setPositiveButton(mContext.getString(R.string.yes),
			    	new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
							reconnect();
			    		}
			    	})
			    	.setNegativeButton(mContext.getString(R.string.no),
			    	new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
		    				// Declining a retry opens the system list so the user can pick or edit
		    				// another system.
		    				Intent i = new Intent(mContext, GUIEditSystems.class);
		    				mContext.startActivity(i);	
			    		}
			    	});
	    	mTelnetDisconnectedErrorMessage = alert_build.create();
	    	try {
	    		mTelnetDisconnectedErrorMessage.show();
	    	} catch (WindowManager.BadTokenException e) {
	    		e.printStackTrace();
	    	}
		}
	}
	
	public void checkIfXmlIsOutOfDate(Context c) {
		// Polling for a stale XML export runs only when CompatibilityManager reports no XML
		// monitoring support.
		if (!CompatibilityManager.isXMLMonitoringSupported()) {
			DebugLog.getInstance().debugLog(TAG + " checkIfXmlIsOutOfDate");
	        CheckXmlTimestampTask task = new CheckXmlTimestampTask();
	        task.execute(c);
		}
	}
    
    public static void setXMLUpdatePostponed() {
    	sXMLUpdatePostponed = true;
    }
    
    public static void setXMLUpdatePostponedDate(String date) {
    	sXMLDatePostponed = date;
    }
    
    /**
     * Read-and-clear: if the flag is true, the first call returns true and later calls return
     * false until setXMLUpdatePostponed runs again.
     */
    public static boolean getXMLUpdatePostponed() {
    	boolean temp = sXMLUpdatePostponed;
    	sXMLUpdatePostponed = false;
    	return temp;
    }
    
    /**
     * Reads the flag without clearing it, unlike getXMLUpdatePostponed.
     */
    public static boolean checkXMLUpdatePostponed() {
    	return sXMLUpdatePostponed;
    }
    
    public static void showResyncDialog(final Context c) {
    	final AlertDialog.Builder alert_build = new AlertDialog.Builder(c);
    	// Not cancelable, so OK, which reloads through the splash screen with the last-state
    	// extra, is the only way out.
    	alert_build.setMessage(c.getString(R.string.resynchronize)).setCancelable(false)
        	.setNeutralButton(c.getString(R.string.OKButton),
	       	new DialogInterface.OnClickListener() {
	       		public void onClick(DialogInterface dialog, int which) {
	       			DebugLog.getInstance().debugLog(TAG + " showResyncDialog > OK: going to splash");
	       			Intent intent = new Intent(c, GUISplashScreen.class);
	       			intent.putExtra("com.dradalor.lutronhome.load_last_state", true);
	                c.startActivity(intent);
	            }
	        });
    	sResyncDialog = alert_build.create();
   		try {
   			sResyncDialog.show();
   		} catch (WindowManager.BadTokenException e) {
   			e.printStackTrace();
   		}
    }
    
    public static void showResyncDialogWithDismissOption(final Context c, String dateSent) {
    	final String s;
    	// The date comes from dateSent first, then from a postponed date; e.g. a null dateSent
    	// with a postponed date of "X" syncs to "X", and with neither nothing is shown.
    	if (dateSent != null) {
    		s = dateSent;
    	}
    	else if (sXMLDatePostponed != null) {
    		s = sXMLDatePostponed;
    	}
    	else {
    		return;
    	}
    	final AlertDialog.Builder alert_build = new AlertDialog.Builder(c);
    	alert_build.setMessage(c.getString(R.string.resynchronize_with_dismiss_option)).setCancelable(true)
	       	.setNegativeButton(c.getString(R.string.synchronize_later),
	            new DialogInterface.OnClickListener() {
	       		public void onClick(DialogInterface dialog, int which) {
	       			// Choosing later stores both the date and the flag, so a later call with a
	       			// null dateSent can still offer this same date.
	       			setXMLUpdatePostponedDate(s);
	       			setXMLUpdatePostponed();
	       			dialog.cancel();
	       		}
	        })
	        .setNeutralButton(c.getString(R.string.synchronize),
		       	new DialogInterface.OnClickListener() {
		       		public void onClick(DialogInterface dialog, int which) {
		       			reloadXMLWithDate(c, s);
		            }
		        });
    	sResyncDialog = alert_build.create();
   		try {
   			sResyncDialog.show();
   		} catch (WindowManager.BadTokenException e) {
   			e.printStackTrace();
   		}
    }

    public static void reloadXMLWithDate(Context c, String date) {
    	try {
			// If no system is loaded the error is only logged and the splash screen still opens.
			SystemManager.getInstance().getDefaultSystem().setRuntimeExportDateAndTime(date);
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		}
   		DebugLog.getInstance().debugLog(TAG + " reloadXMLWithDate: going to splash");
   		Intent intent = new Intent(c, GUISplashScreen.class);
   		intent.putExtra("com.dradalor.lutronhome.load_last_state", true);
        c.startActivity(intent);
    }
    
    // PRIVATE METHODS
    
    // checks if XML file is loaded
    // if it's not loaded, goes to the splash screen
    private boolean checkIfXMLFileIsLoaded() {
    	DebugLog.getInstance().debugLog(TAG + " checkIfXMLFileIsLoaded");
		// Returns true when mContext is null, even if the project is not loaded, because nothing
		// can be launched without a context.
		if (!Project.getInstance().isLoaded() && mContext != null) {
			DebugLog.getInstance().debugLog(TAG + " checkIfXMLFileIsLoaded, going to splash");
			Intent intent = new Intent(mContext, GUISplashScreen.class);
			mContext.startActivity(intent);
			return false;
		}
		return true;
    }

	// opens up a thread and reconnects to telnet
	// if unsuccessful, notifies the handler once one has been set
	// if successful, dismisses the progress dialog and goes to splash if an XML update is required
    private class ReconnectTelnetThread extends Thread {
    	
    	/**
    	 * Volatile because setHandler runs on the UI thread while run() polls this field on the
    	 * worker thread.
    	 */
    	private volatile Handler handler;
    	
    	public ReconnectTelnetThread(Handler h) {
    		this.handler = h;
    	}
    	
    	public void setHandler(Handler h) {
    		this.handler = h;
    	}
    	
        private static final int TELNET_RECONNECT_THREAD_POLL_DELAY = 25;
        /**
         * The 10000 ms limit polled in 25 ms steps gives at most 400 checks for a handler before
         * giving up.
         */
        private static final int TELNET_RECONNECT_THREAD_TIMEOUT = 1000 * 10;
    	
		public void run() {
			super.run();
			DebugLog.getInstance().debugLog(TAG + " ReconnectTelnetThread run");
			GeneralHelper.enableWifi(true);
            if(checkIfXMLFileIsLoaded()) {
            	// Bridge info is reset before reconnecting, and reconnectTelnet(null) blocks this
            	// thread until it reports success or failure.
            	RemoteAccessManager.getInstance().resetBridgeInfo();
            	mTelnetConnected = TelnetManager.getInstance().reconnectTelnet(null);
            	if (!mTelnetConnected) {
            		long elapsedTimeInThread = 0;
            		// A null handler means no caller is waiting yet, so the thread waits for
            		// setHandler rather than dropping the failure notice.
            		while (handler == null) {
            			try {
            				Thread.sleep(TELNET_RECONNECT_THREAD_POLL_DELAY);
            				elapsedTimeInThread += TELNET_RECONNECT_THREAD_POLL_DELAY;
            				if (elapsedTimeInThread >= TELNET_RECONNECT_THREAD_TIMEOUT) {
            					// On timeout the progress dialog is closed and a handled exception
            					// is logged to Crittercism so the stuck thread is recorded without
            					// crashing.
            					GUIHelper.safelyDismissDialog(mDialog);
            					Throwable handeledException = new Exception(TAG + ": Telnet reconnect thread got stuck",
            							null);
            					Crittercism.logHandledException(handeledException);
                        		return;
            				}
                        } catch (InterruptedException e) {
                        	GUIHelper.safelyDismissDialog(mDialog);
                            e.printStackTrace();
                            return;
                        }
            		}
                	DebugLog.getInstance().debugLog(TAG + " ReconnectTelnetThread run bumping handler");
            		handler.sendEmptyMessage(0);
            	}
            	else {
            	// The interim-update check is read before XML monitoring is enabled, and its
            	// result decides whether to reload through the splash screen.
            	boolean isInterimXMLDownloadReq = XMLManager.isInterimXMLUpdateRequired();
            	XMLManager.enableXMLMonitoring();
	            	GUIHelper.safelyDismissDialog(mDialog);
	            	if (isInterimXMLDownloadReq) {
	        			if (mContext != null) {
		        			DebugLog.getInstance().debugLog(TAG + " ReconnectTelnetThread going to splash");
		        			Intent intent = new Intent(mContext, GUISplashScreen.class);
		        			mContext.startActivity(intent);
	        			}
	            	}
            	}
            }
		}
    }

    // checks if Telnet is connected and reconnects if it is not
    private class CheckProcConnectionTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders the two, so no
         * extra sync is needed.
         */
        private boolean connected = false;

        @Override
        protected Void doInBackground(Void... params) {
        	DebugLog.getInstance().debugLog(TAG + " CheckProcConnectionTask doInBackground");
        	if (TelnetManager.getInstance().isConnected()) {
        		connected = true;
        	}
        	return null;
        }

        protected void onPostExecute(Void result) {
        	// Only a session TelnetManager reports as down leads to a reconnect; a live one is
        	// left alone.
        	if (!connected) {
            	reconnect();
        	}
        }
         
     }
    
    private class TelnetDisconnectedTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
        	TelnetManager.getInstance().onTelnetDisconnected();
            return null;
        }

     }
    
    private class CheckXmlTimestampTask extends AsyncTask<Context, Void, Context> {

    	private boolean updateRequired = false;
    	
		@Override
		protected Context doInBackground(Context... params) {
        	DebugLog.getInstance().debugLog(TAG + " CheckXmlTimestampTask doInBackground");
			if (XMLManager.isInterimXMLUpdateRequired()) {
				updateRequired = true;
			}
			// The Context passes through as the task result so onPostExecute can build the dialog
			// on it on the main thread.
			return params[0];
		}
    	
		@Override
		protected void onPostExecute(Context result) {
			if (updateRequired) {
				// Uses the non-dismissable resync dialog, so the user must reload.
				showResyncDialog(result);
			}
		}
    }
    
    /**
     * Static nested class, so it holds no implicit outer reference and reaches the helper only
     * through getTarget().
     */
    private static class DisconnectHandler extends DradalorHandler<TelnetReconnectHelper> {
        public DisconnectHandler(TelnetReconnectHelper target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
        	DebugLog.getInstance().debugLog(TAG + " mTelnetDisconnectHandler handleMessage");
        	getTarget().reconnectIfNeeded();
        	// reconnectIfNeeded only starts an async check, so this reads the flag as it stood
        	// before that check, and the popup can appear while a reconnect is also starting.
        	if (!getTarget().mTelnetConnected) {
        		getTarget().showNoTelnetConnectionPopup();
        	}
        }
    }
    
	// CONN_MONITOR METHODS
    
    private synchronized void startMonitoringConnection() {
    	IntentFilter aFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    	mContext.registerReceiver(mConnectionReceiver, aFilter);               	
    }
    
    public synchronized void stopMonitoringConnection() {
    	// Unregisters from the same context used to register, so it must run before nullOutContext
    	// clears it.
    	mContext.unregisterReceiver(mConnectionReceiver);
    }
    
    private class ConnectionMonitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	DebugLog.getInstance().debugLog(TAG + " ConnectionMonitor onReceive");
            boolean connectivity = false;
            // A reconnect is tried only when the broadcast reports connectivity and the active
            // network is connected mobile or Wi-Fi; other types such as Ethernet are ignored.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                ConnectivityManager connectivityManager = (ConnectivityManager)   
                       context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo aNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (connectivity && aNetworkInfo != null && aNetworkInfo.isConnected() &&
                        (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || 
                         aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                	reconnectIfNeeded();
                }
            }
        }
    }
}
