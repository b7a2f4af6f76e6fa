/*
 * JUnit 3 tests for ZonePresetAssignmentHolder, which holds one domain object and reports an
 * integration id. setUp makes an empty holder before each test. One test sets the id directly. The
 * other attaches a Zone, a ShadeGroup and a Device in turn to the same holder and checks that both
 * the id and the stored object follow the latest one.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;

import junit.framework.TestCase;

public class ZonePresetAssignmentHolderTestCase extends TestCase {

	private ZonePresetAssignmentHolder testZonePresetAssignmentHolderObj;
	
	@Override
	protected void setUp() throws Exception {
		testZonePresetAssignmentHolderObj = new ZonePresetAssignmentHolder();
		super.setUp();
	}
	
	public void testZonePresetAssignmentHolderNotNull() {
		assertNotNull(testZonePresetAssignmentHolderObj);
	}
	
	public void testTestDoIntegrationID() {
		// The id is set while no object is attached, so the holder must keep it by itself.
		testZonePresetAssignmentHolderObj.setDOIntegrationId(23);
		int retVal = testZonePresetAssignmentHolderObj.getDOIntegrationId();
		assertEquals(23, retVal);
	}
	
	public void testDradalorDO() {
		
		//Zone Object
		Zone zoneObj = new Zone(null, DradalorObjectType.Zone, "Zone Obj 1");
		zoneObj.setIntegrationId(12);
		// After setDradalorDO, getDOIntegrationId is expected to report the attached object's id,
		// 12, so the id follows the object.
		testZonePresetAssignmentHolderObj.setDradalorDO(zoneObj);
		int retVal = testZonePresetAssignmentHolderObj.getDOIntegrationId();
		assertEquals(12, retVal);
		Zone retrievedObj = (Zone) testZonePresetAssignmentHolderObj.getDradalorDO();
		retVal = retrievedObj.getIntegrationId();
		assertEquals(12, retVal);
		
		//Shade Object
		ShadeGroup shadeGrpObj = new ShadeGroup(null, DradalorObjectType.ShadeGroup, "Shade Group Obj 1");
		shadeGrpObj.setIntegrationId(14);
		// This replaces the Zone set above, so the holder must now report 14, not 12.
		testZonePresetAssignmentHolderObj.setDradalorDO(shadeGrpObj);
		retVal = testZonePresetAssignmentHolderObj.getDOIntegrationId();
		assertEquals(14, retVal);
		// These casts only succeed if getDradalorDO returns the object most recently set.
		ShadeGroup retrievedShadeObj = (ShadeGroup) testZonePresetAssignmentHolderObj.getDradalorDO();
		retVal = retrievedShadeObj.getIntegrationId();
		assertEquals(14, retVal);

		//Device Object
		Device deviceObj = new Device(null, DradalorObjectType.Device, "Device Obj 1");
		deviceObj.setIntegrationId(16);
		// Third replacement on the same holder: the id moves from 14 to 16, and the stored object
		// must now cast to Device.
		testZonePresetAssignmentHolderObj.setDradalorDO(deviceObj);
		retVal = testZonePresetAssignmentHolderObj.getDOIntegrationId();
		assertEquals(16, retVal);
		Device retrievedDeviceObj = (Device) testZonePresetAssignmentHolderObj.getDradalorDO();
		retVal = retrievedDeviceObj.getIntegrationId();
		assertEquals(16, retVal);
	}
}
