/*
 * Keeps one shared telnet session to a processor system and turns its incoming text into listener
 * callbacks. The session is opened from a ProcessorSystem's address, port and credentials, either
 * directly or through a remote-access bridge. The Telnet client pushes each received chunk to
 * telnetDataReceived. That method rejoins lines split across chunks and passes the text to the
 * TelnetParsingStrategy parse methods, each with its own listener set. Request/response calls
 * (tweak, build, HVAC query, XML timestamp) switch mBufferState to saveinput so replies pile up in
 * mBuffer, send a command, poll mBuffer every 100 ms until a known reply or a timeout, then clear
 * it. The strategies are only loaded by attemptConnection, so parsing and timestamp calls rely on
 * a connection attempt having run first.
 */
package com.dradalor.lutronhome.manager;

import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.Logger;
import com.dradalor.lutronhome.common.DradalorWeakSet;
import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.communication.Telnet;
import com.dradalor.lutronhome.communication.remoteaccess.messages.InitiateTcpBridgeResponse;
import com.dradalor.lutronhome.communication.strategy.LoginStrategy;
import com.dradalor.lutronhome.listener.GreenModeReceiver;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.listener.LEDUpdateReceiver;
import com.dradalor.lutronhome.listener.SecurityUpdateReceiver;
import com.dradalor.lutronhome.listener.SystemInfoUpdateReceiver;
import com.dradalor.lutronhome.listener.SystemNaturalTimerReceiver;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.listener.VacationUpdateReceiver;
import com.dradalor.lutronhome.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.strategy.InterimXmlUpdateStrategy;
import com.dradalor.lutronhome.manager.strategy.TelnetParsingStrategy;
import com.dradalor.lutronhome.model.ProcessorSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Set;

/**
 * Registers itself with each new Telnet client as its data receiver, so data, connect, bad-login
 * and disconnect callbacks from the client all arrive in this one instance.
 */
public class TelnetManager implements TelnetDataReceiver {

	private static final String TELNET_LOG_FILE_BASE_NAME = "Telnet";
	/**
	 * Every waiting loop sleeps this long between checks and adds it to its timer, so the timers
	 * count sleep time only.
	 */
	private static final int POLL_DELAY = 100; // in ms
	/**
	 * This is 4000 ms for direct connections and is raised to 20000 when connecting through a
	 * bridge. It is both the connect timeout and the bound of the XML timestamp waits, which at
	 * 4000 ms means at most 40 polls.
	 */
	private int mTimeout = 4000;

	/**
	 * disconnecting is set by disconnectFromSocket before the client closes. onTelnetDisconnected
	 * can then tell a requested close from an unexpected drop, because the state is still
	 * connected only after a drop.
	 */
	private enum ConnectionStates {
		disconnected,
		connecting,
		connected,
		disconnecting
	}

	/**
	 * While saveinput is set, telnetDataReceived appends to mBuffer. With dropinput the buffer is
	 * left alone, so it only gathers text during a request wait.
	 */
	private enum BufferStates {
		dropinput,
		saveinput
	}

	/**
	 * Each set is handed whole to the matching parse method of the parsing strategy, which decides
	 * which receivers to call for a given chunk.
	 */
	private Set<LEDUpdateReceiver> mLEDListeners;
	private Set<ZoneUpdateReceiver> mZoneListeners;
	private Set<HVACUpdateReceiver> mHVACListeners;
	private Set<TimeclockUpdateReceiver> mTimeClockModeListners;
	private Set<SystemNaturalTimerReceiver> mSystemTimeListners;
	private Set<GreenModeReceiver> mGreenModeListeners;
	private Set<VacationUpdateReceiver> mVacationModeListeners;
	private Set<SecurityUpdateReceiver> mSecurityModeListeners;
	private Set<TelnetDisconnectReceiver> mTelnetDisconnectListeners;
	private Set<SystemInfoUpdateReceiver> mSystemInfoListeners;
	private Set<XMLMonitoringNoticeReceiver> mXMLMonitoringListeners;
	private Set<SystemEventLogReceiver> mSystemEventLogListeners;
	private ConnectionStates mConnectionState;
	private Telnet mTelnetClient;
	private Logger mLogger;

	//////////////////////////// SINGLETON STUFF ////////////////////////////////////

	private TelnetManager() {
		mTelnetClient = new Telnet();
		mTelnetClient.addTelnetDataReceiver(this);
		mConnectionState = ConnectionStates.disconnected;
		mBufferState = BufferStates.dropinput;
		mBuffer = "";
		mLEDListeners = new DradalorWeakSet<LEDUpdateReceiver>();
		mZoneListeners = new DradalorWeakSet<ZoneUpdateReceiver>();
		mHVACListeners = new DradalorWeakSet<HVACUpdateReceiver>();
		mTimeClockModeListners = new DradalorWeakSet<TimeclockUpdateReceiver>();
		mSystemTimeListners = new DradalorWeakSet<SystemNaturalTimerReceiver>();
		mGreenModeListeners = new DradalorWeakSet<GreenModeReceiver>();
		mVacationModeListeners = new DradalorWeakSet<VacationUpdateReceiver>();
		mSecurityModeListeners = new DradalorWeakSet<SecurityUpdateReceiver>();
		mTelnetDisconnectListeners = new DradalorWeakSet<TelnetDisconnectReceiver>();
		mSystemInfoListeners = new DradalorWeakSet<SystemInfoUpdateReceiver>();
		mXMLMonitoringListeners = new DradalorWeakSet<XMLMonitoringNoticeReceiver>();
		mSystemEventLogListeners = new DradalorWeakSet<SystemEventLogReceiver>();
		mLogger = new Logger("/lutronlogs/", TELNET_LOG_FILE_BASE_NAME);
		mLogger.startLogging(this.getClass().getSimpleName());
	}

