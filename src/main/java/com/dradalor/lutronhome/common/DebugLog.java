package com.dradalor.lutronhome.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's debug log, "/lutronlogs/Debug.txt" on external storage. Safe to call from any thread.
 */
public class DebugLog {
	private static final String LOG_FILE_BASE_NAME = "Debug";

	private final Logger mLogger;

	private DebugLog() {
		mLogger = new Logger("/lutronlogs/", LOG_FILE_BASE_NAME);
		mLogger.startLogging(getClass().getSimpleName());
	}

	private static class SingletonHolder {
		private static final DebugLog INSTANCE = new DebugLog();
	}

	public static DebugLog getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void debugLog(String msg) {
		mLogger.logMessage(msg);
	}

	/**
	 * Writes the exception with its stack trace.
	 */
	public void logException(Exception e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		mLogger.logMessage(trace.toString());
	}

	/**
	 * Closes the file, e.g. while the support file is zipped.
	 */
	public void stopLogging() {
		mLogger.stopLogging("Stopped logging");
	}

	public void startLogging() {
		mLogger.startLogging("Restarted logging");
	}
}
