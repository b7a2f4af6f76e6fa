package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant;

/**
 * One target of a preset (a zone, shade group, device, area...) with the level, tilt, scene
 * number, fade and delay to apply. The parent is the owning Preset.
 */
public class PresetAssignment extends DradalorDomainObject {
	private DradalorConstant.AssignmentTypes mAssignmentType;
	private Integer mTargetIntegrationId;
	private Integer mNumber = 0;
	/**
	 * 101 stands for "level unaffected".
	 */
	private Float mLevel = 0f;
	private Integer mTilt = 0;
	private String mDelay;
	private String mFade;

	public PresetAssignment(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
	}

	/**
	 * Copy constructor; the copy is independent of the original.
	 */
	public PresetAssignment(PresetAssignment toCopy, DradalorDomainObject newParent) {
		super(newParent, toCopy.mObjectType, toCopy.mName);
		mAssignmentType = toCopy.mAssignmentType;
		mTargetIntegrationId = toCopy.mTargetIntegrationId;
		mNumber = toCopy.mNumber;
		mLevel = toCopy.mLevel;
		mTilt = toCopy.mTilt;
		mDelay = toCopy.mDelay;
		mFade = toCopy.mFade;
	}

	public DradalorConstant.AssignmentTypes getAssignmentType() {
		return mAssignmentType;
	}

	public void setAssignmentType(DradalorConstant.AssignmentTypes assignmentType) {
		mAssignmentType = assignmentType;
	}

	public Integer getTargetIntegrationId() {
		return mTargetIntegrationId;
	}

	public void setTargetIntegrationId(Integer targetIntegrationId) {
		mTargetIntegrationId = targetIntegrationId;
	}

	/**
	 * The scene number for scene assignments.
	 */
	public Integer getNumber() {
		return mNumber;
	}

	public void setNumber(Integer number) {
		mNumber = number;
	}

	public Float getLevel() {
		return mLevel;
	}

	public void setLevel(float level) {
		mLevel = level;
	}

	public Integer getTilt() {
		return mTilt;
	}

	/**
	 * The tilt is kept as a whole number.
	 */
	public void setTilt(float tilt) {
		mTilt = Math.round(tilt);
	}

	public String getDelay() {
		return mDelay;
	}

	public void setDelay(String delay) {
		mDelay = delay;
	}

	public String getFade() {
		return mFade;
	}

	public void setFade(String fade) {
		mFade = fade;
	}
}
