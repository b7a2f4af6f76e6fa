package com.dradalor.lutronhome.common;

/**
 * Constants shared by the model, the XML parsers and the UI.
 */
public class DradalorConstant {

	/** Text colour of the selected schedule name. */
	public static final int BLUE_SELECTED_COLOR = 0xFF1F6FBF;

	/** Text colour of the active timeclock On/Off button. */
	public static final int PURPLE_SELECTED_COLOR = 0xFF7A3DA8;

	/**
	 * Preset assignment types. The XML attribute "AssignmentType" holds the number.
	 */
	public static enum AssignmentTypes {
		GOTO_SCENE(1), GOTO_LEVEL(2), GOTO_LIFT_AND_TILT(3), UNAFFECTED(4), SET_TIMECLOCK_STATE(5),
		UPDATE_HVAC_DATA(6), SEQUENCE_START_FWD(7), SEQUENCE_GOTO(8), UBOUND(9);

		private final int mValue;

		private AssignmentTypes(int value) {
			mValue = value;
		}

		/**
		 * @return the type with this number, or null for an unknown number
		 */
		public static AssignmentTypes fromValue(int value) {
			for (AssignmentTypes type : values()) {
				if (type.mValue == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * In calendar order from Sunday, the order of the day buttons and of R.array.daysOfTheWeek.
	 * The names are the day names used in the XML and in the model.
	 */
	public static enum DAYS_OF_THE_WEEK {
		Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday
	}

	/** Device types, named as in the XML attribute "DeviceType". */
	public static enum DeviceTypes {
		UNKNOWN, SEETOUCH_KEYPAD, HYBRID_SEETOUCH_KEYPAD, HWI_SEETOUCH_KEYPAD, HWI_SEETOUCH_KEYPAD_IR,
		HWI_SEETOUCH_KEYPAD_INT, SEETOUCH_TABLETOP_KEYPAD, PICO_KEYPAD, INTERNATIONAL_SEETOUCH_KEYPAD,
		HWI_ARCHITRAVE, HWI_SLIM, HWI_SEETOUCH_BANGOLUFSEN, HOMEOWNER_KEYPAD, GRAFIK_EYE_QS,
		PALLADIOM_KEYPAD, CCT_PROCESSOR
	}

	/** Load types, named as in the XML attribute "OutputType". */
	public static enum LoadTypes {
		INC, FLUORESCENT_DB, NEON_CC, ELV, MLV, TU_WIRE, ZERO_TO_TEN, PWM, PWM_LOAD_TYPE, TRIDONIC1,
		TRIDONIC2, DALI, AUTO_DETECT, ECO_SYSTEM_FLUORESCENT, TRIDONIC_FL_LOG_SCALE, DALI_FL_LOG_SCALE,
		ZERO_TO_TEN_VOLT_FLUOR, ECO_10_BALLAST, ECO_SYSTEM_BALLAST_MODULE, DMX_SINGLE_CHANNEL,
		PHILIPS_CFL,
		NON_DIM, NON_DIM_INC, NON_DIM_FLUORESCENT, NON_DIM_NEON_CC, NON_DIM_ELV, NON_DIM_MLV,
		NON_DIM_40_60, NON_DIM_LOFO, ECO_SYSTEM_NON_DIM_FLUORESCENT, CCO_MAINTAINED_LIGHTING,
		NON_DIM_HID, NON_DIM_METAL_HALIDE, RELAY_LIGHTING,
		SIVOIA_QED_LOAD_TYPE, SYSTEM_SHADE, SCREEN, VENETIAN_BLIND, SHEER_BLIND, MOTOR,
		CEILING_FAN_TYPE, SWITCHED_MOTOR, RELAY, CCO_MAINTAINED, RECEPTACLE, EXHAUST_FAN_TYPE,
		FAN_SWITCHED, UNKNOWN
	}

	/** How a timeclock event's time is given: a fixed time, at, before or after sunrise/sunset. */
	public static enum OffsetType {
		Fixed, At, Before, After
	}

	/** The kind of control a zone gets in the UI. */
	public static enum UiTypes {
		DIMMED, SWITCHED, SHADE, VENETIAN, HORIZONAL_SHEER, MOTOR, FAN, MISC_SWITCHED, SWITCHED_FAN,
		UNKNOWN
	}

	/** Named as in the XML attribute "VariableEvent". */
	public static enum VariableEvent {
		Sunrise, Sunset
	}

	/** Fan speeds and the output level that sets each. */
	public static enum FanLevels {
		OFF(0), LOW(25), MEDIUM(50), MEDIUM_HIGH(75), HIGH(100);

		private final int mLevel;

		private FanLevels(int level) {
			mLevel = level;
		}

		public int getLevel() {
			return mLevel;
		}
	}

	/** Fixture types of HWI outputs. */
	public static enum FixtureTypes {
		UNKNOWN
	}

	/** HWI device types, named as in the XML element "Type". */
	public static enum HWIDeviceTypes {
		KEYPAD, GRX_MAIN_UNIT
	}

	/** The whole home zone screens; the intent extra "WholeHomeZoneType" holds the ordinal. */
	public static enum WholeHomeZoneScreens {
		lights, shades, fans, misc
	}

	/** Telnet user names that an RA2 system may not be set up with. */
	public static enum RA2RestrictedUsernames {
		admin, root
	}

	/** Telnet user names that an HWI system may not be set up with. */
	public static enum HWIRestrictedUsernames {
		admin, root
	}

	/** Telnet user names that an HWQS system may not be set up with. */
	public static enum HWQSRestrictedUsernames {
		admin, root
	}

	/** Telnet user names that a CCT system may not be set up with. */
	public static enum CCTRestrictedUsernames {
		admin, root
	}
}
