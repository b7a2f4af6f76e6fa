package com.dradalor.lutronhome.model.HWI;

import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;

/**
 * An area of an HWI system. Its rooms are its sub-areas.
 */
public class HWIArea extends Area {
	private int mID;

	public HWIArea(DradalorDomainObject parent, DradalorObjectType objectType, String name, int id) {
		super(parent, objectType, name);
		mID = id;
	}

	public void setID(int id) {
		mID = id;
	}

	/**
	 * Adds the room as a sub-area, so this area is no longer a leaf.
	 */
	public void addRoom(HWIRoom room) {
		getAreas().add(room);
		setLeafArea(false);
	}
}
