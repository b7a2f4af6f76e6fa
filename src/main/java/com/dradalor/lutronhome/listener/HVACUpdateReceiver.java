package com.dradalor.lutronhome.listener;

import com.dradalor.lutronhome.communication.HVACState;

/**
 * Receives the HVAC replies for the unit with its integration id. Called from the reader thread.
 */
public interface HVACUpdateReceiver {
	void hvacUpdateReceived(HVACState update);

	int integrationID();
}
