package com.dradalor.lutronhome.model;

/**
 * A component of a device, such as a button or an LED, known by its component number.
 */
public interface DradalorComponentObject {
	public int getComponentID();

	public void setComponentID(int id);
}
