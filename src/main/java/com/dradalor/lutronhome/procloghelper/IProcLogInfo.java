package com.dradalor.lutronhome.procloghelper;

/**
 * A processor log to fetch over telnet, one command ("chunk") at a time.
 */
public interface IProcLogInfo {
	/** The name written in the log file's start and end lines. */
	String getLogName();

	/** The log file's base name in the logs folder. */
	String getLogFilename();

	/** Text that ends the reply to each chunk. */
	String getEndTag();

	/** The commands, sent one after the other. */
	String[] getLogChunks();

	/** How long to wait for the whole log, in milliseconds. */
	int getCommandTimeout();
}
