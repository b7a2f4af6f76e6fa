package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhomeplus.R;

/**
 * Picks and describes the keypads that the keypad screens show.
 */
public class KeypadControlHelper {

    /**
     * A keypad column holds at most this many buttons, one per button slot of layout_keypad_column.
     */
    private static final int BUTTONS_PER_COLUMN = 7;

    /**
     * @return the keypads of the group in the group's order; empty for a null group
     */
    public static DevicesList getTheKeypads(DeviceGroup group) {
        DevicesList keypads = new DevicesList();
        if (group != null) {
            for (Device device : group.getDevices()) {
                if (device.isKeypad()) {
                    keypads.add(device);
                }
            }
        }
        return keypads;
    }

    /**
     * @return the integration button devices of the group; empty for a null group
     */
    public static DevicesList getIntegrationButtonDevice(DeviceGroup group) {
        DevicesList devices = new DevicesList();
        if (group != null) {
            for (Device device : group.getDevices()) {
                if (device.isIntegrationButtonsDevice()) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    /**
     * Column i shows the buttons from i * 7 to i * 7 + 6 of getProgrammedButtons(), so 7 buttons
     * give 1 column, 15 give 3, and none give 0.
     */
    public static int getNumberOfColumns(Device device) {
        int buttons = device.getProgrammedButtons().size();
        return (buttons + BUTTONS_PER_COLUMN - 1) / BUTTONS_PER_COLUMN;
    }

    /**
     * @return the device's name, or the integration buttons title for an integration buttons device
     */
    public static String getDeviceNameText(Device device) {
        if (device.isIntegrationButtonsDevice()) {
            return GUIGlobalSettings.getContext().getString(R.string.integration_buttons);
        }
        return device.getName();
    }

    /**
     * Selects a scene on a GRAFIK Eye, e.g. "#DEVICE,12,0,7,3" for scene 3 of device 12.
     */
    public static void setGrafikEyeScene(Integer integrationId, int sceneNumber) {
        TelnetManager.getInstance().sendCommands("#DEVICE," + integrationId + ",0,7," + sceneNumber);
    }
}
