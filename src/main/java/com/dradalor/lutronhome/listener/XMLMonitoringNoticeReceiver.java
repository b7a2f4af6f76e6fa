package com.dradalor.lutronhome.listener;

/**
 * Told when the processor reports, unasked, a new timestamp for its system XML.
 */
public interface XMLMonitoringNoticeReceiver {
	/**
	 * @param timestamp the new timestamp as "MM/dd/yyyy,HH:mm"
	 */
	void xmlUpdateNoticeReceived(String timestamp);
}
