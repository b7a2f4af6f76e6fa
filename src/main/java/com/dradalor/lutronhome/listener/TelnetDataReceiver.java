package com.dradalor.lutronhome.listener;

/**
 * Receives what the telnet client reads and the state of its connection. The calls come from the
 * client's reader thread.
 */
public interface TelnetDataReceiver {
	/**
	 * Text as it arrived, in arrival order; a chunk may hold several lines or part of one.
	 */
	void telnetDataReceived(String chunk);

	/**
	 * The login succeeded.
	 */
	void onTelnetConnected();

	/**
	 * The processor refused the user name or password.
	 */
	void onBadLogin();

	/**
	 * The socket closed.
	 */
	void onTelnetDisconnected();
}
