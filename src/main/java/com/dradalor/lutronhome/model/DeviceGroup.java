/*
 * Keeps a group's devices sorted by ascending gang position, re-sorting the whole list after each
 * addDevice.
 */
package com.dradalor.lutronhome.model;

import java.util.Collections;
import java.util.Comparator;

public class DeviceGroup extends DradalorDomainObject {
	private final DevicesList devices = new DevicesList();

	public DeviceGroup(DradalorDomainObject parent, DradalorObjectType objectType,
			String name) {
		super(parent, objectType, name);
	}

	public DevicesList getDevices() {
		return devices;
	}

	public void addDevice(Device device) {
		this.devices.add(device);

		Collections.sort(devices, new DeviceSort());
	}

	private class DeviceSort implements Comparator<Device> {
		@Override
		public int compare(Device object1, Device object2) {
			// Gang positions 3, 1, 2 end up as 1, 2, 3. Equal positions compare as 0, and since
			// Collections.sort is stable they keep their insertion order.
			return (object1.getGangPosition() > object2.getGangPosition()) 
					? 1 : (object1.getGangPosition() < object2.getGangPosition()) 
							? -1 : 0;
		}
	}
}
