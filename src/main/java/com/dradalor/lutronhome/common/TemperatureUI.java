package com.dradalor.lutronhome.common;

/**
 * A screen that shows an HVAC unit through an HVACHelper.
 */
public interface TemperatureUI {

    /**
     * Redraws the screen from the helper's state. It may be called off the UI thread.
     */
    public void updateScreen();

    /**
     * @return the Context or Fragment that hosts the screen, used for the helper's dialogs
     */
    public Object getContainer();
}
