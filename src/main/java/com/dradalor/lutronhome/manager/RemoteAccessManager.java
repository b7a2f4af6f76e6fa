package com.dradalor.lutronhome.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.Logger;
import com.dradalor.lutronhome.communication.remoteaccess.BridgeEncryptionStrategy;
import com.dradalor.lutronhome.communication.remoteaccess.messages.InitiateTcpBridgeResponse;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;

import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Singleton for remote access. It asks the remote access account server, whose address is a
 * setting, to open a TCP bridge to a system, and keeps the bridge details, the system being added,
 * the subscription expiration date and whether the payment popup shows.
 * <p>
 * Requests are HTTP POSTs with an XML body; the replies are XML read with Simple XML.
 */
public class RemoteAccessManager {

	/** The account server's address, "host:port". Empty means remote access is not configured. */
	public static final String PREF_SERVER_ADDRESS = "com.dradalor.lutronhome.remote_access_server";
	/** The stored remote access account login, written by the login screen. */
	public static final String PREF_ACCOUNT_EMAIL = "com.dradalor.lutronhome.remote_access_email";
	public static final String PREF_ACCOUNT_PASSWORD = "com.dradalor.lutronhome.remote_access_password";

	private static final String BRIDGE_REQUEST_PATH = "/remoteaccess/InitiateTcpBridge";
	private static final int TIMEOUT = 20000; // in ms

	private Context mContext;
	private final Logger mLogger;
	private volatile InitiateTcpBridgeResponse mBridgeInfo;
	private volatile boolean mBridgeConnected;
	private volatile boolean mPaymentPopupShowing;
	private ProcessorDiscoveryData mSystemBeingAdded;
	private String mExpirationDate;

	private RemoteAccessManager() {
		mLogger = new Logger("/lutronlogs/", "RemoteAccess");
		mLogger.startLogging(getClass().getSimpleName());
	}

	private static class SingletonHolder {
		private static final RemoteAccessManager INSTANCE = new RemoteAccessManager();
	}

	/**
	 * Without a stored context the settings are read through the application context.
	 */
	public static RemoteAccessManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static RemoteAccessManager getInstance(Context context) {
		RemoteAccessManager manager = SingletonHolder.INSTANCE;
		manager.mContext = context.getApplicationContext();
		return manager;
	}

	/**
	 * True when no account login is stored that a bridge request could use.
	 */
	public boolean isNewLoginRequired() {
		SharedPreferences prefs = getPreferences();
		return prefs.getString(PREF_ACCOUNT_EMAIL, "").length() == 0
				|| prefs.getString(PREF_ACCOUNT_PASSWORD, "").length() == 0;
	}

	/**
	 * True from a successful bridge request until resetBridgeInfo.
	 */
	public boolean getRemoteAccessBridgeConnected() {
		return mBridgeConnected;
	}

	public InitiateTcpBridgeResponse getBridgeInfo() {
		return mBridgeInfo;
	}

	public void resetBridgeInfo() {
		mBridgeConnected = false;
		mBridgeInfo = null;
	}

	/**
	 * Asks the account server to open a TCP bridge to the system and gives the bridge's key to
	 * BridgeEncryptionStrategy. It blocks, so it must not run on the main thread. False when the
	 * server is not configured, no login is stored, or the request fails.
	 */
	public boolean makeBridgeRequest(int cloudCustomerId, int cloudDeviceId) {
		resetBridgeInfo();
		SharedPreferences prefs = getPreferences();
		String server = prefs.getString(PREF_SERVER_ADDRESS, "");
		if (server.length() == 0 || isNewLoginRequired()) {
			mLogger.logMessage(Logger.logMessageType.debug, "Bridge request skipped: no server address or login");
			return false;
		}
		String body = "<InitiateTcpBridgeRequest>"
				+ element("Email", prefs.getString(PREF_ACCOUNT_EMAIL, ""))
				+ element("Password", prefs.getString(PREF_ACCOUNT_PASSWORD, ""))
				+ element("CustomerId", String.valueOf(cloudCustomerId))
				+ element("DeviceId", String.valueOf(cloudDeviceId))
				+ "</InitiateTcpBridgeRequest>";
		try {
			String reply = post("http://" + server + BRIDGE_REQUEST_PATH, body);
			InitiateTcpBridgeResponse bridge = new Persister().read(InitiateTcpBridgeResponse.class, reply, false);
			BridgeEncryptionStrategy.getInstance().setKey(bridge.Key);
			mBridgeInfo = bridge;
			mBridgeConnected = true;
			mLogger.logMessage(Logger.logMessageType.debug, "Bridge at " + bridge.IpAddress + ":" + bridge.Port);
			return true;
		} catch (Exception e) {
			mLogger.logMessage(Logger.logMessageType.debug, "Bridge request failed: " + e);
			return false;
		}
	}

	/**
	 * The discovered processor the add-system screens are working on; may be null.
	 */
	public ProcessorDiscoveryData getSystemBeingAdded() {
		return mSystemBeingAdded;
	}

	public void setSystemBeingAdded(ProcessorDiscoveryData system) {
		mSystemBeingAdded = system;
	}

	public void resetSystemBeingAdded() {
		mSystemBeingAdded = null;
	}

	/**
	 * True only while the payment popup shows; the popup sets it when shown and clears it when
	 * dismissed.
	 */
	public boolean paymentPopupShowing() {
		return mPaymentPopupShowing;
	}

	public void setPaymentPopupShowing(boolean showing) {
		mPaymentPopupShowing = showing;
	}

	/**
	 * The remote access subscription's expiration date, as the account server sends it.
	 */
	public void setExpirationDate(String date) {
		mExpirationDate = date;
	}

	public void stopLogging() {
		mLogger.stopLogging("Creating support file");
	}

	public void startLogging() {
		mLogger.startLogging("Restarting logging (after support file creation)");
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext != null ? mContext : GUIGlobalSettings.getContext());
	}

	/**
	 * Posts the XML body and returns the reply body; any status other than 200 is an IOException.
	 */
	private String post(String address, String body) throws IOException {
		mLogger.logMessage(Logger.logMessageType.sent, "POST " + address);
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
				reply.write(buffer, 0, count);
			}
			in.close();
			mLogger.logMessage(Logger.logMessageType.received, "HTTP " + status);
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static String element(String name, String value) {
		String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
