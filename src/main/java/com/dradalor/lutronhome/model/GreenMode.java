/*
 * Holds a green mode's ordered step list and its integration id.
 */
package com.dradalor.lutronhome.model;

import java.util.ArrayList;

public class GreenMode extends DradalorDomainObject {
	private ArrayList<GreenModeStep> mGreenModeStepList;
	private int mIntegrationID;

	public GreenMode(DradalorDomainObject parent, 
			DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
		// Starts with an empty list, so getGreenModeStepList returns non-null unless
		// setGreenModeStepList is later passed null.
		mGreenModeStepList = new ArrayList<GreenModeStep>();
	}

	public void setGreenModeStepList(
			ArrayList<GreenModeStep> greenModeStepList) {
		// Stores the caller's list itself, so the caller's later changes show here.
		this.mGreenModeStepList = greenModeStepList;
	}

	public ArrayList<GreenModeStep> getGreenModeStepList() {
		return mGreenModeStepList;
	}
	
	public int getIntegrationId() {
		return mIntegrationID;
	}
	
	public void setIntegrationId(int IntegrationID) {
		mIntegrationID = IntegrationID;
	}
 }
