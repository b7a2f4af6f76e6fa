/*
 * Sends QS keypad commands through TelnetManager, each built from the device's integration id, a
 * component id and an action suffix, and sends nothing in demo mode. queryLEDs gathers its queries
 * first and hands them over in one sendCommands call.
 */
package com.dradalor.lutronhome.control.strategy;

import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * QS keypads: #DEVICE,<id>,<button>,3 presses, ,4 releases; ?DEVICE,<id>,<led>,9 asks for an LED.
 */
public class QSKeypadControlStrategy implements KeypadControlStrategy {

    private static final String PRESS_ACTION = ",3";
    private static final String RELEASE_ACTION = ",4";
    private static final String LED_STATE_QUERY = ",9";

    private QSKeypadControlStrategy() {
    }

    public static QSKeypadControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void press(Device device, Button button) {
        if (!GUIManager.getInstance().isDemoMode()) {
            // With integration id 5 and button component 2 this sends "#DEVICE,5,2,3"; release
            // differs only in the ",4" suffix.
            TelnetManager.getInstance().sendCommands("#DEVICE," + device.getIntegrationId() + "," + button.getComponentID() + PRESS_ACTION);
        }
    }

    @Override
    public void release(Device device, Button button) {
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands("#DEVICE," + device.getIntegrationId() + "," + button.getComponentID() + RELEASE_ACTION);
        }
    }

    /**
     * One query for each button that has an LED.
     */
    @Override
    public void queryLEDs(Device device) {
        if (!GUIManager.getInstance().isDemoMode()) {
            List<String> commands = new ArrayList<String>();
            for (Button button : device.getButtons()) {
                // Buttons without an LED are skipped, so a keypad without LEDs yields an empty
                // command array.
                if (button.getLED() != null) {
                    // The LED's own component id is queried, not the button's: LED 81 on device 5
                    // gives "?DEVICE,5,81,9".
                    commands.add("?DEVICE," + device.getIntegrationId() + "," + button.getLED().getComponentID() + LED_STATE_QUERY);
                }
            }
            TelnetManager.getInstance().sendCommands(commands.toArray(new String[commands.size()]));
        }
    }

    private static class SingletonHolder {
        private static final QSKeypadControlStrategy INSTANCE = new QSKeypadControlStrategy();
    }
}
