package com.dradalor.lutronhome.listener;

/**
 * Told when the telnet connection dropped and one reconnect attempt failed.
 */
public interface TelnetDisconnectReceiver {
	void telnetDisconnected();
}
