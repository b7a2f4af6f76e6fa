package com.dradalor.lutronhome.model;

import java.util.ArrayList;

/**
 * Devices in the order they were added.
 */
public class DevicesList extends ArrayList<Device> {
}
