package com.dradalor.lutronhome.communication;

/**
 * What the processor reported for one HVAC unit. A reply line carries one field; the fields it
 * did not carry stay UNKNOWN.
 */
public class HVACState {

	public static final int UNKNOWN = -1;

	/**
	 * Values of the system mode reply (~HVAC,id,11,n).
	 */
	public enum HVACSystemMode {
		NORMAL(1),
		AWAY(2);

		private final int mValue;

		HVACSystemMode(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	private int mIntegrationId;
	private int mCurrentTemperature = UNKNOWN;
	private int mHeatSetPoint = UNKNOWN;
	private int mCoolSetPoint = UNKNOWN;
	private int mOperatingMode = UNKNOWN;
	private int mFanMode = UNKNOWN;
	private int mEcoMode = UNKNOWN;
	private int mSystemMode = UNKNOWN;
	private int mScheduleMode = UNKNOWN;

	public HVACState(int integrationId) {
		mIntegrationId = integrationId;
	}

	public int getIntegrationId() {
		return mIntegrationId;
	}

	/** Current temperature in degrees F (~HVAC,id,1). */
	public int getCurrentTemperature() {
		return mCurrentTemperature;
	}

	public void setCurrentTemperature(int temperature) {
		mCurrentTemperature = temperature;
	}

	/** Heat set point in degrees F (~HVAC,id,2,heat,cool). */
	public int getHeatSetPoint() {
		return mHeatSetPoint;
	}

	public void setHeatSetPoint(int setPoint) {
		mHeatSetPoint = setPoint;
	}

	/** Cool set point in degrees F (~HVAC,id,2,heat,cool). */
	public int getCoolSetPoint() {
		return mCoolSetPoint;
	}

	public void setCoolSetPoint(int setPoint) {
		mCoolSetPoint = setPoint;
	}

	/** Operating mode number (~HVAC,id,3). */
	public int getOperatingMode() {
		return mOperatingMode;
	}

	public void setOperatingMode(int mode) {
		mOperatingMode = mode;
	}

	/** Fan mode number (~HVAC,id,4). */
	public int getFanMode() {
		return mFanMode;
	}

	public void setFanMode(int mode) {
		mFanMode = mode;
	}

	/** Eco mode, 1 = on, 2 = off (~HVAC,id,5). */
	public int getEcoMode() {
		return mEcoMode;
	}

	public void setEcoMode(int mode) {
		mEcoMode = mode;
	}

	/** System mode, see HVACSystemMode (~HVAC,id,11). */
	public int getSystemMode() {
		return mSystemMode;
	}

	public void setSystemMode(int mode) {
		mSystemMode = mode;
	}

	/** Schedule mode 0-3, 0 = unavailable (~HVAC,id,7). */
	public int getScheduleMode() {
		return mScheduleMode;
	}

	public void setScheduleMode(int mode) {
		mScheduleMode = mode;
	}
}
