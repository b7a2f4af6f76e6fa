package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.listener.GreenModeReceiver;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.listener.LEDUpdateReceiver;
import com.dradalor.lutronhome.listener.SecurityUpdateReceiver;
import com.dradalor.lutronhome.listener.SystemInfoUpdateReceiver;
import com.dradalor.lutronhome.listener.SystemNaturalTimerReceiver;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.listener.VacationUpdateReceiver;
import com.dradalor.lutronhome.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;

import java.util.Set;

/**
 * Turns the processor's reply lines into listener calls. Each method gets a chunk of whole lines
 * and is called on the reader thread.
 */
public interface TelnetParsingStrategy {
	/**
	 * True when the chunk does not end with the line terminator.
	 */
	boolean isBufferTruncated(String chunk);

	String getNewLineString();

	void parseForLEDUpdates(String chunk, Set<LEDUpdateReceiver> receivers);

	void parseForZoneUpdates(String chunk, Set<ZoneUpdateReceiver> receivers);

	void parseForHVACUpdates(String chunk, Set<HVACUpdateReceiver> receivers);

	void parseForSystemNaturalTimeUpdated(String chunk, Set<SystemNaturalTimerReceiver> receivers);

	void parseForTimeclockUpdates(String chunk, Set<TimeclockUpdateReceiver> receivers);

	void parseForGreenModesUpdate(String chunk, Set<GreenModeReceiver> receivers);

	void parseForVacationModeUpdates(String chunk, Set<VacationUpdateReceiver> receivers);

	void parseForSecurityModeUpdates(String chunk, Set<SecurityUpdateReceiver> receivers);

	void parseForSystemInfo(String chunk, Set<SystemInfoUpdateReceiver> receivers);

	void parseForXMLMonitoring(String chunk, Set<XMLMonitoringNoticeReceiver> receivers);
}
