/*
 * Tests GreenMode: setUp builds a parentless mode named Test GreenMode before each test, and the
 * tests check its name, integration ID and step list.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.GreenMode;
import com.dradalor.lutronhome.model.GreenModeStep;
import com.dradalor.lutronhome.model.DradalorObjectType;

import junit.framework.TestCase;

public class GreenModeTestCase extends TestCase {

	private GreenMode testGreenMode;

	public GreenModeTestCase(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testGreenMode = new GreenMode(null, DradalorObjectType.GreenMode, "Test GreenMode");
	}

	public void testGreenModeNotNull()
	{
		assertNotNull(testGreenMode);
	}
	
	public void testGreenModeForName()
	{
		assertEquals("Test GreenMode",testGreenMode.getName());
	}
	
	public void testGreenModeForIntegrtionID()
	{
		testGreenMode.setIntegrationId(16);
		assertEquals(16,testGreenMode.getIntegrationId());
	}
	
	public void testGreenModeStepsInGreenMode()
	{
		GreenModeStep gms1 = new GreenModeStep(testGreenMode, DradalorObjectType.GreenModeStep, "GreenModeStep1");
		GreenModeStep gms2 = new GreenModeStep(testGreenMode, DradalorObjectType.GreenModeStep, "GreenModeStep2");
	
		// Steps are added through the list that getGreenModeStepList returns, and the size is read
		// through a second call. The test therefore needs the getter to return the mode's own
		// list, and a fresh mode to start empty, to reach 2 after two adds.
		testGreenMode.getGreenModeStepList().add(gms1);
		testGreenMode.getGreenModeStepList().add(gms2);
	
		assertEquals(2,testGreenMode.getGreenModeStepList().size());
	}

}
