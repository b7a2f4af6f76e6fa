package com.dradalor.lutronhome.model;

/**
 * Represents a Timeclock mode
 */
public class TimeclockMode extends DradalorDomainObject {
    /**
     * -1 for new modes
     */
    private int mModeNumber = -1;

    /**
     * Basic constructor
     *
     * @param parent     The parent domain object
     * @param objectType The type of object
     * @param name       The name of the mode
     */
    public TimeclockMode(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
        super(parent, objectType, name);
    }

    /**
     * Set the number of the mode
     *
     * @param modeNumber The number of the mode
     */
    public void setModeNumber(int modeNumber) {
        // -1 marks a mode that has not been numbered yet.
        this.mModeNumber = modeNumber;
    }

    /**
     * @return The mode number
     */
    public int getModeNumber() {
        return mModeNumber;
    }

    /**
     * Returns the name so anything that converts the mode to a string shows its name.
     */
    @Override
    public String toString() {
        return mName;
    }
}
