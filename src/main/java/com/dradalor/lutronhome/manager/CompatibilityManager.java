package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;

/**
 * Decides which features the loaded system's firmware supports, from the system type and the
 * firmware version the XML reports (AppVer). HWI exports carry no version.
 */
public class CompatibilityManager {

	/** First firmware with the keypad and timeclock builder. */
	private static final String BUILDER_VERSION = "7.5.1";
	/** First firmware that sends XML monitoring notices. */
	private static final String XML_MONITORING_VERSION = "7.5.1";
	/** First firmware that takes HVAC set points in the system's own units. */
	private static final String NATIVE_UNITS_TWEAK_VERSION = "7.5.1";

	private CompatibilityManager() { }

	/**
	 * True on QS systems (RadioRA 2, HomeWorks QS, CCT) from the builder firmware on. HWI has no
	 * builder.
	 */
	public static boolean isKeypadBuilderSupported() {
		return !isHwi() && isAppVersionAtLeast(BUILDER_VERSION);
	}

	/**
	 * Keypads and timeclocks can be built with the builder firmware; HVAC is only tweaked.
	 */
	public static boolean isBuilderSupported(EditObjectType editObjectType) {
		switch (editObjectType) {
			case Keypad:
			case Timeclock:
				return isKeypadBuilderSupported();
			default:
				return false;
		}
	}

	/**
	 * HWI processors answer the monitoring command whatever their version; QS processors from
	 * XML_MONITORING_VERSION on.
	 */
	public static boolean isXMLMonitoringSupported() {
		return isHwi() || isAppVersionAtLeast(XML_MONITORING_VERSION);
	}

	/**
	 * True when the processor takes set points in Fahrenheit only, so no conversion is made.
	 */
	public static boolean isFahrenheitTweakingRequired() {
		return !isAppVersionAtLeast(NATIVE_UNITS_TWEAK_VERSION);
	}

	private static boolean isHwi() {
		return SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWI;
	}

	/**
	 * Compares dot-separated numbers part by part; missing or non-numeric parts count as 0, so an
	 * empty version is older than any release.
	 */
	private static boolean isAppVersionAtLeast(String required) {
		int[] have = parseVersion(Project.getInstance().getAppVersion());
		int[] need = parseVersion(required);
		for (int i = 0; i < need.length; i++) {
			int part = i < have.length ? have[i] : 0;
			if (part != need[i]) {
				return part > need[i];
			}
		}
		return true;
	}

	private static int[] parseVersion(String version) {
		String[] parts = (version == null ? "" : version.trim()).split("\\D+");
		int[] numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				numbers[i] = Integer.parseInt(parts[i]);
			} catch (NumberFormatException e) {
				numbers[i] = 0;
			}
		}
		return numbers;
	}
}
