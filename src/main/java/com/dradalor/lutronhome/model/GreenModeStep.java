/*
 * Holds one green mode step: a step number kept as text and a list of presets.
 */
package com.dradalor.lutronhome.model;

import java.util.ArrayList;
import java.util.List;

public class GreenModeStep extends DradalorDomainObject {
	private String mStepNumber = null;
	/**
	 * Null until setPresets or addPresetToCollection runs, so getPresets can return null.
	 */
	private List<Preset> mPresets;

	public GreenModeStep(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
	}

	public void setStepNumber(final String mStepNumber) {
		this.mStepNumber = mStepNumber;
	}
	
	public String getStepNumber() {
		return this.mStepNumber;
	}

	/**
	 * @param mPresets
	 *            the mPresets to set
	 */
	public void setPresets(final List<Preset> mPresets) {
		this.mPresets = mPresets;
	}
	
	public List<Preset> getPresets() {
		return this.mPresets;
	}

	public void addPresetToCollection(final Preset presetObj) {
		// The list is created on the first add, so adding works whether or not setPresets was
		// called.
		if (this.mPresets == null) {
			this.mPresets = new ArrayList<Preset>();
		}

		this.mPresets.add(presetObj);
	}

}
