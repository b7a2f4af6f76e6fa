/*
 * STAND-IN for the Crittercism crash reporting service's settings (a library that can't be had
 * here). The service sends nothing, so the settings are not kept.
 */
package com.crittercism.app;

import java.util.List;

public class CrittercismConfig {
	public void setPreserveQueryStringPatterns(List<String> patterns) {
	}
}