	/**
	 * The JVM initialises this holder class once, on the first call to getInstance, so at most one
	 * TelnetManager is ever constructed.
	 */
	private static class TelnetManagerSingletonHolder {
		private static final TelnetManager instance = new TelnetManager();
	}

	public static TelnetManager getInstance()  {
		return TelnetManagerSingletonHolder.instance;
	}
	//////////////////////////// END OF SINGLETON STUFF ////////////////////////////////////

	private String mBuffer;
	private BufferStates mBufferState;
	/**
	 * Set by the client's bad-login callback. It is cleared by connect and by a demo-system
	 * reconnect, and read through wasBadLogin.
	 */
	private boolean mBadLogin;

	/**
	 * These are fetched from StrategyStore in attemptConnection, so they stay null until the first
	 * connection attempt.
	 */
	private InterimXmlUpdateStrategy mXmlUpdateStrategy;
	private TelnetParsingStrategy mTelnetParsingStrategy;
	/**
	 * Holds the whole buffer as it stood when a build reply was recognised, not just the reply
	 * line.
	 */
	private String mLastBuildSuccess;
	
	/**
	 * The same array is passed to the client's connect and later to
	 * SystemManager.setEditPermissions once the client reports it is connected.
	 */
	private EditPermissionType[] mPcapStatus = {
			EditPermissionType.None, EditPermissionType.None, EditPermissionType.None
	};
	/**
	 * Lowered during timestamp queries so the processor's timestamp replies are not reported to
	 * XML monitoring listeners as notices.
	 */
	private boolean mNotifyMonitoringListeners = true;
	/**
	 * Holds the text after the last newline of a truncated chunk until the next chunk arrives to
	 * complete it.
	 */
	private String mIncompleteDataFromTelnet = "";

	public void clearAllListeners() {
		mLEDListeners.clear();
		mZoneListeners.clear();
		mHVACListeners.clear();
		mTelnetDisconnectListeners.clear();
		mTimeClockModeListners.clear();
		mSystemTimeListners.clear();
		mGreenModeListeners.clear();
		mVacationModeListeners.clear();
		mSecurityModeListeners.clear();
		mSystemInfoListeners.clear();
		mXMLMonitoringListeners.clear();
		mSystemEventLogListeners.clear();
	}

	public interface ConnectionProgress {
		public void update(String msg);
	}

	/**
	 * Gets the default system and closes any current connection. A demo system counts as success
	 * without a socket. A remote-access system that needs no new remote login tries a local
	 * connection first when Wi-Fi is on. If that fails it makes a bridge request, but only when no
	 * bridge is connected yet, and returns that attempt's result. Every other path ends with one
	 * direct attempt using the system's own settings. Returns false when no default system is
	 * loaded.
	 */
	public boolean reconnectTelnet(ConnectionProgress progress) {
		debugLog("reconnectTelnet");
		boolean success = false;

		ProcessorSystem defaultSystem = null;
		try {
			// A SystemNotLoadedException leaves defaultSystem null, which is then treated as a
			// failed reconnect.
			defaultSystem = SystemManager.getInstance().getDefaultSystem();
		} catch (SystemNotLoadedException e) {
		}
		// The current connection is closed even when no system is found, so this call always drops
		// the old session.
		disconnectFromSocket();

		if (defaultSystem == null) {
			debugLog("reconnectTelnet system null!");
		}
		else {
			if (SystemManager.getInstance().isDemoSystem(defaultSystem)) {
				mBadLogin = false;
				success = true;
			}
			else {
				// A new client is built for every attempt, and the setters below apply to this new
				// client.
				mTelnetClient = new Telnet();
				mTelnetClient.addTelnetDataReceiver(this);

				setHostName(defaultSystem.getUrl());
				setPortNumber(defaultSystem.getTelnetPort());
				setUserName(defaultSystem.getTelnetUsername());
				setPassword(defaultSystem.getTelnetPassword());
				// Reset here because an earlier bridge connection may have left the timeout at
				// 20000.
				mTimeout = 4000;

				// Only for remote access systems that don't need a new RA login
				if (defaultSystem.isRemoteAccessSystem() && !RemoteAccessManager.getInstance().isNewLoginRequired()) {
					// Attempt local connection
					if (GeneralHelper.isWifiEnabled()) {
						debugLog("reconnectTelnet local attempt");
						GUIHelper.logFlurryEvent("connection.attempt.local", true);
						if (attemptConnection()) {
							return true;
						}
					}

					// If local connection attempt failed (or Wi-Fi not enabled)
					if (!RemoteAccessManager.getInstance().getRemoteAccessBridgeConnected()) {
						debugLog("reconnectTelnet remote attempt");

						// Attempt remote connection and return result
						GUIHelper.logFlurryEvent("connection.attempt.remote", true);
						success = RemoteAccessManager.getInstance().makeBridgeRequest(
								defaultSystem.getCloudCustomerId(), defaultSystem.getCloudDeviceId());
						if (success) {
							InitiateTcpBridgeResponse bridge = RemoteAccessManager.getInstance().getBridgeInfo();
							// Without bridge details the attempt below still uses the system's own
							// host, port and credentials.
							if (bridge != null) {
								// The bridge connection uses empty credentials and a 20000 ms
								// timeout.
								setHostName(bridge.IpAddress);
								setPortNumber(bridge.Port);
								setUserName("");
								setPassword("");
								mTimeout = 20000;
							}

							// Returns straight away, so a failed bridge connection never falls
							// through to the last local attempt.
							return attemptConnection();
						} else {
							// Bridge request failed, so reset the bridge info
							GUIHelper.logFlurryError("connection.error", "Bridge request failed.");
							RemoteAccessManager.getInstance().resetBridgeInfo();
						}
					}
				}

				// Last-ditch local connection attempt
				GUIHelper.logFlurryEvent("connection.attempt.local", true);
				// Reached when the system is not remote-access, when a new remote login is
				// required, or when the bridge path was skipped or its request failed. Each case
				// still uses the host and port set above.
				success = attemptConnection();
			}
		}

		return success;
	}

