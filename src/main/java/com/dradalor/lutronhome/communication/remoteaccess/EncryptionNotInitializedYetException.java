package com.dradalor.lutronhome.communication.remoteaccess;

/**
 * Thrown when a message is encrypted before setKey gave the bridge key.
 */
public class EncryptionNotInitializedYetException extends Exception {
	private static final long serialVersionUID = 1L;

	public EncryptionNotInitializedYetException() {
		super("Encryption not initialized yet");
	}
}
