package com.dradalor.lutronhome.model;

import java.util.ArrayList;

/**
 * A saved system: how to reach its processor, its type, and the app state kept for it.
 */
public class ProcessorSystem {
	private int mID;
	private String mName;
	private String mUrl;
	private int mTelnetPort;
	private int mXMLDownloadPort;
	private String mTelnetUsername;
	private String mTelnetPassword;
	/**
	 * The export date and time of the saved XML, "date,time".
	 */
	private String mExportDateAndTime;
	/**
	 * The export date and time the processor reported during this run; not saved.
	 */
	private String mRuntimeExportDateAndTime = "";
	private SystemType mSystemType;
	private String mFavoriteObjectPath;
	private DradalorObjectType mFavoriteObjectType = DradalorObjectType.Unknown;
	private int mFavoriteObjectPageNum;
	private String mLastStatePath;
	private DradalorObjectType mLastStateObjectType = DradalorObjectType.Unknown;
	private int mLastStateObjectPageNum;
	/**
	 * Null until favorites are loaded or set; a null list leaves the saved ones alone.
	 */
	private ArrayList<DradalorDomainObject> mFavoriteZones;
	private int mCloudCustomerId = -1;
	private int mCloudDeviceId = -1;
	private int mCommMode = -1;
	private String mSerialNumber;
	private String mGuid;
	/**
	 * 1 = RadioRA 2 demo, 2 = HWQS demo, 3 = HWI demo, 0 = not a demo.
	 */
	private int mDemoID;

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * The processor's host name or address.
	 */
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public int getTelnetPort() {
		return mTelnetPort;
	}

	public void setTelnetPort(int telnetPort) {
		mTelnetPort = telnetPort;
	}

	public int getXMLDownloadPort() {
		return mXMLDownloadPort;
	}

	public void setXMLDownloadPort(int port) {
		mXMLDownloadPort = port;
	}

	public String getTelnetUsername() {
		return mTelnetUsername;
	}

	public void setTelnetUsername(String username) {
		mTelnetUsername = username;
	}

	public String getTelnetPassword() {
		return mTelnetPassword;
	}

	public void setTelnetPassword(String password) {
		mTelnetPassword = password;
	}

	/**
	 * No separate admin login is saved, so the admin connection uses the system's telnet login.
	 */
	public String getElevatedTelnetUsername() {
		return mTelnetUsername;
	}

	public String getElevatedTelnetPassword() {
		return mTelnetPassword;
	}

	public String getExportDateAndTime() {
		return mExportDateAndTime;
	}

	public void setExportDateAndTime(String exportDateAndTime) {
		mExportDateAndTime = exportDateAndTime;
	}

	public String getRuntimeExportDateAndTime() {
		return mRuntimeExportDateAndTime;
	}

	public void setRuntimeExportDateAndTime(String exportDateAndTime) {
		mRuntimeExportDateAndTime = exportDateAndTime;
	}

	public SystemType getSystemType() {
		return mSystemType;
	}

	public void setSystemType(SystemType systemType) {
		mSystemType = systemType;
	}

	public String getFavoriteObjectPath() {
		return mFavoriteObjectPath;
	}

	public void setFavoriteObjectPath(String path) {
		mFavoriteObjectPath = path;
	}

	public DradalorObjectType getFavoriteObjectType() {
		return mFavoriteObjectType;
	}

	public void setFavoriteObjectType(DradalorObjectType type) {
		mFavoriteObjectType = type;
	}

	public int getFavoriteObjectPageNum() {
		return mFavoriteObjectPageNum;
	}

	public void setFavoriteObjectPageNum(int pageNum) {
		mFavoriteObjectPageNum = pageNum;
	}

	public String getLastStatePath() {
		return mLastStatePath;
	}

	public void setLastStatePath(String path) {
		mLastStatePath = path;
	}

	public DradalorObjectType getLastStateObjectType() {
		return mLastStateObjectType;
	}

	public void setLastStateObjectType(DradalorObjectType type) {
		mLastStateObjectType = type;
	}

	public int getLastStateObjectPageNum() {
		return mLastStateObjectPageNum;
	}

	public void setLastStateObjectPageNum(int pageNum) {
		mLastStateObjectPageNum = pageNum;
	}

	public ArrayList<DradalorDomainObject> getFavoriteZones() {
		return mFavoriteZones;
	}

	public void setFavoriteZones(ArrayList<DradalorDomainObject> favoriteZones) {
		mFavoriteZones = favoriteZones;
	}

	public int getCloudCustomerId() {
		return mCloudCustomerId;
	}

	public void setCloudCustomerId(int id) {
		mCloudCustomerId = id;
	}

	public int getCloudDeviceId() {
		return mCloudDeviceId;
	}

	public void setCloudDeviceId(int id) {
		mCloudDeviceId = id;
	}

	/**
	 * A system known to the remote access service, which can be reached through its bridge.
	 */
	public boolean isRemoteAccessSystem() {
		return mCloudCustomerId > 0 && mCloudDeviceId > 0;
	}

	public int getCommMode() {
		return mCommMode;
	}

	public void setCommMode(int commMode) {
		mCommMode = commMode;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		mSerialNumber = serialNumber;
	}

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String guid) {
		mGuid = guid;
	}

	public int getDemoID() {
		return mDemoID;
	}

	public void setDemoID(int demoID) {
		mDemoID = demoID;
	}

	/**
	 * The name of this system's downloaded XML in the app's files, unique per system.
	 */
	public String getFileName() {
		return "system" + mID + ".xml";
	}

	/**
	 * The saved settings as text for a support file; the password is left out.
	 */
	public String getRawData() {
		return "ID: " + mID + "\r\nName: " + mName + "\r\nAddress: " + mUrl
				+ "\r\nTelnet port: " + mTelnetPort + "\r\nXML port: " + mXMLDownloadPort
				+ "\r\nUser: " + mTelnetUsername + "\r\nType: " + mSystemType
				+ "\r\nExport: " + mExportDateAndTime + "\r\nSerial: " + mSerialNumber
				+ "\r\nGuid: " + mGuid + "\r\nCloud customer: " + mCloudCustomerId
				+ "\r\nCloud device: " + mCloudDeviceId + "\r\nComm mode: " + mCommMode
				+ "\r\nDemo: " + mDemoID + "\r\n";
	}
}
