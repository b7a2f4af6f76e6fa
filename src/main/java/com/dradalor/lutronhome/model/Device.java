/*
 * Models one control device. setDeviceType turns a type name into the DeviceTypes enum and at once
 * derives mDeviceFamily from it, so the family stays UNKNOWN until that call and is recomputed on
 * every later call. The type and family then drive the keypad and feature queries below, and
 * Button reads the family to decide whether engravings keep escaped newlines. Buttons are held in
 * a list that getProgrammedButtons can filter and cache for integration-button devices.
 * Tweakability joins this device's own flag with its buttons' answers and CompatibilityManager's
 * keypad-builder check.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.manager.CompatibilityManager;

public class Device extends DradalorSecurityObject {
	private Integer mIntegrationID;
	/**
	 * Within this class it is only assigned by setDeviceFamily, so it keeps this default until
	 * setDeviceType runs.
	 */
	protected DeviceFamily mDeviceFamily = DeviceFamily.UNKNOWN; // Default value

	private int mGangPosition;
	private ButtonsList mButtons = new ButtonsList();

	private DradalorConstant.DeviceTypes mDeviceType = DradalorConstant.DeviceTypes.UNKNOWN; // Default value
	
	/**
	 * Buttons with preset assignments on an integration buttons device,
	 * collected on first request.
	 */
	private ButtonsList mProgrammedButtons = new ButtonsList();
	
	/**
	 * Whether the device is marked as programmable by an Expert User.
	 * */
	private boolean mIsDeviceTweakable;

	public Device(DradalorDomainObject parent, DradalorObjectType objectType,
			String name) {
		super(parent, objectType, name);
	}

	@Override
	public Integer getIntegrationId() {
		return mIntegrationID;
	}

	@Override
	public void setIntegrationId(Integer iid) {
		this.mIntegrationID = iid;
	}

	public DradalorConstant.DeviceTypes getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(String deviceType) {
		try {
			// valueOf needs the exact constant name, so any spelling or case mismatch falls to
			// UNKNOWN. deviceType must not be null, since valueOf then throws
			// NullPointerException, which this catch does not handle.
			mDeviceType = DradalorConstant.DeviceTypes.valueOf(deviceType);
		} catch (final IllegalArgumentException e) {
			// this is NOT a type that we know about
			mDeviceType = DradalorConstant.DeviceTypes.UNKNOWN;
		}
		// Runs after every type change, including the UNKNOWN fallback, so the family follows the
		// type just given.
		setDeviceFamily();
	}

	private void setDeviceFamily() {
		// Each check tests different type constants, so at most one branch matches. For example,
		// PALLADIOM_KEYPAD gives PALLADIOM and CCT_PROCESSOR gives INTEGRATIONBUTTONS, while an
		// unlisted type such as UNKNOWN reaches the final else.
		if (isWallKeypad()) 
			mDeviceFamily = DeviceFamily.WALLSEETOUCH;
        else if (isPalladiom())
            mDeviceFamily = DeviceFamily.PALLADIOM;
		else if (isLegacyWallKeypad())
			mDeviceFamily = DeviceFamily.LEGACY_WALLSEETOUCH;
		else if (isTableTopKeypad())
			mDeviceFamily = DeviceFamily.TABLETOPSEETOUCH;
		else if (isPicoKeypad())
			mDeviceFamily = DeviceFamily.PICOCONTROL;
		else if (isQSG()) 
			mDeviceFamily = DeviceFamily.QSG;
		else if (isInternationalKeypad())
			mDeviceFamily = DeviceFamily.INTERNATIONALSEETOUCH;
		else if (isLegacyInternationalKeypad())
			mDeviceFamily = DeviceFamily.LEGACY_INTERNATIONALSEETOUCH;
		else if (isIntegrationButtonsDevice()) 
			mDeviceFamily = DeviceFamily.INTEGRATIONBUTTONS;
		else if (mDeviceType == DradalorConstant.DeviceTypes.HOMEOWNER_KEYPAD) {
			mDeviceFamily = DeviceFamily.HOMEOWNER;
		}
		else if (isLegacyArchitraveKeypad()) {
			mDeviceFamily = DeviceFamily.LEGACY_ARCHITRAVE;
		}
		else if (isLegacyArchitectualSlimButton()) {
			mDeviceFamily = DeviceFamily.LEGACY_ARCHITECTUAL_SLIM_BUTTON;
		} 
		else if (isLegacyBangAndOlufsenKeypad()) {
			mDeviceFamily = DeviceFamily.LEGACY_BANG_AND_OLUFSEN;
		}
		else {
			mDeviceFamily = DeviceFamily.UNKNOWN;
		}
	}

	public DeviceFamily getDeviceFamily() {
		return mDeviceFamily;
	}

	public void setGangPosition(int gangPosition) {
		this.mGangPosition = gangPosition;
	}

	public int getGangPosition() {
		return mGangPosition;
	}

	public void addButton(Button item) {
		mButtons.add(item);
	}

	public ButtonsList getButtons() {
		return mButtons;
	}

	/**
	 * For integration buttons devices, returns only the buttons which have a
	 * preset assignment, caching them on first call. Other devices return all
	 * their buttons.
	 * 
	 * @return ButtonsList
	 */
	public ButtonsList getProgrammedButtons() {
		// The cache counts as filled only when non-empty. Once it holds buttons, buttons added
		// later are not seen here, and if no button has a preset assignment the scan is repeated
		// on each call and yields an empty list.
		if (mProgrammedButtons.isEmpty()) {
			if (isIntegrationButtonsDevice()) {
				// Only keep buttons with presets
				for (Button button : mButtons) {
					if (button.hasPresetAssignment())
						mProgrammedButtons.add(button);
				}

				return mProgrammedButtons;
			} else {
				// Non-integration devices skip the cache and return the live button list itself.
				return mButtons;
			}

		} else {
			return mProgrammedButtons;
		}
	}

	public boolean isKeypad() {
		// Switches on the type, not the family; CCT_PROCESSOR, for one, is not a keypad.
		switch (mDeviceType) {
		case SEETOUCH_KEYPAD:
		case HYBRID_SEETOUCH_KEYPAD:
		case HWI_SEETOUCH_KEYPAD:
		case SEETOUCH_TABLETOP_KEYPAD:
		case PICO_KEYPAD:
		case INTERNATIONAL_SEETOUCH_KEYPAD:
		case HWI_SEETOUCH_KEYPAD_INT:
		case HWI_SEETOUCH_KEYPAD_IR:
		case HWI_SLIM:
		case HWI_ARCHITRAVE:
		case HOMEOWNER_KEYPAD:
		case GRAFIK_EYE_QS:
		case PALLADIOM_KEYPAD:
		case HWI_SEETOUCH_BANGOLUFSEN:
			return true;
		default:
			return false;
		}
	}

	private boolean isQSG() {
		return (mDeviceType == DradalorConstant.DeviceTypes.GRAFIK_EYE_QS);
	}

	public boolean isIntegrationButtonsDevice() {
		return mDeviceType == DradalorConstant.DeviceTypes.CCT_PROCESSOR;
	}

	private boolean isWallKeypad() {
		return mDeviceType == DradalorConstant.DeviceTypes.SEETOUCH_KEYPAD ||
				mDeviceType == DradalorConstant.DeviceTypes.HYBRID_SEETOUCH_KEYPAD;
	}

	public boolean isPalladiom() {
		return mDeviceType == DradalorConstant.DeviceTypes.PALLADIOM_KEYPAD;
	}

    public boolean isMultiColumnPalladiom() {
        // The && keeps KeypadControlHelper from being asked about non-Palladiom devices.
        return isPalladiom() && KeypadControlHelper.getNumberOfColumns(this) > 1;
    }

	public boolean isLegacyWallKeypad() {
		return mDeviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD ||
				mDeviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD_IR;
	}

	private boolean isTableTopKeypad() {
		return (mDeviceType == DradalorConstant.DeviceTypes.SEETOUCH_TABLETOP_KEYPAD);
	}

	private boolean isPicoKeypad() {
		return (mDeviceType == DradalorConstant.DeviceTypes.PICO_KEYPAD);
	}

	private boolean isInternationalKeypad() {
		return (mDeviceType == DradalorConstant.DeviceTypes.INTERNATIONAL_SEETOUCH_KEYPAD);
	}

	private boolean isLegacyInternationalKeypad() {
		return (mDeviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD_INT);
	}

	private boolean isLegacyArchitraveKeypad() {
		return (mDeviceType == DradalorConstant.DeviceTypes.HWI_ARCHITRAVE);
	}

	private boolean isLegacyArchitectualSlimButton() {
		return (mDeviceType == DradalorConstant.DeviceTypes.HWI_SLIM);
	}

	private boolean isLegacyBangAndOlufsenKeypad() {
		return (mDeviceType == DradalorConstant.DeviceTypes.HWI_SEETOUCH_BANGOLUFSEN);
	}
	
	public boolean isHomeownerKeypad() {
		return (mDeviceType == DradalorConstant.DeviceTypes.HOMEOWNER_KEYPAD);
	}

	public boolean isDeviceQsgOrTtOrInternational() {
		boolean rHasFeature = false;
		// Reads the family, so it reflects the last setDeviceType call: HWI_SLIM maps to
		// LEGACY_ARCHITECTUAL_SLIM_BUTTON and returns true, while SEETOUCH_KEYPAD maps to
		// WALLSEETOUCH and returns false.
		switch (mDeviceFamily) {
		case QSG:
		case TABLETOPSEETOUCH:
		case INTERNATIONALSEETOUCH:
		case LEGACY_INTERNATIONALSEETOUCH:
		case HWI_INTERNATIONALSEETOUCH:
		case ARCHITECTUAL_SLIM_BUTTON:
		case LEGACY_ARCHITECTUAL_SLIM_BUTTON:
		case DESIGNER_SLIM_BUTTON:
		case HWI_TABLETOP:
		case LARGE_BUTTON:
		case WEBONLY:
		case BANG_AND_OLUFSEN:
		case LEGACY_BANG_AND_OLUFSEN:
		case EUROPEAN:
			rHasFeature = true;
			break;
		default:
			rHasFeature = false;
		}
		return rHasFeature;
	}
	
	public void setIsDeviceTweakable(boolean isDeviceTweakable) {
		this.mIsDeviceTweakable = isDeviceTweakable;
	}

	/**
	 * The device is tweakable if it is marked tweakable, or if at least one
	 * button is tweakable and the keypad builder is supported.
	 */
	public boolean isDeviceTweakable() {
		// Button.isButtonTweakable returns true whenever the keypad builder is supported. So with
		// builder support any device with at least one button counts as tweakable, and without it
		// the result rests on mIsDeviceTweakable alone.
		boolean isButtonTweakable = false;
		for (Button button : mButtons) {
			if (button.isButtonTweakable()) {
				isButtonTweakable = true;
				break;
			}
		}
		
		return mIsDeviceTweakable ? true :
			(isButtonTweakable 
					&& CompatibilityManager.isKeypadBuilderSupported());
	}

	/**
	 * If no integration id was set, string concatenation writes "null" into the command.
	 */
	@Override
	protected String getSecurityModeQueryCommand() {
		// returns "?DEVICE," + integrationID + ",0,1"
		return "?DEVICE," + this.getIntegrationId() + SECURITY_MODE_QUERY;
	}
}
