package com.dradalor.lutronhome.listener;

/**
 * Receives the timeclock replies for the timeclock with its integration id (0 on HWI). Called from
 * the reader thread.
 */
public interface TimeclockUpdateReceiver {
	Integer getIntegrationId();

	/**
	 * The mode index as the processor sends it, or "enabled" / "disabled" on HWI.
	 */
	void timeclockModeReceived(String mode);

	/**
	 * State 1 = enabled, 2 = disabled.
	 */
	void timeclockEventEnabledUpdateReceived(int eventNumber, int state);
}
