/*
 * STAND-IN for the Crittercism crash reporting service (a library that can't be had here). It
 * sends nothing and records nothing; it has only the members the app calls.
 */
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {
	private Crittercism() {
	}

	public static void initialize(Context context, String appId, CrittercismConfig config) {
	}

	public static void setUsername(String username) {
	}

	public static void logHandledException(Throwable exception) {
	}
}
