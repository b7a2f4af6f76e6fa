/*
 * Sends HWI keypad presses, releases and LED queries through TelnetManager, built from the
 * device's zero-padded address and the button's component id. Nothing is sent while the GUI is in
 * demo mode.
 */
package com.dradalor.lutronhome.control.strategy;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.HWI.HWIDevice;

/**
 * HWI keypads are named by address: KBP,<address>,<button> presses, KBR releases, RKLS asks for
 * all LEDs of the keypad.
 */
public class HWIKeypadControlStrategy implements KeypadControlStrategy {

    private HWIKeypadControlStrategy() {
    }

    public static HWIKeypadControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static String address(Device device) {
        // The device must be an HWIDevice; any other Device throws ClassCastException here. The
        // address goes through padHwiAddressWithZeros, so each command carries the padded form.
        return GeneralHelper.padHwiAddressWithZeros(((HWIDevice) device).getAddress());
    }

    @Override
    public void press(Device device, Button button) {
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands("KBP," + address(device) + "," + button.getComponentID());
        }
    }

    @Override
    public void release(Device device, Button button) {
        if (!GUIManager.getInstance().isDemoMode()) {
            TelnetManager.getInstance().sendCommands("KBR," + address(device) + "," + button.getComponentID());
        }
    }

    @Override
    public void queryLEDs(Device device) {
        if (!GUIManager.getInstance().isDemoMode()) {
            // One command covers every LED of the keypad, so unlike the QS strategy the buttons
            // are not walked.
            TelnetManager.getInstance().sendCommands("RKLS," + address(device));
        }
    }

    private static class SingletonHolder {
        private static final HWIKeypadControlStrategy INSTANCE = new HWIKeypadControlStrategy();
    }
}
