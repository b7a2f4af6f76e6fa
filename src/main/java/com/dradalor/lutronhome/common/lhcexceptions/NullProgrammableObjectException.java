package com.dradalor.lutronhome.common.lhcexceptions;

/**
 * Thrown when an editor needs the builder's current programmable object and there is none.
 */
public class NullProgrammableObjectException extends Exception {
	private static final long serialVersionUID = 1L;

	public NullProgrammableObjectException() {
		super("No programmable object is being edited");
	}
}
