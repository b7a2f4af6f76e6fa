package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.ActionType;

import java.util.ArrayList;
import java.util.List;

/**
 * What a button or time clock event does on one kind of action (press, release, hold...),
 * as a list of presets.
 */
public class Action extends DradalorDomainObject {
	private ActionType mActionType;
	private List<Preset> mPresets = new ArrayList<Preset>();

	public Action(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
	}

	/**
	 * Copy constructor. The presets and their assignments are copied too, so the copy can be
	 * edited without touching the original.
	 */
	public Action(Action toCopy, DradalorDomainObject newParent) {
		super(newParent, toCopy.mObjectType, toCopy.mName);
		mActionType = toCopy.mActionType;
		for (Preset p : toCopy.mPresets) {
			Preset copy = new Preset(this, p.getObjectType(), p.getName());
			copy.setIsSharedScene(p.isSharedScene());
			copy.setIsMultipleUsage(p.isMultipleUsage());
			copy.setSharedSceneNumber(p.getSharedSceneNumber());
			for (PresetAssignment pa : p.getPresetAssignments()) {
				copy.addPresetAssignment(new PresetAssignment(pa, copy));
			}
			mPresets.add(copy);
		}
	}

	public ActionType getActionType() {
		return mActionType;
	}

	public void setActionType(ActionType actionType) {
		mActionType = actionType;
	}

	public boolean isPressAction() {
		return mActionType == ActionType.PRESS;
	}

	public boolean isReleaseAction() {
		return mActionType == ActionType.RELEASE;
	}

	public boolean isHoldAction() {
		return mActionType == ActionType.HOLD;
	}

	public boolean isDoubleTapAction() {
		return mActionType == ActionType.DOUBLETAP;
	}

	public List<Preset> getPresets() {
		return mPresets;
	}

	/**
	 * Appends the preset. A preset made without a parent is given this action as parent.
	 */
	public void addPreset(Preset preset) {
		if (preset.getParent() == null) {
			preset.setParent(this);
		}
		mPresets.add(preset);
	}
}
