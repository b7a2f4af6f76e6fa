package com.dradalor.lutronhome.communication.remoteaccess;

/**
 * Thrown when the buffered bytes run out in the middle of a block being decrypted.
 */
public class InvalidDecryptionStateException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidDecryptionStateException() {
		super("Invalid decryption state");
	}
}
