package com.dradalor.lutronhome.model.HWI;

import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;

/**
 * A room of an HWI area. It is a leaf area holding the zones and keypads.
 */
public class HWIRoom extends Area {
	private int mID;

	public HWIRoom(DradalorDomainObject parent, DradalorObjectType objectType, String name, int id) {
		super(parent, objectType, name);
		mID = id;
	}

	public void setID(int id) {
		mID = id;
	}
}
