package com.dradalor.lutronhome.model.HWI;

import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;

/**
 * A button of an HWI keypad, with the HWI settings read from the XML as text.
 */
public class HWIButton extends Button {
	private String mSceneSaver;
	private String mTracking;
	private String mStopQedIfMoving;
	private String mPrimaryAction;
	private String mNotes;
	private String mButtonTypeLED;

	public HWIButton(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super(parent, objectType, name);
	}

	/**
	 * The HWI button type is kept as the button type.
	 */
	public void setHwiButtonType(String type) {
		setButtonType(type);
	}

	public void setSceneSaver(String sceneSaver) {
		mSceneSaver = sceneSaver;
	}

	/**
	 * "true" (any case) marks the button as cycle-dim.
	 */
	public void setCycleDim(String cycleDim) {
		setCycleDimSupported(Boolean.parseBoolean(cycleDim));
	}

	public void setTracking(String tracking) {
		mTracking = tracking;
	}

	public void setStopQedIfMoving(String stopQedIfMoving) {
		mStopQedIfMoving = stopQedIfMoving;
	}

	public void setPrimaryAction(String primaryAction) {
		mPrimaryAction = primaryAction;
	}

	public void setNotes(String notes) {
		mNotes = notes;
	}

	/**
	 * The LED type from the button's display properties.
	 */
	public void setButtonTypeLED(String type) {
		mButtonTypeLED = type;
	}
}
