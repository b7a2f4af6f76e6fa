package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.CompatibilityManager;
import com.dradalor.lutronhome.manager.SystemManager;

/**
 * A keypad button. The has-action flags are only ever set to true by addAction, setDefaultActions
 * and the copy constructor. Only fixActionBools clears them.
 */
public class Button extends ProgrammableDradalorDomainObject implements
		DradalorComponentObject {
	// Dradalor specific escaped newline literal in a single line string.
	private static final String ESCAPED_XML_NEWLINE = "&#xA;"; 
	
	private boolean mCycleDimSupported;

	/**
	 * Means if the button
	 * <b>can be programmed by an
	 * Expert User
	 * </b>.
	 * */
	private boolean mIsButtonTweakable = false;

	/**
	 * Boolean set when an LED is assigned. 
	 */
	private boolean mHasLED;
	protected boolean mHasPressAction;
	protected boolean mHasReleaseAction;
	private boolean mHasHoldReleaseAction;
	protected boolean mHasDoubleTapAction;
	private boolean mHasDoubleTapReleaseAction;
	protected boolean mHasHoldAction;
	private boolean mShouldHaveLED;
	private boolean mButtonOn;

	private int mComponentID;
	private int mPrimaryActionType;
	private String mButtonType;
	private String mEngraving;
	private LED mLED;

	public Button(DradalorDomainObject parent, DradalorObjectType objectType,
			String name) {
		super(parent, objectType, name);

		mHasLED = false;
		mHasPressAction = false;
		mHasReleaseAction = false;
		mHasHoldReleaseAction = false;
		mHasDoubleTapAction = false;
		mHasDoubleTapReleaseAction = false;
		mHasHoldAction = false;
		mShouldHaveLED = false;
		mButtonOn = false;

	}

	// copy constructor
	public Button(Button buttonToCopy) {
		// Each copied Action is re-owned by the new button. The LED reference is shared with the
		// source, not duplicated.
		super(buttonToCopy.mParent, buttonToCopy.mObjectType, buttonToCopy.mName);

		// deep copy the actions
		for (Action a : buttonToCopy.mActions) {
			mActions.add(new Action(a, this));
		}
		// copy all the simple values
		mHasLED = buttonToCopy.mHasLED;
		mHasPressAction = buttonToCopy.mHasPressAction;
		mHasReleaseAction = buttonToCopy.mHasReleaseAction;
		mHasHoldReleaseAction = buttonToCopy.mHasHoldReleaseAction;
		mHasDoubleTapAction = buttonToCopy.mHasDoubleTapAction;
		mHasDoubleTapReleaseAction = buttonToCopy.mHasDoubleTapReleaseAction;
		mHasHoldAction = buttonToCopy.mHasHoldAction;
		mShouldHaveLED = buttonToCopy.mShouldHaveLED;
		mButtonOn = buttonToCopy.mButtonOn;
		mComponentID = buttonToCopy.mComponentID;
		mPrimaryActionType = buttonToCopy.mPrimaryActionType;
		mButtonType = buttonToCopy.mButtonType;
		mEngraving = buttonToCopy.mEngraving;
		mLED = buttonToCopy.mLED;
		mIsButtonTweakable = buttonToCopy.mIsButtonTweakable;
		mCycleDimSupported = buttonToCopy.mCycleDimSupported;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dradalor.lutronhome.model.DradalorComponentObject#getComponentID()
	 */
	@Override
	public int getComponentID() {
		return mComponentID;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.dradalor.lutronhome.model.DradalorComponentObject#setComponentID(int)
	 */
	@Override
	public void setComponentID(int componentID) {
		this.mComponentID = componentID;
	}

	public void setPrimaryActionType(int primaryActionType) {
		this.mPrimaryActionType = primaryActionType;
	}

	public int getPrimaryActionType() {
		return mPrimaryActionType;
	}

	public void setButtonType(String buttonType) {
		this.mButtonType = buttonType;
	}

	public String getButtonType() {
		return mButtonType;
	}

	public void setEngraving(String engraving) {
		// Replace the escaped newline with "\n" on devices that support
		// multiline engravings.
		if (supportsMultilineEngraving()) {
			// Only parents in the PALLADIOM family turn "&#xA;" into real newlines, e.g.
			// "Up&#xA;Down" becomes "Up\nDown". Other devices keep the escaped text as given.
			this.mEngraving = engraving.replace(ESCAPED_XML_NEWLINE, "\n");
		} else {
			this.mEngraving = engraving;
		}
	}

	private boolean supportsMultilineEngraving() {
		// A parent that is not a Device never supports multiline engraving.
		return getParent() instanceof Device &&
			((Device) getParent()).getDeviceFamily().equals(
					DeviceFamily.PALLADIOM);
	}

	public String getEngraving() {
		return mEngraving;
	}

	public Boolean getHasLED() {
		return mHasLED;
	}

	public void setShouldHaveLED() {
		this.mShouldHaveLED = true;
	}

	public boolean shouldHaveLED() {
		return mShouldHaveLED;
	}

	public void setLED(LED led) {
		this.mLED = led;
		// mHasLED always mirrors whether mLED is non-null, so assign the LED through this setter.
		this.mHasLED = (this.mLED == null) ? false : true;
	}

	public LED getLED() {
		return mLED;
	}

	public void setDefaultActions() {
		// defaults
		mHasDoubleTapAction = true;
		mHasHoldAction = true;
		mHasPressAction = true;
		mHasReleaseAction = true;
	}

	/**
	 * Resets the flags to press-only and clears every release variant.
	 */
	public void fixActionBools() {
		mHasDoubleTapAction = false;
		mHasHoldAction = false;
		mHasPressAction = true;
		mHasReleaseAction = false;
		mHasDoubleTapReleaseAction = false;
		mHasHoldReleaseAction = false;
	}

	@Override
	public void addAction(Action action) {
		// Flags are only raised here, so a duplicate type leaves them unchanged. Unknown types are
		// stored but set no flag.
		mActions.add(action);

		// keep track of the action types
		switch (action.getActionType()) {
		case PRESS:
			mHasPressAction = true;
			break;
		case RELEASE:
			mHasReleaseAction = true;
			break;
		case HOLD:
			mHasHoldAction = true;
			break;
		case DOUBLETAP:
			mHasDoubleTapAction = true;
			break;
		case HOLDRELEASE:
			mHasHoldReleaseAction = true;
			break;
		case DOUBLETAPRELEASE:
			mHasDoubleTapReleaseAction = true;
			break;
		default:
			break;
		}
	}

	public boolean hasPressActionType() {
		return mHasPressAction;
	}

	public boolean hasReleaseActionType() {
		return mHasReleaseAction;
	}

	public boolean hasHoldReleaseActionType() {
		return mHasHoldReleaseAction;
	}

	public boolean hasDoubleTapReleaseActionType() {
		return mHasDoubleTapReleaseAction;
	}

	public boolean hasHoldActionType() {
		return mHasHoldAction;
	}

	public boolean hasDoubleTapActionType() {
		return mHasDoubleTapAction;
	}

	public void setIsButtonTweakable(boolean isButtonTweakable) {
		this.mIsButtonTweakable = isButtonTweakable;
	}

	/**
	 * Keypad Button is "Tweakable" if the keypad builder is supported or the
	 * button itself is marked tweakable.
	 */
	public boolean isButtonTweakable() {
		// When the keypad builder is supported, every button counts as tweakable regardless of its
		// own flag.
		return CompatibilityManager.isKeypadBuilderSupported() ?
			true : mIsButtonTweakable;
	}

	public boolean isButtonOn() {
		return mButtonOn;
	}

	public void setButtonOn(boolean on) {
		this.mButtonOn = on;
	}

	public boolean isCycleDimSupported() {
		return mCycleDimSupported;
	}

	public void setCycleDimSupported(boolean cycleDim) {
		this.mCycleDimSupported = cycleDim;
	}

	public boolean hasPresetAssignment() {
		boolean hasPreset = false;

		// Stops at the first preset with a non-empty assignment list. Null preset lists are
		// skipped.
		if (null != mActions) {
			for (Action a : mActions) {
				if (a.getPresets() != null) {
					for (Preset p : a.getPresets()) {
						if (p.getPresetAssignments() != null
								&& !p.getPresetAssignments().isEmpty()) {
							hasPreset = true;
							break;
						}
					}

					if (hasPreset)
						break;
				}
			}
		}

		return hasPreset;
	}
	
	public boolean isButtonEditable() {
		ButtonEditTypes editType = getEditType();
		// Only TWEAK and BUILD count as editable.
		if (editType != ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED
				&& editType != ButtonEditTypes.BUTTON_EDIT_TYPE_NONE)
			return true;
		else
			return false;
	}

	public enum ButtonEditTypes {
		BUTTON_EDIT_TYPE_NONE, BUTTON_EDIT_TYPE_TWEAK, BUTTON_EDIT_TYPE_BUILD, BUTTON_EDIT_TYPE_NOT_ALLOWED,
	}

	
	/**
	 * Determine one of:
	 * - No Edit Allowed
	 * - Tweak
	 * - Build
	 * 
	 * Start with the Press/Release actions and walk through their preset
	 * assignments to decide how the button may be edited.
	 */
	public ButtonEditTypes getEditType() {
		ButtonEditTypes editType = ButtonEditTypes.BUTTON_EDIT_TYPE_NONE;
		
		// On HWI systems the result is only TWEAK or NONE, and assignments are never inspected.
		if (SystemManager.getInstance().safeGetCurrentSystemType()
				== SystemType.HWI) {
			editType = isButtonTweakable() ? ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK : 
				ButtonEditTypes.BUTTON_EDIT_TYPE_NONE;
		} else {
			boolean canBuildButton = true;
			boolean isButtonTweakable = false;
			boolean doNotAlloweEditing = false;
			
			Action actionToEdit = null;
			if (mActions != null) {
				for (Action a : mActions) {
					// A second PRESS, or a RELEASE after an action was chosen, rules out building.
					// With cycle-dim, PRESS is never chosen, so the RELEASE becomes the action to
					// edit.
					if (a.getActionType().equals(ActionType.PRESS)) {
						if (actionToEdit != null)
							canBuildButton = false;
						
						// if it's not cycle and dim, this is the action to build
						// otherwise, we have to detect the release part...
						if (!mCycleDimSupported) {
							actionToEdit  = a;
						}
					}
					else if (a.getActionType().equals(ActionType.RELEASE)) {
						// if there is already an action assigned, we can't build
						if (actionToEdit != null) {
							canBuildButton = false;
							continue;
						}
						
						actionToEdit = a;
					}
				}
			}
			
			// If we are editing a press or release assignment, detect them 
			// down to the assignment level
			if (actionToEdit != null) {
				if (actionToEdit.getPresets() != null) {
					// Every assignment is checked. One that cannot be built blocks BUILD, and one
					// that can be tweaked enables TWEAK.
					for (Preset p : actionToEdit.getPresets()) {
						if (p.getPresetAssignments() != null) {
							for (PresetAssignment pa : p.getPresetAssignments()) {
								if (isPresetAssignmentNotAllowed(pa))
									doNotAlloweEditing = true;
		
								if (isPresetAssignmentValidForTweaking(pa))
									isButtonTweakable = true;
		
								if (!isPresetAssignmentValidForBuilding(pa))
									canBuildButton = false;
							}
						}
					}
				}
			}
			
			//check if keypad button is valid for build flow
			canBuildButton &= isButtonTypeValidForBuilding();
			// Cycle-dim buttons are never buildable.
			canBuildButton &= !(mCycleDimSupported);
			
			//don't allow the user access to the button
			if (doNotAlloweEditing | isRestrictedButton()) {
				editType = ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED;
			} else if (canBuildButton && CompatibilityManager.isKeypadBuilderSupported()) {
				// tell the user we can build this button	
				editType = ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD;
			} else if (isButtonTweakable && this.mIsButtonTweakable) {
				editType = ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK;
			}
		}

		return editType;
	}

	// no assignment type currently blocks editing
	private boolean isPresetAssignmentNotAllowed(PresetAssignment pa) {
		return false;
	}

	/**
	 * Walk through all old presets assignments to see if the keypad button is
	 * something that we can/want to build with touch.
	 * 
	 * @return true if we can allow the user to interact with the button via
	 *         touch (build with touch)
	 */
	private boolean isPresetAssignmentValidForBuilding(PresetAssignment pa) {
		// keep track of what we can actually allow the user to build, then
		// just assume the rest are not supported
		boolean isValid = false;

		// A null assignment type is never valid for building.
		if (pa.getAssignmentType() != null) {
			isValid = pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE ? true
					: false;
			isValid |= pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL;
			isValid |= pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT;
			isValid |= pa.getAssignmentType() == DradalorConstant.AssignmentTypes.UNAFFECTED;
			// Timeclock button assignments are supported through the
			// keypad builder
			isValid |= pa.getAssignmentType() == DradalorConstant.AssignmentTypes.SET_TIMECLOCK_STATE;
			isValid |= pa.getAssignmentType() == DradalorConstant.AssignmentTypes.UPDATE_HVAC_DATA;
			// This type is matched by its enum name rather than by a constant.
			isValid |= pa.getAssignmentType().name().equals("UBOUND");
		} 
		
		return isValid;
	}

	// when it is a SEQUENCE type of button, it is tweakable
	private boolean isPresetAssignmentValidForTweaking(PresetAssignment pa) {
		// The tweakable set is the buildable set plus the two sequence types.
		boolean isValid = isPresetAssignmentValidForBuilding(pa);

		isValid |= pa.getAssignmentType() == DradalorConstant.AssignmentTypes.SEQUENCE_START_FWD;
		isValid |= pa.getAssignmentType() == DradalorConstant.AssignmentTypes.SEQUENCE_GOTO;

		return isValid;
	}

	/**
	 * @return true if the button is a conditional or single-scene
	 *         raise/lower button, or, when cycle-dim is not supported, if any
	 *         of its actions has no presets.
	 */
	private boolean isRestrictedButton() {
		// These three type names always restrict. Otherwise, without cycle-dim, any action with
		// null or empty presets restricts.
		if (mButtonType != null &&
			(mButtonType.equals("AdvancedConditional") ||
				mButtonType.equals("SimpleConditional") ||
				mButtonType.equals("SingleSceneRaiseLower"))) {
			return true;
		}
		if (!mCycleDimSupported && mActions != null) {
			// every action must have its presets populated
			for (Action a : mActions) {
				if (a.getPresets() == null || a.getPresets().size() == 0) {
					return true;
				}
			}
		}
		return false;
	}

	// as new button types are supported, add them here
	private boolean isButtonTypeValidForBuilding() {
		// SingleAction is buildable on every system. AdvancedToggle is also buildable on HWQS, and
		// Toggle on RADIORA2.
		boolean SingleAction = "SingleAction".equals(
				getButtonType());
		boolean AdvToggle = "AdvancedToggle".equals(
				getButtonType());
		boolean Toggle = "Toggle".equals(
				getButtonType());

		switch (SystemManager.getInstance().safeGetCurrentSystemType()) {
		case HWQS:
			SingleAction |= AdvToggle;
			break;
		case RADIORA2:
			SingleAction |= Toggle;
			break;
		default:
			break;
		}

		return SingleAction;
	}
	
	public boolean canBuildButton() {
		return getEditType() == ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD;
	}

	/**
	 * Engraving is editable only on homeowner keypads when the keypad
	 * builder is supported.
	 */
	public boolean canEditEngraving() {
		// The parent must be a Device. The cast only runs when the keypad builder is supported.
		return CompatibilityManager.isKeypadBuilderSupported() &&
				((Device) getParent()).getDeviceType() ==
				DradalorConstant.DeviceTypes.HOMEOWNER_KEYPAD;
	}
}
