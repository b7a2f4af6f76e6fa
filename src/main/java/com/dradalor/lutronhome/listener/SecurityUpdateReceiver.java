package com.dradalor.lutronhome.listener;

/**
 * Receives the lock state replies of zones and devices. Called from the reader thread, after the
 * object's setLocked.
 */
public interface SecurityUpdateReceiver {
	void securityUpdateReceived(int integrationId, boolean locked);
}
