package com.dradalor.lutronhome.procloghelper;

import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows which logs to fetch from a processor for the support file.
 *
 * Event log: "?EVENTLOG,<page>" for pages 1 to 5; the processor answers with its entries of that
 * page, one "~EVENTLOG,<page>,<entry>" line each, then "~EVENTLOG,END".
 * Error log: "?ERRORLOG"; the answer is one "~ERRORLOG,<entry>" line per entry, then
 * "~ERRORLOG,END".
 */
public class ProcLogHelper {
	private static final String EVENT_LOG_END_TAG = "~EVENTLOG,END";
	private static final String ERROR_LOG_END_TAG = "~ERRORLOG,END";
	private static final int EVENT_LOG_PAGES = 5;
	private static final int EVENT_LOG_TIMEOUT = 30000; // ms
	private static final int ERROR_LOG_TIMEOUT = 10000; // ms

	private int mTotalCommands;

	private ProcLogHelper() {
	}

	private static class SingletonHolder {
		private static final ProcLogHelper INSTANCE = new ProcLogHelper();
	}

	public static ProcLogHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * @return the logs to fetch: the event and error logs for RA2 and HWQS, none for other systems.
	 *         The firmware version goes into each log's name, so it is written in the log file.
	 */
	public synchronized List<ProcLogParams> getLogsToRetrieve(ProcessorSystem system, String codeVersion) {
		List<ProcLogParams> logs = new ArrayList<ProcLogParams>();
		SystemType type = system.getSystemType();
		if (type == SystemType.RADIORA2 || type == SystemType.HWQS) {
			String about = " (" + system.getName() + ", firmware " + codeVersion + ")";
			String[] pages = new String[EVENT_LOG_PAGES];
			for (int i = 0; i < EVENT_LOG_PAGES; i++) {
				pages[i] = "?EVENTLOG," + (i + 1);
			}
			logs.add(new ProcLogParams(type + "EventLog", "Event log" + about, EVENT_LOG_END_TAG, EVENT_LOG_TIMEOUT, pages));
			logs.add(new ProcLogParams(type + "ErrorLog", "Error log" + about, ERROR_LOG_END_TAG, ERROR_LOG_TIMEOUT, "?ERRORLOG"));
		}
		mTotalCommands = 0;
		for (ProcLogParams log : logs) {
			mTotalCommands += log.getLogChunks().length;
		}
		return logs;
	}

	/**
	 * @return the number of commands of the logs last returned by getLogsToRetrieve
	 */
	public synchronized int getTotalCommands() {
		return mTotalCommands;
	}
}
