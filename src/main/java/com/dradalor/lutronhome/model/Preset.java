package com.dradalor.lutronhome.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of preset assignments, owned by an action, a scene or a green mode step.
 */
public class Preset extends DradalorDomainObject {
	private List<PresetAssignment> mPresetAssignments = new ArrayList<PresetAssignment>();
	private boolean mIsSharedScene;
	private boolean mIsMultipleUsage;
	private int mSharedSceneNumber;

	public Preset(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
	}

	public List<PresetAssignment> getPresetAssignments() {
		return mPresetAssignments;
	}

	public void setPresetAssignments(List<PresetAssignment> presetAssignments) {
		mPresetAssignments = presetAssignments;
	}

	public void addPresetAssignment(PresetAssignment presetAssignment) {
		mPresetAssignments.add(presetAssignment);
	}

	public boolean isSharedScene() {
		return mIsSharedScene;
	}

	public void setIsSharedScene(boolean isSharedScene) {
		mIsSharedScene = isSharedScene;
	}

	/**
	 * True when two or more presets share this preset's shared scene number.
	 */
	public boolean isMultipleUsage() {
		return mIsMultipleUsage;
	}

	public void setIsMultipleUsage(boolean isMultipleUsage) {
		mIsMultipleUsage = isMultipleUsage;
	}

	public int getSharedSceneNumber() {
		return mSharedSceneNumber;
	}

	public void setSharedSceneNumber(int sharedSceneNumber) {
		mSharedSceneNumber = sharedSceneNumber;
	}
}
