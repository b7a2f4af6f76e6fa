package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant.LoadTypes;
import com.dradalor.lutronhome.common.DradalorConstant.UiTypes;

/**
 * A zone of the setup with an integration id, an output type and the matching UI type.
 */
public class Zone extends DradalorSecurityObject {
    /**
     * Appended to the integration id. An id of 12 gives "?OUTPUT,12,30".
     */
    protected static final String SECURITY_MODE_QUERY = ",30";

    private Integer mIntegrationID;

    /**
     * The LoadType for this zone, e.g. a Fluorescent ballast, incandescent, relay or low-voltage load.
     */
    private LoadTypes mOutputType;

    /**
     * This is the type of Zone for use with the UI.
     * Switched : Old-school toggle
     * Dimmed : Can be adjusted in 0-100 scale
     * Venetian : Like dimmed, but includes tilt
     */
    protected UiTypes mUIType;

    public Zone(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
        super(parent, objectType, name);
    }

    @Override
    public Integer getIntegrationId() {
        return this.mIntegrationID;
    }

    @Override
    public void setIntegrationId(Integer id) {
        this.mIntegrationID = id;
    }

    public LoadTypes getOutputType() {
        return mOutputType;
    }

    public void setOutputType(LoadTypes outputType) {
        this.mOutputType = outputType;
        // The field is assigned before the switch, so a null type throws NullPointerException but
        // stays stored. Unlisted types map to UNKNOWN.
        switch (outputType) {
            case INC:
            case FLUORESCENT_DB:
            case NEON_CC:
            case ELV:
            case MLV:
            case TU_WIRE:
            case ZERO_TO_TEN:
            case PWM:
            case TRIDONIC1:
            case TRIDONIC2:
            case DALI:
            case AUTO_DETECT:
            case ECO_SYSTEM_FLUORESCENT:
            case TRIDONIC_FL_LOG_SCALE:
            case DALI_FL_LOG_SCALE:
            case ZERO_TO_TEN_VOLT_FLUOR:
            case ECO_10_BALLAST:
            case ECO_SYSTEM_BALLAST_MODULE:
            case DMX_SINGLE_CHANNEL:
            case PHILIPS_CFL:
                mUIType = UiTypes.DIMMED;
                break;
            case NON_DIM:
            case NON_DIM_INC:
            case NON_DIM_FLUORESCENT:
            case NON_DIM_NEON_CC:
            case NON_DIM_ELV:
            case NON_DIM_MLV:
            case NON_DIM_40_60:
            case NON_DIM_LOFO:
            case ECO_SYSTEM_NON_DIM_FLUORESCENT:
            case CCO_MAINTAINED_LIGHTING:
            case NON_DIM_HID:
            case NON_DIM_METAL_HALIDE:
            case RELAY_LIGHTING:
                mUIType = UiTypes.SWITCHED;
                break;
            case SIVOIA_QED_LOAD_TYPE:
            case SYSTEM_SHADE:
            case SCREEN:
                mUIType = UiTypes.SHADE;
                break;
            case VENETIAN_BLIND:
                mUIType = UiTypes.VENETIAN;
                break;
            case SHEER_BLIND:
                mUIType = UiTypes.HORIZONAL_SHEER;
                break;
            case MOTOR:
                mUIType = UiTypes.MOTOR;
                break;
            case CEILING_FAN_TYPE:
                mUIType = UiTypes.FAN;
                break;
            case SWITCHED_MOTOR:
            case RELAY:
            case CCO_MAINTAINED:
            case RECEPTACLE:
                mUIType = UiTypes.MISC_SWITCHED;
                break;
            case EXHAUST_FAN_TYPE:
            case FAN_SWITCHED:
                mUIType = UiTypes.SWITCHED_FAN;
                break;
            default:
                mUIType = UiTypes.UNKNOWN;
                break;
        }
    }

    public UiTypes getUIType() {
        return this.mUIType;
    }

    public Area getArea() {
        DradalorDomainObject tmp = this;
        // Walks up the parents until one is an Area, so an Area ancestor is required. Reaching a
        // null parent first throws NullPointerException.
        while (!(tmp.getParent() instanceof Area)) {
            tmp = tmp.getParent();
        }
        return (Area) tmp.getParent();
    }

    /**
     * Determines whether or not a user can build a zone in a macro. Zones are not appropriate
     * for zone-based macros if they are:
     *  - On the CCO MAINTAINED output type
     *  - On the DMX_SINGLE_CHANNEL output type.
     * @return Boolean whether ZoneActions for this zone should appear in Zone-based macro building
     */
    public boolean canBuildZone() {
        // A null output type counts as buildable.
        return mOutputType != LoadTypes.CCO_MAINTAINED
            && mOutputType != LoadTypes.DMX_SINGLE_CHANNEL;
    }

    /**
     * Determines whether or not a user can tweak a zone. Zones are tweakable if they are:
     *  - Not on the CCO MAINTAINED output type
     *  - On the DMX_SINGLE_CHANNEL output type.
     * @return Boolean whether ZoneActions for this zone should appear in the Tweak mode
     */
    public boolean canTweakZone() {
        // True for every output type except CCO_MAINTAINED, including DMX_SINGLE_CHANNEL, which
        // cannot be built.
        return canBuildZone()
            || mOutputType == LoadTypes.DMX_SINGLE_CHANNEL;
    }

    /*
     * Security functions.
     */

    @Override
    protected String getSecurityModeQueryCommand() {
        return "?OUTPUT," + getIntegrationId() + SECURITY_MODE_QUERY;
    }
}
