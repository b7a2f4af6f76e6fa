/*
 * JUnit 3 tests for Zone. setUp makes a fresh parentless zone, and the tests check its integration
 * id and that setting an output (load) type also sets the UI type that getUIType reads back.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Zone;

import junit.framework.TestCase;

public class ZoneTestCase extends TestCase {

	private Zone testZoneObj;

	@Override
	protected void setUp() throws Exception {
		testZoneObj = new Zone(null, DradalorObjectType.Zone, "Test Zone Obj");
		super.setUp();
	}
	
	public void testZoneNotNull() {
		assertNotNull(testZoneObj);
	}
	
	public void testIntegrationID() {
		testZoneObj.setIntegrationId(34);
		int retVal = testZoneObj.getIntegrationId();
		assertEquals(34, retVal);
	}
	
	public void testOutputType() {
		testZoneObj.setOutputType(DradalorConstant.LoadTypes.NON_DIM);
		assertEquals(DradalorConstant.LoadTypes.NON_DIM, testZoneObj.getOutputType());
		// NON_DIM must give the SWITCHED UI type, compared by identity with ==.
		assertEquals(true, testZoneObj.getUIType() == DradalorConstant.UiTypes.SWITCHED);
		
		// The same zone is reused, so each later setOutputType must replace the UI type:
		// SYSTEM_SHADE gives SHADE, VENETIAN_BLIND gives VENETIAN and MOTOR gives MOTOR.
		testZoneObj.setOutputType(DradalorConstant.LoadTypes.SYSTEM_SHADE);
		assertEquals(true, testZoneObj.getUIType() == DradalorConstant.UiTypes.SHADE);
		
		testZoneObj.setOutputType(DradalorConstant.LoadTypes.VENETIAN_BLIND);
		assertEquals(true, testZoneObj.getUIType() == DradalorConstant.UiTypes.VENETIAN);
		
		testZoneObj.setOutputType(DradalorConstant.LoadTypes.MOTOR);
		assertEquals(true, testZoneObj.getUIType() == DradalorConstant.UiTypes.MOTOR);
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
