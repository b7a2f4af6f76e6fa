/*
 * Tests the generic DradalorDOList with DeviceGroup items: setUp gives each test an empty list,
 * and the main test adds two groups and reads them back by index.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorObjectType;

import junit.framework.TestCase;

/**
 * Checks that DradalorDOList returns items by index in the order they were added.
 */
public class DeviceGroupListTestCase extends TestCase {

	/**
	 * Recreated in setUp, so each test begins with an empty list.
	 */
	private DradalorDOList<DeviceGroup> testDeviceGroupList;

	@Override
	protected void setUp() throws Exception {
		testDeviceGroupList = new DradalorDOList<DeviceGroup>();
		super.setUp();
	}

	public void testDeviceGroupListNotNull()
	{
		assertNotNull(testDeviceGroupList);
	}
	
	public void testDeviceForDeviceGroupList()
	{
		// Both groups have null parents; only their names are compared after they are read back.
		DeviceGroup deviceGroup1 = new DeviceGroup(null, DradalorObjectType.DeviceGroup, "Keypad Device Group");
		DeviceGroup deviceGroup2 = new DeviceGroup(null, DradalorObjectType.DeviceGroup, "TableTop Device Group");
		
		testDeviceGroupList.add(deviceGroup1);
		testDeviceGroupList.add(deviceGroup2);
		
		assertEquals("Keypad Device Group",testDeviceGroupList.get(0).getName());
		assertEquals("TableTop Device Group",testDeviceGroupList.get(1).getName());
		
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
