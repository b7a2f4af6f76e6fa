package com.dradalor.lutronhome.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.Logger;
import com.dradalor.lutronhome.communication.remoteaccess.BridgeEncryptionStrategy;
import com.dradalor.lutronhome.communication.remoteaccess.messages.DradalorSystemItem;
import com.dradalor.lutronhome.communication.remoteaccess.messages.GetDradalorInfoResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.InitiateTcpBridgeResponse;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.SystemType;

import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Singleton for remote access. It signs in to the remote access account server, whose address is a
 * setting, gets the account's systems, adds a system to it and asks it to open a TCP bridge to a
 * system; it keeps the bridge details, the system being added, the subscription expiration date
 * and whether the payment popup shows.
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
	private static final String SIGN_IN_PATH = "/remoteaccess/SignIn";
	private static final String INFO_PATH = "/remoteaccess/GetDradalorInfo";
	private static final String ADD_SYSTEM_PATH = "/remoteaccess/AddSystem";
	private static final int TIMEOUT = 20000; // in ms

	private Context mContext;
	private final Logger mLogger;
	private volatile InitiateTcpBridgeResponse mBridgeInfo;
	private volatile boolean mBridgeConnected;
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
		if (isNewLoginRequired()) {
			mLogger.logMessage(Logger.logMessageType.debug, "Bridge request skipped: no login");
			return false;
		}
		try {
			String reply = requestWithLogin(BRIDGE_REQUEST_PATH, "InitiateTcpBridgeRequest",
					element("CustomerId", String.valueOf(cloudCustomerId)) + element("DeviceId", String.valueOf(cloudDeviceId)));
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
	 * Signs in to the account and, when the server accepts, stores the login for later requests.
	 * Blocks.
	 *
	 * @throws RefusedException with the server's refusal
	 */
	public void signIn(String email, String password) throws IOException {
		request(SIGN_IN_PATH, "SignInRequest", email, password, "");
		getPreferences().edit().putString(PREF_ACCOUNT_EMAIL, email).putString(PREF_ACCOUNT_PASSWORD, password).commit();
	}

	/**
	 * The systems of the signed-in account. Blocks.
	 */
	public GetDradalorInfoResponse getDradalorInfo() throws Exception {
		return new Persister().read(GetDradalorInfoResponse.class, requestWithLogin(INFO_PATH, "GetDradalorInfoRequest", ""), false);
	}

	/**
	 * Adds the discovered processor to the signed-in account. Blocks.
	 *
	 * @return the account's item for the system
	 */
	public DradalorSystemItem addSystem(ProcessorDiscoveryData system) throws Exception {
		SystemType type = SystemType.getTypeForFamilyName(system.getProductFamily());
		String fields = element("Guid", system.getGuid()) + element("ProjectName", system.getName())
				+ element("RepeaterMac", String.valueOf(system.getMacAddress()))
				+ element("LocalAddress", system.getIpAddress())
				+ element("LocalPort", String.valueOf(system.getTelnetPort()))
				+ element("SystemTypeId", String.valueOf(type != null ? type.getIntValue() + 1 : 0));
		return new Persister().read(DradalorSystemItem.class, requestWithLogin(ADD_SYSTEM_PATH, "AddSystemRequest", fields), false);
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
	 * True only while a payment popup shows; this app shows none, so connection dialogs are never
	 * held back.
	 */
	public boolean paymentPopupShowing() {
		return false;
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

	private String requestWithLogin(String path, String root, String fields) throws IOException {
		SharedPreferences prefs = getPreferences();
		return request(path, root, prefs.getString(PREF_ACCOUNT_EMAIL, ""), prefs.getString(PREF_ACCOUNT_PASSWORD, ""), fields);
	}

	/**
	 * Posts {@code <root><Email/><Password/>fields</root>} to the account server and returns the
	 * reply body. A refusal (HTTP 403) is a RefusedException with the server's text; any other
	 * status but 200 is an IOException.
	 */
	private String request(String path, String root, String email, String password, String fields) throws IOException {
		String server = getPreferences().getString(PREF_SERVER_ADDRESS, "");
		if (server.length() == 0) {
			throw new IOException("No remote access server address");
		}
		String body = "<" + root + ">" + element("Email", email) + element("Password", password) + fields + "</" + root + ">";
		String address = "http://" + server + path;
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
			mLogger.logMessage(Logger.logMessageType.received, "HTTP " + status);
			if (status == HttpURLConnection.HTTP_FORBIDDEN) {
				throw new RefusedException(read(connection.getErrorStream()));
			} else if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + status);
			}
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
			reply.write(buffer, 0, count);
		}
		in.close();
		return reply.toString("UTF-8");
	}

	private static String element(String name, String value) {
		String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	/**
	 * The account server refused the request; the message is the server's text.
	 */
	public static class RefusedException extends IOException {
		private static final long serialVersionUID = 1L;

		RefusedException(String message) {
			super(message);
		}
	}
}