	/**
	 * Loads the login, XML update and parsing strategies fresh on every call, then blocks in
	 * connect. Any exception means failure; only the first two exception types have their message
	 * written to the log file.
	 */
	private boolean attemptConnection() {
		debugLog("attemptConnection");
		mTelnetClient.setLoginStrategy((LoginStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TELNET_LOGIN));
		mXmlUpdateStrategy  = (InterimXmlUpdateStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.XML_UPDATE);
		mTelnetParsingStrategy = (TelnetParsingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TELNET_PARSING);
		try {
			connect();
			debugLog("attemptConnection connected!");
			return true;
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			mLogger.logMessage(Logger.logMessageType.debug, e.getMessage());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			mLogger.logMessage(Logger.logMessageType.debug, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}
		debugLog("attemptConnection did not connect");
		return false;
	}

	/** TELNET LISTENER METHODS **/
	@Override
	public void telnetDataReceived(String str) {
		mLogger.logMessage(Logger.logMessageType.received, str);

		//Check for an incomplete message
		if(mTelnetParsingStrategy.isBufferTruncated(str)){
			// If the chunk ends mid-line, the text after the last newline is held back and
			// prepended to the next chunk. For a two-character newline string in a 15-character
			// chunk whose last newline starts at index 9, characters 11 to 14 are cached and
			// characters 0 to 8 are forwarded, after the text cached from the chunk before.
			int truncatedIndex = str.lastIndexOf(mTelnetParsingStrategy.getNewLineString());
			// When the chunk is flagged as truncated but has no newline, the whole chunk plus the
			// earlier cache goes out as is and the cache is emptied.
			if(truncatedIndex != -1){
				//There is an incomplete command. Cache and forward the rest
				int startIndex = truncatedIndex + mTelnetParsingStrategy.getNewLineString().length();
				if(startIndex >= 0 && startIndex < str.length()) {
					String cached = mIncompleteDataFromTelnet;
					mIncompleteDataFromTelnet = str.substring(startIndex);
					str = cached + str.substring(0, truncatedIndex);
				}
			}
			else{
				//No newline string found. Prepend the cached string to current str
				str = mIncompleteDataFromTelnet + str;
				mIncompleteDataFromTelnet = "";
			}
		}
		else{
			//Prepend the cached string to current str
			str = mIncompleteDataFromTelnet + str;
			mIncompleteDataFromTelnet = "";
		}

		// Appending happens after reassembly, so waiting loops see whole lines as far as the
		// chunks allow.
		if (mBufferState == BufferStates.saveinput) {
			mBuffer += str;
		}

		// TODO: This is a big hack. We should come up with a better solution
		//	than having the telnet manager have a string specifically for the event log
		if (!mSystemEventLogListeners.isEmpty()) {
			// Event log receivers get the full reassembled text of every chunk, before any
			// parsing.
			for (SystemEventLogReceiver receiver : mSystemEventLogListeners) {
				receiver.systemEventLogReceived(str);
			}
		}

		// Every parse method gets the same text and its own listener set, in this fixed order.
		mTelnetParsingStrategy.parseForLEDUpdates(str, mLEDListeners);
		mTelnetParsingStrategy.parseForZoneUpdates(str, mZoneListeners);
		mTelnetParsingStrategy.parseForHVACUpdates(str, mHVACListeners);
		mTelnetParsingStrategy.parseForSystemNaturalTimeUpdated(str, mSystemTimeListners);
		mTelnetParsingStrategy.parseForTimeclockUpdates(str, mTimeClockModeListners);
		mTelnetParsingStrategy.parseForGreenModesUpdate(str,mGreenModeListeners);
		mTelnetParsingStrategy.parseForVacationModeUpdates(str, mVacationModeListeners);
		mTelnetParsingStrategy.parseForSecurityModeUpdates(str, mSecurityModeListeners);
		mTelnetParsingStrategy.parseForSystemInfo(str, mSystemInfoListeners);

		// if we are in the middle of one of the timestamp operations, we don't tell
		// the xml monitoring listeners about notices
		if (mNotifyMonitoringListeners){
			mTelnetParsingStrategy.parseForXMLMonitoring(str, mXMLMonitoringListeners);
		}
	}

	@Override
	public void onTelnetConnected() {
		debugLog("onTelnetConnected");
		mConnectionState = ConnectionStates.connected;
		SystemManager.getInstance().setEditPermissions(mPcapStatus);
	}

	@Override
	public void onBadLogin() {
		debugLog("onBadLogin");
		mBadLogin = true;
	}

	@Override
	public void onTelnetDisconnected() {
		debugLog("onTelnetDisconnected");

		// Reset bridge info
		RemoteAccessManager.getInstance().resetBridgeInfo();

		if(mTelnetDisconnectListeners.size()==0){
			// This code executes when there are no listeners for Telnet
			debugLog("onTelnetDisconnected no listeners");
			if (mTelnetClient != null){
				mTelnetClient.removeTelnetDataReceiver(this);
			}
			mConnectionState = ConnectionStates.disconnected;
		}
		else{
			// This code executes when there are listeners for Telnet
			//Disable the Pcap

			SystemManager.getInstance().setEditPermissionsEnabled(false);

			if(mConnectionState == ConnectionStates.connected) {
				// the disconnection was not gracefully requested
				mLogger.logMessage(Logger.logMessageType.debug, "Telnet reconnecting");

				// Passing null is accepted because reconnectTelnet never uses its progress
				// argument.
				if(!reconnectTelnet(null)){
					// the reconnection attempt was a failure.
					alertListenersThatTelnetDisconnected();
				}
			}
		}
	}

	/**
	 * The state is set to disconnected before the listeners run, so isConnected already returns
	 * false inside their callbacks.
	 */
	private void alertListenersThatTelnetDisconnected() {
		debugLog("alertListenersThatTelnetDisconnected");
		mConnectionState = ConnectionStates.disconnected;

		for (TelnetDisconnectReceiver t : mTelnetDisconnectListeners) {
			t.telnetDisconnected();
		}
	}

	/**
	 * Android does not allow network access on the main thread. Commands sent from the UI thread
	 * therefore go to an AsyncTask and this call returns before they are sent. From any other
	 * thread they are sent synchronously, in the given order.
	 */
	public void sendCommands(String... commands) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			SendCommandFromUiTask task = new SendCommandFromUiTask();
			task.execute(commands);
		} else {
			for (String telnetCommand : commands) {
				sendCommand(telnetCommand);
			}
		}

	}

	/**
	 * Commands are dropped without notice in demo mode. A failed send is only logged; callers get
	 * no result.
	 */
	private void sendCommand(String telnetCommand) {
		if ((mTelnetClient == null) || GUIManager.getInstance().isDemoMode()) {
			return;
		}

		boolean commandSuccess = mTelnetClient.sendCommand(telnetCommand);
		if(commandSuccess){
			mLogger.logMessage(Logger.logMessageType.sent, telnetCommand);
		}
		else{
			mLogger.logMessage(Logger.logMessageType.debug, "Failed sending: " + telnetCommand);
		}
	}

	/** TELNET SENDING COMMANDS METHODS **/
	public boolean isConnected() {
		// All four checks must pass, so a client with port 0 or a manager whose state is
		// disconnected counts as not connected even if the socket is open.
		debugLog("isConnected");
		return (mTelnetClient != null) && 
			   (mConnectionState != ConnectionStates.disconnected) &&
			   (mTelnetClient.getPortNumber() != 0) &&
			   (mTelnetClient.isConnected());
	}

	// ask the processor if there is an xml update
	public boolean isInterimXmlUpdateReq(String timestamp) {
		// A null strategy makes this call start a connection attempt just to load the strategies.
		// It sends the DB timestamp query and hands the whole buffer to the strategy every 100 ms
		// until the strategy reports done or mTimeout passes. With a null timestamp the buffer is
		// left in saveinput so getSystemXMLTimestamp can read the reply.
		debugLog("isInterimXmlUpdateReq called with " + timestamp);

		// make sure the strategies are loaded
		if(null == mXmlUpdateStrategy) {
			attemptConnection();
		}

		// a null timestamp means we only want a timestamp back for comparison
		mXmlUpdateStrategy.setTimestamp(timestamp);

		// we want to use mBuffer because the processor may report this update without a query
		mBufferState = BufferStates.saveinput;
		// so that when processor reports an interim xml update, no monitoring listeners are notified
		mNotifyMonitoringListeners = false;
		sendCommand(mXmlUpdateStrategy.getDBTimestampQuery());

		// we wait till we get a response or till timeout
		int timer = 0;
		while (timer < mTimeout && !mXmlUpdateStrategy.done()) {
			Log.d("TelnetManTimestamp", mBuffer);
			// return the state of the processor(has it been updated) to the strategy
			mXmlUpdateStrategy.checkForStatus(mBuffer);
			try{
				Thread.sleep(POLL_DELAY);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			timer += POLL_DELAY;
		}

		// reset buffer so that we don't read old info. 
		if(timestamp != null){
			mBufferState = BufferStates.dropinput;
			mBuffer = "";
		}

		boolean status = mXmlUpdateStrategy.status();
		debugLog("isInterimXmlUpdateReq finished with status: " + status);
		mNotifyMonitoringListeners = true;
		return status;
	}

	public String getSystemXMLTimestamp() {
		// Calls isInterimXmlUpdateReq(null) so the reply stays in mBuffer. When the status is true
		// the strategy formats the timestamp from that text; otherwise it returns null. The buffer
		// is cleared either way.
		debugLog("getSystemXMLTimestamp called");

		String timestamp = null;
		////////////////////////////////////////
		// if we have an update then get the timestamp from processor
		if( isInterimXmlUpdateReq(null)){
			timestamp = mXmlUpdateStrategy.formatForTimestamp(mBuffer);
		}
		////////////////////////////////////////

		// reset buffer so that we don't read old info. 
		mBufferState = BufferStates.dropinput;
		mBuffer = "";

		debugLog("getSystemXMLTimestamp finished with timestamp: " + timestamp);
		mNotifyMonitoringListeners = true;
		return timestamp;
	}

	public void updateXMLTimeStamp() {
		// Does nothing in demo mode. Otherwise it needs mXmlUpdateStrategy already loaded by a
		// connection attempt. It waits until the strategy reports that it updated the default
		// system's timestamp from the buffer, or until mTimeout passes, and reports nothing back.
		debugLog("updateXMLTimeStamp");

		if(!GUIManager.getInstance().isDemoMode()){
			mBufferState = BufferStates.saveinput;
			mNotifyMonitoringListeners = false;
			sendCommand(mXmlUpdateStrategy.getDBTimestampQuery());
			int timer = 0;

			while (timer < mTimeout && !mXmlUpdateStrategy.updateDefaultSystemTimestamp(mBuffer)) {
				try{
					Thread.sleep(POLL_DELAY);
				} catch(InterruptedException e) {

				}
				timer += POLL_DELAY;
			}

			mBufferState = BufferStates.dropinput;
			mBuffer = "";
			mNotifyMonitoringListeners = true;
		}
	}


    public int sendTweakCommandWithSafeCheck(String tweakCommand, EditObjectType editObjectType) {
        // Uses a 35000 ms timeout, which the tweak loop exceeds after 351 polls.
        return sendTweakCommandWithSafeCheck(tweakCommand, 35000, editObjectType);
    }
    
    public int sendTweakCommandWithSafeCheck(String tweakCommand, int timeout, EditObjectType editObjectType) {
        // Returns 5 without sending when an edit type is given and tweaking is disabled for it. A
        // null edit type skips this check.
        if (editObjectType != null && !SystemManager.getInstance().isTweakableEnabled(editObjectType)) {
            HashMap<String, String> err = new HashMap<String, String>();
            err.put("tweak", "FIXME- Sending Tweak command while tweak disabled or unsupported");
            GUIHelper.logFlurryEvent("edit.error", err);
            return 5;
        }
       
		return sendTweakCommand(tweakCommand, timeout);
    }

	private int sendTweakCommand(String command, int timeout) {
		// Result codes: 0 for a TWEAK or EDIT OK reply, 4 for the error-4 lockout reply, 1 for any
		// other TWEAK or EDIT error, 5 for a bare ~ERROR, and -1 on timeout. The lockout check
		// must stay before the generic error check because "~TWEAK,ERROR,4" also contains
		// "~TWEAK,ERROR". Every exit clears the buffer and logs an edit.error event through
		// GUIHelper.
		debugLog("sendTweakCommand");
		mBufferState = BufferStates.saveinput;
		sendCommand(command);

		String expectedTelnetResponse = "~TWEAK,OK";
		mLogger.logMessage(Logger.logMessageType.debug, "Expecting response of: " + expectedTelnetResponse);

		int timer = 0;
		HashMap<String, String> err = new HashMap<String, String>();
		int result = 0;

		while (!(mBuffer.contains(expectedTelnetResponse) || mBuffer.contains("~EDIT,OK"))) {

			if (mBuffer.contains("~TWEAK,ERROR,4") || mBuffer.contains("~EDIT,ERROR,4")) {
				// Tweaker locked out!
				mBufferState = BufferStates.dropinput;
				mBuffer = "";
				err.put("tweak", "Tweaker locked out error");
				GUIHelper.logFlurryEvent("edit.error", err);
				result = 4;
				break;
			}

			if (mBuffer.contains("~TWEAK,ERROR") || mBuffer.contains("~EDIT,ERROR")) {
				mBufferState = BufferStates.dropinput;
				mBuffer = "";
				err.put("tweak", "Generic tweak error");
				GUIHelper.logFlurryEvent("edit.error", err);
				result = 1;
				break;
			}

			if (mBuffer.contains("~ERROR")) {
				mBufferState = BufferStates.dropinput;
				mBuffer = "";
				err.put("tweak", "Malformed command error");
				GUIHelper.logFlurryEvent("edit.error", err);
				result = 5;
				break;
			}

			try {
				Thread.sleep(POLL_DELAY);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}

			timer += POLL_DELAY;

			// The check uses greater-than, so with a timeout of 35000 the loop only gives up once
			// the timer reaches 35100.
			if (timer > timeout) {
				mLogger.logMessage(Logger.logMessageType.debug, "Tweak timed out after " + timer);
				mBufferState = BufferStates.dropinput;
				mBuffer = "";
				err.put("tweak", "Time out error");
				GUIHelper.logFlurryEvent("edit.error", err);
				result = -1;
				break;
			}
		}

		// Error exits have already emptied the buffer, so this only matches when the loop ended on
		// a success reply. The result is then 0, and an event with "Error none" is still logged.
		if (mBuffer.contains(expectedTelnetResponse) || mBuffer.contains("~EDIT,OK")) {
			mBufferState = BufferStates.dropinput;
			mBuffer = "";
			err.put("tweak", "Error none");
			GUIHelper.logFlurryEvent("edit.error", err);
			result = 0;
		}
		return result;
	}

	// This is the same thing as send tweak
	public int sendBuildCommandWithSafeCheck(String command, EditObjectType editObjectType) {
        // Returns 5 without sending when an edit type is given and building is disabled for it or
        // the builder is not supported. A null edit type skips both checks.
        if (editObjectType != null &&
                (!SystemManager.getInstance().isBuildingEnabled(editObjectType)
                || !CompatibilityManager.isBuilderSupported(editObjectType))) {
            HashMap<String, String> err = new HashMap<String, String>();
            err.put("tweak", "FIXME- Sending Build command while build disabled or unsupported");
            GUIHelper.logFlurryEvent("edit.error", err);
            return 5;
        }

        return sendBuildCommand(command);
    }

	private int sendBuildCommand(String command) {
		// In demo mode it returns 0 without sending anything. Otherwise the codes are 0 for
		// ~BUILD,OK, 4 for the TWEAK error-4 lockout, 1 for BUILD error, 5 for a bare ~ERROR, and
		// 6 when the fixed 35000 ms limit passes. Success is checked first in each pass, so an OK
		// that arrives together with an error still counts as success.
		debugLog("sendBuildCommand");
		int result = 0;
		if (!GUIManager.getInstance().isDemoMode()) {
			mBufferState = BufferStates.saveinput;
			sendCommand(command);

			String expectedTelnetResponse = "~BUILD,OK";
			mLogger.logMessage(Logger.logMessageType.debug, "Expecting response of: " + expectedTelnetResponse);

			int timer = 0;
			HashMap<String, String> err = new HashMap<String, String>();

			while (true) {
				if (mBuffer.contains(expectedTelnetResponse)) {
					mBufferState = BufferStates.dropinput;
					// Saved before clearing so getLastBuildSuccess can return the reply text.
					mLastBuildSuccess = mBuffer;
					mBuffer = "";
					err.put("build", "Error none");
					GUIHelper.logFlurryEvent("edit.error", err);
					break;
				}

				if (mBuffer.contains("~TWEAK,ERROR,4")) {
					// Tweaker locked out!
					mBufferState = BufferStates.dropinput;
					mBuffer = "";
					err.put("build", "Tweaker locked out error");
					GUIHelper.logFlurryEvent("edit.error", err);
					result = 4; 
					break;
				}

				if (mBuffer.contains("~BUILD,ERROR")) {
					mBufferState = BufferStates.dropinput;
					mBuffer = "";
					err.put("build", "Generic build error");
					GUIHelper.logFlurryEvent("edit.error", err);
					result = 1; 
					break;
				}

				if (mBuffer.contains("~ERROR")) {
					mBufferState = BufferStates.dropinput;
					mBuffer = "";
					err.put("build", "Malformed command error");
					GUIHelper.logFlurryEvent("edit.error", err);
					result = 5;
					break;
				}

				try {
					Thread.sleep(POLL_DELAY);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}

				timer += POLL_DELAY;

				if (timer > 35000) {
					mBufferState = BufferStates.dropinput;
					mBuffer = "";
					err.put("build", "Time out error");
					GUIHelper.logFlurryEvent("edit.error", err);
					result = 6;
					break;
				}
			}
		}
		return result;
	}

	public String getLastBuildSuccess() {
		// Outside demo mode this stays null until the first successful build.
		return (GUIManager.getInstance().isDemoMode()) ? ("~BUILD,OK,1,9") : mLastBuildSuccess;
	}

	public boolean sendHVACEmergencyModeAvailabilityQueryCommand(int thermostatID) {
		// Sends ?HVAC,id,13. A reply ending in 2 gives true and one ending in 1 gives false. A
		// ~ERROR reply or the 4000 ms timeout leave the initial true. For id 7 it waits for
		// "~HVAC,7,13,2" or "~HVAC,7,13,1".
		debugLog("sendHVACEmergencyModeAvailabilityQueryCommand");
		boolean result = true;

		mBufferState = BufferStates.saveinput;
		sendCommand("?HVAC," + thermostatID + ",13");
		mLogger.logMessage(Logger.logMessageType.debug, "Expecting response of: " + "~HVAC," + thermostatID + ",13,2");

		int timer = 0;

		while (!mBuffer.contains("~HVAC," + thermostatID + ",13,2")) {
			if (mBuffer.contains("~HVAC," + thermostatID + ",13,1")) {
				mBufferState = BufferStates.dropinput;
				mBuffer = "";
				result = false;
				break;
			}

			if (mBuffer.contains("~ERROR")) {
				mBufferState = BufferStates.dropinput;
				mBuffer = "";
				break;
			}

			try {
				Thread.sleep(POLL_DELAY);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			timer += POLL_DELAY;

			if (timer > 4000) {
				mBufferState = BufferStates.dropinput;
				mBuffer = "";
				break;
			}

		}

		// This final reset also covers the success exit, which leaves the loop without clearing
		// the buffer.
		mBufferState = BufferStates.dropinput;
		mBuffer = "";
		return result;
	}


	/** MONITORED RECEIVERS START HERE**/
	public synchronized void addLEDUpdateReceiver(LEDUpdateReceiver receiver) {
		// Adding and removing are synchronized on the manager instance, so changes to the listener
		// sets are serialized against each other.
		mLEDListeners.add(receiver);
	}

	public synchronized void removeLEDUpdateReceiver(LEDUpdateReceiver receiver) {
		mLEDListeners.remove(receiver);
	}

	public synchronized void addZoneUpdateReceiver(ZoneUpdateReceiver receiver) {
		mZoneListeners.add(receiver);
	}

	public synchronized boolean removeZoneUpdateReceiver(ZoneUpdateReceiver receiver) {
		// Returns whether the set held the receiver, as reported by its remove.
		return mZoneListeners.remove(receiver);
	}

	public synchronized void addHVACUpdateReceiver(HVACUpdateReceiver receiver) {
		mHVACListeners.add(receiver);
	}

	public synchronized void removeHVACUpdateReceiver(HVACUpdateReceiver receiver) {
		mHVACListeners.remove(receiver);
	}

	public synchronized void addTimeClockUpdateReceiver(TimeclockUpdateReceiver receiver){
		mTimeClockModeListners.add(receiver);
	}
	
	public synchronized boolean removeTimeClockUpdateReceiver(TimeclockUpdateReceiver receiver){
		return mTimeClockModeListners.remove(receiver);
	}
	
	public synchronized void addSystemNaturalTimeUpdateReceiver(SystemNaturalTimerReceiver receiver){
		mSystemTimeListners.add(receiver);
	}
	
	public synchronized boolean removeSystemNaturalTimeUpdateReceiver(SystemNaturalTimerReceiver receiver){
		return mSystemTimeListners.remove(receiver);
	}
	
	public synchronized void addGreenModeUpdateReceiver(GreenModeReceiver receiver) {
		mGreenModeListeners.add(receiver);
	}

	public synchronized boolean removeGreenModeUpdateReceiver(GreenModeReceiver receiver) {
		return mGreenModeListeners.remove(receiver);
	}
	
	public synchronized void addVacationUpdateReceiver(VacationUpdateReceiver receiver) {
		mVacationModeListeners.add(receiver);
	}

	public synchronized boolean removeVacationUpdateReceiver(VacationUpdateReceiver receiver) {
		return mVacationModeListeners.remove(receiver);
	}
	
	public synchronized void addSecurityUpdateReceiver(SecurityUpdateReceiver receiver){
		mSecurityModeListeners.add(receiver);
	}
	
	public synchronized boolean removeSecurityUpdateReceiver(SecurityUpdateReceiver receiver){
		return mSecurityModeListeners.remove(receiver);
	}
	
	public synchronized void addSystemInfoUpdateReceiver(SystemInfoUpdateReceiver receiver) {
		mSystemInfoListeners.add(receiver);
	}

	public synchronized boolean removeSystemInfoUpdateReceiver(SystemInfoUpdateReceiver receiver) {
		return mSystemInfoListeners.remove(receiver);
	}
	
	public synchronized void addXMLMonitoringReceiver(XMLMonitoringNoticeReceiver receiver) {
		mXMLMonitoringListeners.add(receiver);
	}
	
	public synchronized boolean removeXMLMonitoringReceiver(XMLMonitoringNoticeReceiver receiver) {
		return mXMLMonitoringListeners.remove(receiver);
	}

	public synchronized void addSystemEventLogReceiver(SystemEventLogReceiver receiver) {
		mSystemEventLogListeners.add(receiver);
	}

	public synchronized boolean removeSystemEventLogReceiver(SystemEventLogReceiver receiver) {
		return mSystemEventLogListeners.remove(receiver);
	}

	public synchronized void clearXMLMonitoringReceivers() {
		mXMLMonitoringListeners.clear();
	}

	public synchronized void addTelnetDisconnectReceiver(TelnetDisconnectReceiver receiver) {
		debugLog("addTelnetDisconnectReceiver");
		mTelnetDisconnectListeners.add(receiver);
	}

	public synchronized void removeTelnetDisconnectReceiver(TelnetDisconnectReceiver receiver) {
		debugLog("removeTelnetDisconnectReceiver");
		mTelnetDisconnectListeners.remove(receiver);
	}

	/**
	 * Save host name to Telnet client
	 */
	private void setHostName(String name) {
		// The setters write to whichever client mTelnetClient points to at the time, so they must
		// run after a fresh client is assigned.
		mTelnetClient.setHostName(name);
	}

	/**
	 * Save port number to Telnet client
	 */
	private void setPortNumber(int port) {
		mTelnetClient.setPortNumber(port);
	}
	
	/**
	 * Save user name to Telnet client
	 */
	private void setUserName(String name) {
		mTelnetClient.setUserName(name);
	}

	/**
	 * Save password to Telnet client
	 */
	private void setPassword(String password) {
		mTelnetClient.setPassword(password);
	}
	
	/***
	 * Calls the connect method in mTelnetClient. 
	 * @throws InterruptedIOException
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	private void connect() throws InterruptedIOException, UnknownHostException, IOException {
		debugLog("connect");
		// Clears any earlier bad-login flag before the blocking connect, so wasBadLogin reflects
		// only this attempt.
		mConnectionState = ConnectionStates.connecting;
		mBadLogin = false;

		if (mTelnetClient != null) {
			mTelnetClient.connect(mTimeout, mPcapStatus);
		}
	}

	// clears the disconnect listeners so that no reconnect is attempted, then disconnects
	public void killConnectionSoftlyWithHisWords() {
		// With no disconnect listeners left, the disconnect callback takes its no-listener path,
		// which detaches the manager and marks it disconnected instead of reconnecting.
		mTelnetDisconnectListeners.clear();
		disconnectFromSocket();
	}

	/**
	 * Call the disconnect method for Telnet client
	 */
	public void disconnectFromSocket() {
		debugLog("DisconnectFromSocket");
		if (mTelnetClient != null){
			// Set before disconnect so the resulting disconnect callback sees a requested close
			// and does not reconnect.
			mConnectionState = ConnectionStates.disconnecting;
			mTelnetClient.disconnect();
		}
	}

	public boolean wasBadLogin(){
		return mBadLogin;
	}

	public void stopLogging() {
		if(mLogger != null){
			mLogger.stopLogging("Creating support file");
		}
	}

	public void startLogging() {
		if(mLogger != null){
			mLogger.startLogging("Restarting logging (after support file creation)");
		}
	}

	/**
	 * Every manager trace goes to the telnet log file as a debug entry.
	 */
	private void debugLog(String msg){
		if(mLogger != null){
			mLogger.logMessage(Logger.logMessageType.debug, msg);
		}
	}

	// this is for getting the xml over remote access
	public InputStream getXmlOverBridge() {
		// Takes the client's stream before sending ?SYSTEM,12, so the reply can be read from that
		// stream. finishedGettingXml is the matching call, which calls goBackToWorkBitch on the
		// client.
		debugLog("getXmlOverBridge");
		InputStream response = mTelnetClient.getStream();
		sendCommand("?SYSTEM,12");
		return response;
	}

	// signals that getting the xml over remote access is complete
	public void finishedGettingXml() {
		debugLog("finishedGettingXml");
		if (mTelnetClient != null){
			mTelnetClient.goBackToWorkBitch();
		}
	}
	
	/**
	 * Connects as a regular user
	 * @param system The system to log in to.
	 * @return True if the connection was established.
	 */
	public boolean connectSilently(ProcessorSystem system) {
		return this.connectSilentlyWithAdminOption(system, false);
	}
	
	
	/**
	 * Connects as an admin user
	 * @param system The system to log in to.
	 * @return True if the connection was established.
	 */
	public boolean connectSilentlyAsAdmin(ProcessorSystem system) {
		return this.connectSilentlyWithAdminOption(system, true);
	}
	
	/**
	 * Attempts to connect to a system depending on whether an admin connection is requested.
	 * @param system The system to log in to
	 * @param isAdminConnection Whether this is an admin connection.
	 * @return True if the connection was established.
	 */
	private boolean connectSilentlyWithAdminOption(ProcessorSystem system, boolean isAdminConnection) {
		// Unlike reconnectTelnet, this makes one direct attempt with no bridge fallback, and it
		// returns false for a demo system. A null or demo system leaves the current connection
		// open.
		debugLog("connectSilently");
		
		if (system == null) {
			debugLog("connectSilently system null!");
		}
		else {
			if (SystemManager.getInstance().isDemoSystem(system)) {
				debugLog("connectSilently system is demo!");
			}
			else {
				// Start with a fresh telnet client
				this.disconnectFromSocket();
				// A new client is created each time, so the credentials chosen below never mix
				// with an earlier session.
				mTelnetClient = new Telnet();
				mTelnetClient.addTelnetDataReceiver(this);

				setHostName(system.getUrl());
				setPortNumber(system.getTelnetPort());
				if (isAdminConnection) {
					setUserName(system.getElevatedTelnetUsername());
					setPassword(system.getElevatedTelnetPassword());
				} else {
					setUserName(system.getTelnetUsername());
					setPassword(system.getTelnetPassword());
				}
				mTimeout = 4000;
				
				return attemptConnection();
			}
		}
		
		return false;
	}
	
	/**
	 * Runs the commands one after another on the AsyncTask's background thread, through the same
	 * sendCommand used off the UI thread.
	 */
	private class SendCommandFromUiTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			for (String telnetCommand : params) {
				sendCommand(telnetCommand);
			}
			return null;
		}


	}

	/**
	 * Listener that receives every telnet response
	 */
	public interface SystemEventLogReceiver {
		void systemEventLogReceived(String messageFromTelnetResponse);
	}
}
