package com.dradalor.lutronhome.manager.strategy;

/**
 * Asks the processor for the timestamp of its system XML and compares it with the one loaded.
 */
public interface InterimXmlUpdateStrategy {
	/**
	 * Starts a new query. A null timestamp means only a timestamp is wanted back.
	 */
	void setTimestamp(String timestamp);

	String getDBTimestampQuery();

	/**
	 * Looks for the timestamp reply in what was received so far.
	 */
	void checkForStatus(String buffer);

	boolean done();

	/**
	 * True when the processor's timestamp differs from the one given, or, for a null timestamp,
	 * when a timestamp was received.
	 */
	boolean status();

	/**
	 * The timestamp in the buffer as "MM/dd/yyyy,HH:mm", or null.
	 */
	String formatForTimestamp(String buffer);

	/**
	 * Stores the timestamp found in the buffer as the default system's; false if none was found.
	 */
	boolean updateDefaultSystemTimestamp(String buffer);
}
