package com.dradalor.lutronhome.model.HWI;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Zone;

/**
 * An output of an HWI system. Its integration id is its zone number: the digits of the padded
 * ZoneNum address, e.g. "1:4:1:3" gives 1040103, the same number preset assignments target.
 */
public class HWIZone extends Zone {
	private DradalorConstant.FixtureTypes mFixtureType;
	private int mID;
	private int mZoneNum;
	private String mAddress;
	private int mHighEnd;
	private int mLowEnd;
	private int mElectronicBypassLevel;
	private int mManualOverrideLevel;

	public HWIZone(DradalorDomainObject parent, DradalorObjectType objectType, String name,
			DradalorConstant.FixtureTypes fixtureType, int id, int zoneNum, String address,
			int integrationId, int highEnd, int lowEnd, int electronicBypassLevel,
			int manualOverrideLevel) {
		super(parent, objectType, name);
		mFixtureType = fixtureType;
		mID = id;
		mZoneNum = zoneNum;
		mAddress = address;
		setIntegrationId(integrationId);
		mHighEnd = highEnd;
		mLowEnd = lowEnd;
		mElectronicBypassLevel = electronicBypassLevel;
		mManualOverrideLevel = manualOverrideLevel;
	}

	public void setID(int id) {
		mID = id;
	}

	public int getZoneNum() {
		return mZoneNum;
	}

	/**
	 * Reads the zone number from the ZoneNum address and makes it the integration id.
	 */
	public void setZoneNum(String zoneNum) {
		mZoneNum = Integer.parseInt(GeneralHelper.padHwiAddressWithZeros(zoneNum).replaceAll("\\D", ""));
		setIntegrationId(mZoneNum);
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	/**
	 * The output type is a load type name, as in the QS XML; an unknown name gives UNKNOWN.
	 */
	public void setType(String type) {
		try {
			setOutputType(DradalorConstant.LoadTypes.valueOf(type == null ? "" : type));
		} catch (IllegalArgumentException e) {
			setOutputType(DradalorConstant.LoadTypes.UNKNOWN);
		}
	}

	public void setHighEnd(int highEnd) {
		mHighEnd = highEnd;
	}

	public void setLowEnd(int lowEnd) {
		mLowEnd = lowEnd;
	}

	public void setElectronicBypassLevel(int level) {
		mElectronicBypassLevel = level;
	}

	public void setManualOverrideLevel(int level) {
		mManualOverrideLevel = level;
	}
}
