package com.dradalor.lutronhome.model.HWI;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;

/**
 * A device of an HWI control station. Its family comes from the Model text, which names a
 * DeviceFamily (e.g. HWI_SEETOUCH), and its kind from the Type text (e.g. KEYPAD).
 */
public class HWIDevice extends Device {
	private int mID;
	private String mAddress;
	private String mModel;
	private DradalorConstant.HWIDeviceTypes mHwiDeviceType;
	private boolean mWebEnabled;

	public HWIDevice(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
	}

	public int getID() {
		return mID;
	}

	/**
	 * The id is also the device's integration id.
	 */
	public void setID(int id) {
		mID = id;
		setIntegrationId(id);
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public void setModel(String model) {
		mModel = model;
		try {
			mDeviceFamily = DeviceFamily.valueOf(model == null ? "" : model);
		} catch (IllegalArgumentException e) {
			mDeviceFamily = DeviceFamily.UNKNOWN;
		}
	}

	/**
	 * Null when the type is missing or unknown.
	 */
	public DradalorConstant.HWIDeviceTypes getHwiDeviceType() {
		return mHwiDeviceType;
	}

	public void setHwiDeviceType(String type) {
		try {
			mHwiDeviceType = DradalorConstant.HWIDeviceTypes.valueOf(type == null ? "" : type);
		} catch (IllegalArgumentException e) {
			mHwiDeviceType = null;
		}
	}

	public boolean isWebEnabled() {
		return mWebEnabled;
	}

	public void setWebEnabled(String webEnabled) {
		mWebEnabled = Boolean.parseBoolean(webEnabled);
	}

	/**
	 * Keypads and GRX main units count as keypads.
	 */
	@Override
	public boolean isKeypad() {
		return mHwiDeviceType == DradalorConstant.HWIDeviceTypes.KEYPAD
				|| mHwiDeviceType == DradalorConstant.HWIDeviceTypes.GRX_MAIN_UNIT;
	}
}
