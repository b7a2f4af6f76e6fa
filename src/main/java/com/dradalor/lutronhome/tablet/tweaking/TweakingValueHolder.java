package com.dradalor.lutronhome.tablet.tweaking;

import android.content.Context;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Zone;

/**
 * The values the user gave one target of the scene being edited. Level, tilt and scene number
 * are null where the assignment has none; the lift is the level of a target that tilts.
 */
public class TweakingValueHolder {
	private int mIntegrationId;
	private String mDelay;
	private String mFade;
	private Float mLevelValue;
	private Float mLiftValue;
	private Integer mTiltValue;
	private Integer mSceneNumber;
	private DradalorObjectType mObjectType;
	private DradalorConstant.UiTypes mTypeOfLoad;

	/**
	 * The values of a changed assignment; the target's kind is looked up in the project.
	 */
	public TweakingValueHolder(PresetAssignment pa) {
		mIntegrationId = pa.getTargetIntegrationId();
		mDelay = pa.getDelay();
		mFade = pa.getFade();
		mLevelValue = pa.getLevel();
		mLiftValue = pa.getTilt() != null ? pa.getLevel() : null;
		mTiltValue = pa.getTilt();
		mSceneNumber = pa.getNumber();
		DradalorDomainObject target = Project.getInstance().getDomainObjectFromIntegrationID(mIntegrationId);
		if (target != null) {
			mObjectType = target.getObjectType();
			mTypeOfLoad = target instanceof Zone ? ((Zone) target).getUIType() : null;
		}
	}

	/**
	 * The values kept for the target by the screen the context belongs to, or null when it keeps
	 * none.
	 */
	public static TweakingValueHolder findSaved(Context context, int integrationId) {
		if (context instanceof TweakingValueSaver) {
			for (TweakingValueHolder holder : ((TweakingValueSaver) context).getControlValues()) {
				if (holder.getIntegrationId() == integrationId) {
					return holder;
				}
			}
		}
		return null;
	}

	/**
	 * A copy of the assignment with these values in place of its own.
	 */
	public PresetAssignment applyTo(PresetAssignment pa) {
		PresetAssignment copy = new PresetAssignment(pa, pa.getParent());
		copy.setDelay(mDelay);
		copy.setFade(mFade);
		copy.setNumber(mSceneNumber);
		if (mLevelValue != null) {
			copy.setLevel(mLevelValue);
		}
		if (mTiltValue != null) {
			copy.setTilt(mTiltValue);
		}
		return copy;
	}

	public int getIntegrationId() {
		return mIntegrationId;
	}

	public void setIntegrationID(int integrationId) {
		mIntegrationId = integrationId;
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

	public Float getLevelValue() {
		return mLevelValue;
	}

	public void setLevelValue(Float levelValue) {
		mLevelValue = levelValue;
	}

	public Float getLiftValue() {
		return mLiftValue;
	}

	public void setLiftValue(Float liftValue) {
		mLiftValue = liftValue;
	}

	public Integer getTiltValue() {
		return mTiltValue;
	}

	public void setTiltValue(Integer tiltValue) {
		mTiltValue = tiltValue;
	}

	public Integer getSceneNumber() {
		return mSceneNumber;
	}

	public void setSceneNumber(Integer sceneNumber) {
		mSceneNumber = sceneNumber;
	}

	public DradalorObjectType getObjectType() {
		return mObjectType;
	}

	public void setObjectType(DradalorObjectType objectType) {
		mObjectType = objectType;
	}

	public DradalorConstant.UiTypes getTypeOfLoad() {
		return mTypeOfLoad;
	}

	public void setTypeOfLoad(DradalorConstant.UiTypes typeOfLoad) {
		mTypeOfLoad = typeOfLoad;
	}
}
