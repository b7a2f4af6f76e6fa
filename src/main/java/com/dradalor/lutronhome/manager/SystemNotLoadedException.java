package com.dradalor.lutronhome.manager;

/**
 * Thrown when the default system or the project's root area is asked for before one is loaded.
 */
public class SystemNotLoadedException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemNotLoadedException() {
		super("No system is loaded");
	}
}
