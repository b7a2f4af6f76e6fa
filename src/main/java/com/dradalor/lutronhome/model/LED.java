package com.dradalor.lutronhome.model;

/**
 * Class to represent a single led under a keypad button.
 */
public class LED extends DradalorDomainObject implements DradalorComponentObject {
    private int mComponentID;

	public LED(DradalorDomainObject p, DradalorObjectType ot, String name) {
        super(p, ot, name);
    }

    @Override
    public int getComponentID() {
        // Stays 0 until setComponentID is called.
        return mComponentID;
    }

    @Override
    public void setComponentID(int ID) {
        mComponentID = ID;
    }
}
