/*
 * Holds, as plain serializable fields with getters and setters, what one discovered processor
 * reports about itself; no setter checks or converts its value, so a getter returns exactly what
 * was last set, null included.
 */
package com.dradalor.lutronhome.model;

import java.io.Serializable;

/**
 * What a processor found on the local network reports about itself.
 */
public class ProcessorDiscoveryData implements Serializable {
	/**
	 * Every field is a String or an int, so the object serializes with default Java serialization;
	 * each string stays null until its setter is called.
	 */
	private String mName;
	private String mIpAddress;
	private String mMacAddress;
	private String mProductType;
	private String mProductFamily;
	private String mSerialNumber;
	private String mGuid;
	private String mCodeVersion;
	/**
	 * Stays 0 until setTelnetPort is called, because no other default is given.
	 */
	private int mTelnetPort;
	/**
	 * -1 for legacy processors.
	 */
	private int mCommMode = -1;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(String ipAddress) {
		mIpAddress = ipAddress;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public void setMacAddress(String macAddress) {
		mMacAddress = macAddress;
	}

	public String getProductType() {
		return mProductType;
	}

	public void setProductType(String productType) {
		mProductType = productType;
	}

	/**
	 * "Homeworks", "RadioRA2", "Gulliver" or "CCT"; see SystemType.getTypeForFamilyName.
	 */
	public String getProductFamily() {
		return mProductFamily;
	}

	public void setProductFamily(String productFamily) {
		mProductFamily = productFamily;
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

	public String getCodeVersion() {
		return mCodeVersion;
	}

	public void setCodeVersion(String codeVersion) {
		mCodeVersion = codeVersion;
	}

	public int getTelnetPort() {
		return mTelnetPort;
	}

	public void setTelnetPort(int telnetPort) {
		mTelnetPort = telnetPort;
	}

	public int getCommMode() {
		return mCommMode;
	}

	public void setCommMode(int commMode) {
		// Any int is stored as given; a caller that never calls this still reads -1.
		mCommMode = commMode;
	}
}
