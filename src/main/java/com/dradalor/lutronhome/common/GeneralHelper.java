package com.dradalor.lutronhome.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.communication.helper.ProcessorDiscoveryHelper;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.procloghelper.ProcLogHelper;
import com.dradalor.lutronhome.procloghelper.ProcLogParams;
import com.dradalor.lutronhomeplus.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GeneralHelper {
	private Activity mActivity;
	private ProcessorSystem mSystem;
	private static String sDeviceInfo;
	private static String sVersion;
	private static String sVersionInfo;
	private static final String SUPPORT_FILE_MIME_TYPE = "application/zip";
	private static final int PROC_POLL_DELAY = 100; //Delay in MS to wait for a response from processor

	static {
		// This runs once, on first use of the class, and needs the global context to be set
		// already. If the package lookup fails, appVersionInfo returns "" and getVersionName
		// returns null.
		Context c = GUIGlobalSettings.getContext();
		// Masking screenLayout leaves only the size bits, a small integer size class.
		sDeviceInfo = "\nscreen size int: " + (GUIGlobalSettings.getContext().
				getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) + "\n" +
				GUIGlobalSettings.getContext().getResources().getDisplayMetrics() + "\nandroid ver: " + Build.VERSION.SDK_INT +
				"\nSupport ID: " + getDeviceSupportID(c);

		String version = "";
		try {
			PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			version = c.getString(R.string.version) + " " + pi.versionName;
			sVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sVersionInfo = version;
	}

	public static String deviceInfo() {
		return sDeviceInfo;
	}

	public static String appVersionInfo() {
		return sVersionInfo;
	}

	public static String getVersionName() {
		return sVersion;
	}

	private static String getBuildYear(Context c) {
		return DateUtils.getDate("yyyy", DateUtils.getBuildDate(c));
	}

	/*
	 * Prints the app version information to a dialog
	 */
	public static void showVersionInfoDialog(Context c)
	{

		String extraData = "";
		if (GUIGlobalSettings.isDevMode()) {
			extraData = deviceInfo();
		}

		final AlertDialog dlgAlert;

		dlgAlert = new AlertDialog.Builder(c)
		.setMessage(sVersionInfo
				+ "\n"
				+ c.getString(R.string.copyright, getBuildYear(c))
				+ "\n\n"
				+ c.getText(R.string.support_forums_label)
				+ "\n"
				+ c.getText(R.string.forum_address_simple)
				+ "\n\n"
				+ c.getText(R.string.tech_support_phone_label)
				+ "\n"
				+ c.getText(R.string.contact_phone)
				+ "\n\n"
				+ c.getText(R.string.contact_web_simple)
				+ "\n\n"
				+ c.getText(R.string.contact_email)
				+ "\n\n"
				+ c.getText(R.string.support_id_label)
				+ "\n"
				+ getDeviceSupportID(c)
				+ "\n\n"
				+ c.getText(R.string.open_source_header)
				+ c.getText(R.string.open_source_info)
				+ extraData)
				.setPositiveButton(R.string.OKButton, null)
				.setTitle(R.string.about_title).setCancelable(true).create();

		dlgAlert.show();

		//add links to e-mail, phone and web
		TextView tv = (TextView) dlgAlert.findViewById(android.R.id.message);
		Linkify.addLinks(tv, Linkify.EMAIL_ADDRESSES);
		addLink(tv,c.getString(R.string.contact_web_simple),c.getString(R.string.contact_web_full));
		addLink(tv,c.getString(R.string.forum_address_simple),c.getString(R.string.forum_address_full));
		addLink(tv,c.getString(R.string.contact_phone),"tel:"+c.getString(R.string.contact_phone));
	}

	//For technical support purposes, to provide a unique customer identifier for this app
	public static String getDeviceSupportID(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String supportID = prefs.getString("dradalor_support_id", null);
		// The ID is generated once and persisted, so every later call returns the same stored
		// value.
		if (supportID == null) {
			// SS is milliseconds with at least two digits, so the formatted part is 16 or 17
			// characters. "AL-" plus 16 gives 19; a three-digit millisecond value such as 345
			// gives 20, and the substring keeps only "34".
			DateFormat dateFormat = new SimpleDateFormat("yyss-mmMM-HHddSS", Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			supportID = "AL-" + dateFormat.format(new Date());
			if (supportID.length() > 19) supportID = supportID.substring(0, 19);
			DebugLog.getInstance().debugLog("Generated new support ID " + supportID);
			prefs.edit().putString("dradalor_support_id", supportID).apply();
		}
		return supportID;
	}

	private static void addLink(TextView textView, String patternToMatch, String link)
	{
		Linkify.TransformFilter filter = new Linkify.TransformFilter()
		{
			@Override
			public final String transformUrl(final Matcher match, String url)
			{
				// Every match is replaced by the fixed link, whatever text matched.
				return link;
			}
		};

		// patternToMatch is compiled as a regex, so characters such as '.' or '+' in the display
		// text act as regex operators, not literals.
		Pattern pattern = Pattern.compile(patternToMatch);
		Linkify.addLinks(textView, pattern, null, null, filter);
	}

	/**
	 * Restarts the app if the project or system models aren't loaded
	 */
	public static boolean rebuildModelsIfNeeded(Activity act) {
		boolean appRestarted = false;
		// Restarting through the splash screen is the path that reloads both models when either
		// one is not loaded.
		if (!Project.getInstance().isLoaded() || !SystemManager.getInstance().isLoaded()) {
			DebugLog.getInstance().debugLog("GRA!");
			restartApp(act);
			appRestarted = true;
		}
		return appRestarted;
	}

	/**
	 * Check if the locale changed, if it did, restart the app so the models are rebuilt for the new language.
	 */
	public static boolean reparseXmlIfLanguageChanged(Activity act, Configuration newConfig) {
		boolean appRestarted = false;
		if (!newConfig.locale.equals(GUIManager.getInstance().getOldLocale())) {
			restartApp(act);
			appRestarted = true;
		}
		return appRestarted;
	}

	/**
	 * Launches the splash screen and clears all other activities
	 */
	public static void restartApp(Activity activity) {
		Intent splashIntent = new Intent(activity, GUISplashScreen.class);
		// CLEAR_TOP finishes the activities above an existing splash screen, and SINGLE_TOP
		// delivers the intent to that instance instead of creating a new one.
		splashIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(splashIntent);
		activity.finish();
	}

	/**
	 * Check if WiFi is enabled
	 * @return boolean true if WiFi is enabled, otherwise false
	 */
	public static boolean isWifiEnabled() {
		WifiManager wifiManager = (WifiManager)GUIGlobalSettings.getContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * Check if it is okay to turn on WiFi automatically under all conditions. Checks if user has enabled it in the 
	 * config menu
	 * @return true if we can enable WiFi, otherwise false
	 */
	public static boolean okayToTurnOnWifi() {
		SharedPreferences prefs = getDradalorDefaultSharedPreferences();
		// The setting is off until the user turns it on.
		return prefs.getBoolean("com.dradalor.lutronhome.enable_wifi_automatically", false);
	}
	
	/**
	 * Enables WiFi
	 * @param checkUserPreferenceBeforeEnablingWiFi if true, only enables WiFi when the user allows it and no remote
	 * access bridge is connected
	 */
	public static void enableWifi(boolean checkUserPreferenceBeforeEnablingWiFi) {
		Context appContext = GUIGlobalSettings.getContext(); 
		// With the flag false, WiFi is enabled unconditionally.
		if ((!checkUserPreferenceBeforeEnablingWiFi 
				|| (okayToTurnOnWifi() && !RemoteAccessManager.getInstance().getRemoteAccessBridgeConnected())) ) {
			WifiManager wifiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
			try {
				wifiManager.setWifiEnabled(true);
			} catch (SecurityException e) { } //exception thrown if it's not available for the user	
		}
	}
	
	/**
	 * Disables WiFi
	 */
	public static void disableWifi() {
		Context appContext = GUIGlobalSettings.getContext();
		WifiManager wifiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
		try {
			wifiManager.setWifiEnabled(false);
		} catch (SecurityException e) { } //exception thrown if it's not available for the user
	}
	
	public static SharedPreferences getDradalorSharedPrefrences() {
		// This is a separate named store, distinct from the default preferences used by
		// getDradalorDefaultSharedPreferences.
		return GUIGlobalSettings.getContext().getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getDradalorDefaultSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(GUIGlobalSettings.getContext());
	}

	/**
	 * Gets the external storage location.  Uses a different API based on Android version.
	 */
	public static File getExternalStorageLocation() {
		// API level 8 is the threshold for switching to the helper class.
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			return ExternalStorageDirectoryForFroyoAndUp.getExternalStorageDirectoryForFroyoAndUp();
		}
		else {
			return Environment.getExternalStorageDirectory();
		}
	}

	public void launchFeedback(Activity activity) {
		launchFeedback(activity, null);
	}

	public void launchFeedback(Activity activity, ProcessorSystem system) {
		// The inner tasks read the activity and system from these fields, so they must be set
		// before either task starts.
		mActivity = activity;
		mSystem = system;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(SUPPORT_FILE_MIME_TYPE);
		String[] toAddresses = new String[] {activity.getString(R.string.contact_email)};
		intent.putExtra(Intent.EXTRA_EMAIL, toAddresses);
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_file_email_subject));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.support_file_email_body));

		// Choosing cancel in the dialog sends no support file at all.
		if (mSystem != null) {
			//Ask if the user wants to get the procLogs
			GUIHelper.makeGenericOkCancelDialogWindow(mActivity,
					mActivity.getString(R.string.support_file_pull_proc_log_confirmation),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fetchProcessorLogs(intent);
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							/* Do nothing */
						}
					});
		}
		else {
			new SupportFileCreatorTask().execute(intent);
		}
	}

	private void fetchProcessorLogs(final Intent intent) {
		ProcessorDiscoveryHelper processorDiscoveryHelper = new ProcessorDiscoveryHelper(mActivity);
		processorDiscoveryHelper.setProcessorDiscoveryListener(new ProcessorDiscoveryHelper.ProcessorDiscoveryListener() {
			@Override
			public void onDiscoveredProcessors(List<ProcessorDiscoveryData> processorList) {
				List<ProcessorDiscoveryData> procList = new ArrayList<ProcessorDiscoveryData>();
				String guid = mSystem.getGuid();
				for (ProcessorDiscoveryData processor : processorList) {
					//Match a discovered system's guid to the system we want
					if (processor.getGuid().equals(guid)) {
						procList.add(processor);
					}
				}
				// This also runs when no discovered processor matches the guid. The task then
				// fetches nothing, and the support file is still created afterwards.
				new FetchProcessorLogsAsyncTask(procList) {
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						new SupportFileCreatorTask().execute(intent);
					}
				}.execute();
			}
			
		});
		processorDiscoveryHelper.discoverSystems(true);
	}

	/**
	 * Removes redundant zeros from URLs (e.g., 010.000.000.000 by changing it to 10.0.0.0)
	 * @hide
	 */
	public static String cleanLeadingZeroesFromURL(String url) {
		String cleanURL = null;

		if (url == null){
			cleanURL = null;
		}
		else {
			String[] octets = url.split("\\.");
			if (octets.length == 4) {
				// Only input with exactly four dot-separated parts is rewritten. Each part must
				// parse as a decimal int, or NumberFormatException escapes. "010" becomes 10
				// because parseInt reads base 10.
				cleanURL = Integer.parseInt(octets[0]) + "." + Integer.parseInt(octets[1]) + "." + Integer.parseInt(octets[2]) + "." + Integer.parseInt(octets[3]);
			}
			else {
				cleanURL = url;
			}
		}
		return cleanURL;
	}

	/**
	 * This method determines the appropriate port number based on whether the
	 * family corresponds to a HomeWorks system.
	 */
	public static int getXMLDownloadPortForFamily(String family) {
		// The comparison is exact and case-sensitive, and a null family throws.
		return (family.equals("Homeworks")) ? 21 : 80;
	}

	public static int getXMLDownloadPortForFamily(SystemType type) {
		return (type == SystemType.HWI) ? 21 : 80;
	}

	/**
	 * Prefixes a zero to every colon-separated component of the HWI address that isn't two characters long, and
	 * adds brackets around the result. Example, passing in 1:3:3, this method will return [01:03:03]
	 */
	public static String padHwiAddressWithZeros(String address) {
		// split drops trailing empty parts, so "1:2:" is treated as "1:2". An empty address gives
		// "[0]".
		String[] components = address.split(":");
		String returnAddress = "[";
		for (int i = 0; i < components.length; i++) {
			if (components[i].length() == 2) {
				returnAddress += components[i];
			} else {
				// Only one zero is added for any length other than 2, so "123" becomes "0123".
				returnAddress += "0" + components[i];
			}
			if (i == components.length - 1) {
				returnAddress += "]";
			} else {
				returnAddress += ":";
			}
		}
		return returnAddress;
	}

    public static String toHexString(byte[] in) {
        StringBuilder sb = new StringBuilder();
        for (byte b : in) {
            // The formatter treats a negative byte as unsigned, so (byte)0xFF prints "FF". Each
            // byte is followed by a space, including the last: {0x0A, 0xFF} gives "0A FF ".
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    public static boolean usesValidTelnetLogin(ProcessorSystem system) {
    	return usesValidTelnetLogin(system.getTelnetUsername(), system.getSystemType());
    }

    public static boolean usesValidTelnetLogin(String username, SystemType systemType) {
    	boolean valid = true;
    	// A missing username is accepted. System types not listed in the switch are also accepted.
    	if (username == null) {
    		valid = true;
    	}
    	else {
    		switch (systemType) {
    		case RADIORA2:
    			try {
    				// valueOf succeeds only on an exact, case-sensitive match with a constant
    				// name, which marks the username as restricted.
    				DradalorConstant.RA2RestrictedUsernames.valueOf(username);
    				valid = false; //the username is in the restricted list
    			} catch (IllegalArgumentException e) {
    				valid = true;
    			}
    			break;
    		case HWI:
    			try {
    				DradalorConstant.HWIRestrictedUsernames.valueOf(username);
    				valid = false; //the username is in the restricted list
    			} catch (IllegalArgumentException e) {
    				valid = true;
    			}
    			break;
    		case HWQS:
    			try {
    				DradalorConstant.HWQSRestrictedUsernames.valueOf(username);
    				valid = false; //the username is in the restricted list
    			} catch (IllegalArgumentException e) {
    				valid = true;
    			}
    			break;
    		case CCT:
    			try {
    				DradalorConstant.CCTRestrictedUsernames.valueOf(username);
    				valid = false; //the username is in the restricted list
    			} catch (IllegalArgumentException e) {
    				valid = true;
    			}
    			break;
    		}
    	}
    	return valid;
    }

	public static boolean nullSafeEquals(Object o1, Object o2) {
		boolean objectsAreEqual = true;
		// Two nulls count as equal. Otherwise equality is decided by o1.equals.
		if (o1 == null) {
			if (o2 != null) {
				objectsAreEqual = false;
			}
		}
		else if (o2 == null || !o1.equals(o2)) {
			objectsAreEqual = false;
		}
		return objectsAreEqual;
	}

	/**
	 * Parses a String into a Date.
	 *
	 * @param dateString  The String to parse.
	 * @param dateFormat  The DateFormat used to parse the String.
	 *
	 * @return The Date, or null if parsing fails.
	 */
	public static Date parseDateString(String dateString, DateFormat dateFormat) {
		Date date = null;
		try {
			date = dateFormat.parse(dateString);
		}
		catch (ParseException e) {
			DebugLog.getInstance().debugLog("Invalid date string: " + dateString);
		}
		return date;
	}

	/**
     *  Concatenates the non-null arguments into a string in a null safe way.
     *  @param args the objects to concatenate
     *  @return the concatenated string, or null if no arguments were given
     * */
	public static String concatenateString(Object... args) {
		// No arguments returns null, but arguments that are all null return "".
		String concatenatedString = null;
		if ((args != null) && (args.length > 0)) {
			StringBuilder sbConcatenated = new StringBuilder();
			for(Object arg : args){
				if(arg != null){
					sbConcatenated.append(arg);
				}
			}
			concatenatedString  = sbConcatenated.toString();
		}

		return concatenatedString;
	}

	/**
	 * positionFromLast counts from 1 at the last character: "0101" with position 1 checks index 3
	 * and returns true. A position longer than the string returns false. Position 0 or below
	 * indexes past the end and throws.
	 */
	public static boolean isBitOn(String binaryString, int positionFromLast) {
		int index = binaryString.length() - positionFromLast;
		return (index >= 0) && (binaryString.charAt(index) == '1');
	}

	private class SupportFileCreatorTask extends AsyncTask<Intent, Void, Intent> {
		private ProgressDialog mDialog;

		@Override
		protected Intent doInBackground(Intent... intents) {
			// The command is sent before the support file is built, and the one-second sleep
			// leaves time for the reply to arrive first.
			TelnetManager.getInstance().sendCommands("?system,13");
			try{
				// give the processor time to respond before the support file is created
				Thread.sleep(1000); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			File supportFile = new SupportFileCreator(mActivity).createSupportFile();
			if (supportFile != null) {
				intents[0].putExtra(Intent.EXTRA_STREAM, Uri.fromFile(supportFile));
			}
			// The same intent is always returned, so the send screen opens even when no file was
			// attached.
			return intents[0];
		}

		@Override
		protected void onPostExecute(Intent intent) {
			super.onPostExecute(intent);
			GUIHelper.safelyDismissDialog(mDialog);
			if (intent != null) {
				mActivity.startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.support_file_creation_progress), true, false);
		}
	}

	//For RA2 and HWQS systems, fetch the logs so they can be included
	private class FetchProcessorLogsAsyncTask extends AsyncTask<Void, Integer, Void> {
		private volatile boolean mProcLogDone = false;
		private ProgressDialog mDialog;
		private List<ProcLogParams> procLogList;
		private String mCurrentSystemName = "";
		private int mTotalProcLogChunksReceived = 0;
		private volatile int mCurrentChunk = 0;
		private int currentLogIndex = 0;
		private final List<ProcessorDiscoveryData> mProcessorList;

		public FetchProcessorLogsAsyncTask(List<ProcessorDiscoveryData> processorList) {
			mProcessorList = processorList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.support_file_pull_proc_log_progress), true, false);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			GUIHelper.safelyDismissDialog(mDialog);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress is the chunk count of finished logs on this processor, plus the current
			// chunk, plus getTotalCommands for each earlier processor. With 10 commands per
			// processor, the second processor at 3 finished and chunk 2 shows 15 of 20 when there
			// are two processors.
			final String update = mActivity.getString(R.string.support_file_pull_proc_log_incremental_progress,
					mCurrentSystemName, mTotalProcLogChunksReceived + values[0] + ProcLogHelper.getInstance().getTotalCommands() * currentLogIndex,
					ProcLogHelper.getInstance().getTotalCommands() * mProcessorList.size());
			super.onProgressUpdate(values);
			if (mDialog != null) {
				mDialog.setMessage(update);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if ((mProcessorList != null) && (mProcessorList.size() > 0)) {
				for (ProcessorDiscoveryData processor : mProcessorList) {
					TelnetDisconnectReceiver disconnectReceiver = new TelnetDisconnectReceiver() {
						@Override
						public void telnetDisconnected() {
							DebugLog.getInstance().debugLog("Telnet was Disconnected");
						}
					};
					TelnetManager.getInstance().addTelnetDisconnectReceiver(disconnectReceiver);

					if ((mSystem != null) && ((mSystem.getSystemType() == SystemType.RADIORA2) || (mSystem.getSystemType() == SystemType.HWQS))) {
						if (TelnetManager.getInstance().connectSilentlyAsAdmin(mSystem)) {
							mCurrentSystemName = mSystem.getName();
							procLogList = ProcLogHelper.getInstance().getLogsToRetrieve(mSystem, processor.getCodeVersion());
							mTotalProcLogChunksReceived = 0;
							for (final ProcLogParams procLog : procLogList) {
								DebugLog.getInstance().debugLog("Getting next log");
								getSpecifiedProcLog(procLog);
								// This accumulates only after the log finishes, so
								// onProgressUpdate adds the live chunk number on top.
								mTotalProcLogChunksReceived += procLog.getLogChunks().length;
							}
							TelnetManager.getInstance().removeTelnetDisconnectReceiver(disconnectReceiver);
							TelnetManager.getInstance().disconnectFromSocket();
						}
					}
					// This advances even when the connection fails, so the progress offset still
					// moves on to the next processor.
					currentLogIndex++;
				}
			}
			return null;
		}

		private void getSpecifiedProcLog(final ProcLogParams procLog) {
			//Reset log flag and chunk location to 0 since we're starting a new log
			mProcLogDone = false;
			mCurrentChunk = 0;
			final int totalChunks = procLog.getLogChunks().length;

			//NOTE, WARNING: This prevents telnet receivers from being used elsewhere while we are logging these in the background
			TelnetManager.getInstance().clearAllListeners();
			Logger loggerProc = new Logger("/lutronlogs/", procLog.getLogFilename());

			loggerProc.startLogging(procLog.getLogName() + " Start");
			//Listen for commands from the procLog and then either log them or stop logging if we are at the end of a log
			TelnetManager.SystemEventLogReceiver logReceiver = new TelnetManager.SystemEventLogReceiver() {
				@Override
				public void systemEventLogReceived(String eventLog) {
					loggerProc.logMessage(eventLog);
					// Either the end tag or the processor rejecting a command ends the current
					// chunk. The next chunk is sent only after that reply, so chunks go out
					// strictly one at a time.
					if (eventLog.contains(procLog.getEndTag()) || eventLog.contains("is an unknown command")) {
						// mCurrentChunk already counts the sent chunks, so equality means the
						// reply to the last chunk has arrived.
						if (mCurrentChunk == totalChunks) { /* End of the log */
							mProcLogDone = true;
						} else { //Send commands for the rest of the page by using the chunks of log commands
							TelnetManager.getInstance().sendCommands(procLog.getLogChunks()[mCurrentChunk]);
							mCurrentChunk++;
							publishProgress(mCurrentChunk);
						}
					}
				}
			};
			TelnetManager.getInstance().addSystemEventLogReceiver(logReceiver);

			//Add a disconnect receiver in case the system rejects and disconnects this from the procLog
			TelnetDisconnectReceiver disconnectReceiver = new TelnetDisconnectReceiver() {
				@Override
				public void telnetDisconnected() {
					loggerProc.logMessage("Telnet Disconnected during " + procLog.getLogName());
					mProcLogDone = true;
				}
			};
			TelnetManager.getInstance().addTelnetDisconnectReceiver(disconnectReceiver);

			//Send the telnet commands
			if (procLog.getLogChunks() != null) {
				//Send the first chunk of commands, then wait
				TelnetManager.getInstance().sendCommands(procLog.getLogChunks()[mCurrentChunk++]);
				publishProgress(mCurrentChunk);
				int timer = 0;
				//Check timer and if it times out, just stop
				while (!mProcLogDone && (timer <= procLog.getCommandTimeout())) {
					try {
						Thread.sleep(PROC_POLL_DELAY);
						timer += PROC_POLL_DELAY;
					} catch (InterruptedException exception) {
						exception.printStackTrace();
					}
				}
				loggerProc.stopLogging(procLog.getLogName() + " End");
				TelnetManager.getInstance().removeSystemEventLogReceiver(logReceiver);
				TelnetManager.getInstance().removeTelnetDisconnectReceiver(disconnectReceiver);
			}

		}
	}

	private static class DateUtils {
		public static String getDate(String dateFormat, long currenttimemillis) {
			SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
			// DateFormat.format accepts a Number and reads it as milliseconds since the epoch.
			return df.format(currenttimemillis);
		}

		/**
		 * Gets the "date" / "time" that the APK was built, formatted as ms since 1/1/1970.
		 *
		 * @param context  The context
		 *
		 * @return The build time, formatted as ms since epoch; the current time if it can't be read
		 */
		public static long getBuildDate(Context context) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
				ZipFile zf = new ZipFile(ai.sourceDir);
				// The build time is taken from the timestamp of the manifest entry inside the
				// installed APK.
				ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");
				long time = ze.getTime();
				zf.close();
				return time;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return System.currentTimeMillis();

		}
	}
}
