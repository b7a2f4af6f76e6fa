/*
 * Holds the settings for one process-log capture and hands each back unchanged through the
 * IProcLogInfo getters, with the trailing varargs commands served as the log chunks.
 */
package com.dradalor.lutronhome.procloghelper;

public class ProcLogParams implements IProcLogInfo {
	private String mLogName, mLogFilename, mEndTag;
	private String[] mCommands;
	private int mTimeout;

	/**
	 * The filename comes before the name here, and both are Strings, so a caller that swaps them
	 * still compiles but mixes them up.
	 */
	public ProcLogParams(String logFilename, String logName, String endTag, int timeout, String... commands) {
		mLogName = logName;
		mLogFilename = logFilename;
		mEndTag = endTag;
		mCommands = commands;
		mTimeout = timeout;
	}

	@Override
	public String getLogName() {
		return mLogName;
	}

	@Override
	public String getLogFilename() {
		return mLogFilename;
	}

	@Override
	public String getEndTag() {
		return mEndTag;
	}

	@Override
	public String[] getLogChunks() {
		return mCommands;
	}

	@Override
	public int getCommandTimeout() {
		return mTimeout;
	}
}
