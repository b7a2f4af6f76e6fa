/*
 * Tests DeviceGroup: setUp creates an empty group before each test. The main test adds three
 * keypad devices and checks that getDevices returns them by index in the order they were added.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorObjectType;

import junit.framework.TestCase;

public class DeviceGroupTestCase extends TestCase {

	private DeviceGroup testDeviceGroup;

	@Override
	protected void setUp() throws Exception {
		testDeviceGroup = new DeviceGroup(null, DradalorObjectType.DeviceGroup,"Test Device Group");
		super.setUp();
	}

	public void testDeviceGroupNotNull()
	{
		assertNotNull(testDeviceGroup);
	}
	
	
	public void testDevicesForDeviceGroup()
	{
		// Each device names the group as its parent yet is also added with addDevice, so the test
		// does not rely on construction alone to register it.
		Device device1 = new Device(testDeviceGroup, DradalorObjectType.Device, "Keypad 1");
		device1.setDeviceType("SEETOUCH_KEYPAD");
		// Gang positions 0, 1 and 2 follow the add order, so the index checks below pass whether
		// the list keeps insertion order or sorts by gang position.
		device1.setGangPosition(0);

		Device device2 = new Device(testDeviceGroup, DradalorObjectType.Device, "Keypad 2");
		device2.setDeviceType("SEETOUCH_KEYPAD");
		device2.setGangPosition(1);

		Device device3 = new Device(testDeviceGroup, DradalorObjectType.Device, "Keypad 3");
		device3.setDeviceType("SEETOUCH_KEYPAD");
		device3.setGangPosition(2);
		
		testDeviceGroup.addDevice(device1);
		testDeviceGroup.addDevice(device2);
		testDeviceGroup.addDevice(device3);
		
		assertNotNull(testDeviceGroup.getDevices());
		assertEquals("Keypad 1", testDeviceGroup.getDevices().get(0).getName());
		assertEquals("Keypad 2", testDeviceGroup.getDevices().get(1).getName());
		assertEquals("Keypad 3", testDeviceGroup.getDevices().get(2).getName());
		
	}	
	
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
}
