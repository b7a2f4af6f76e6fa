package com.dradalor.lutronhome.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes timestamped lines to a log file on external storage, e.g. "/lutronlogs/Telnet.txt".
 * The support file zips every file of that folder. Each line is flushed as it is written, and
 * the file is closed between stopLogging and startLogging so that it can be read.
 */
public class Logger {
	public enum logMessageType { debug, sent, received }

	private static final String LOG_FILE_EXTENSION = ".txt";

	private final File mFile;
	private BufferedWriter mWriter;
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	/**
	 * @param dir folder relative to the external storage root, e.g. "/lutronlogs/"
	 * @param baseFileName file name without extension
	 */
	public Logger(String dir, String baseFileName) {
		// Resolved here and not through GeneralHelper, whose static initializer logs through
		// DebugLog and so may not have run yet.
		File root = ExternalStorageDirectoryForFroyoAndUp.getExternalStorageDirectoryForFroyoAndUp();
		mFile = (root != null) ? new File(root, dir + baseFileName + LOG_FILE_EXTENSION) : null;
	}

	/**
	 * Opens the file for appending and writes the marker. Without external storage nothing is
	 * written.
	 */
	public synchronized void startLogging(String marker) {
		if (mWriter == null && mFile != null) {
			try {
				mFile.getParentFile().mkdirs();
				mWriter = new BufferedWriter(new FileWriter(mFile, true));
			} catch (IOException e) {
				mWriter = null;
			}
		}
		write(marker);
	}

	/**
	 * Writes the marker and closes the file.
	 */
	public synchronized void stopLogging(String marker) {
		write(marker);
		if (mWriter != null) {
			try {
				mWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mWriter = null;
		}
	}

	public synchronized void logMessage(String msg) {
		write(msg);
	}

	public synchronized void logMessage(logMessageType type, String msg) {
		write(type + ": " + msg);
	}

	private void write(String line) {
		if (mWriter != null) {
			try {
				mWriter.write(mDateFormat.format(new Date()) + " " + line);
				mWriter.newLine();
				mWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
