/*
 * Tests GreenModeStep under JUnit 3 with a named-test constructor; setUp runs the base setup first
 * and then builds a parentless step. The tests read back the name and a string step number, then
 * add one preset and check that it is the first entry returned by getPresets.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.GreenModeStep;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;

import junit.framework.TestCase;

public class GreenModeStepTestCase extends TestCase {

	private GreenModeStep testGreenModeStep;

	/**
	 * JUnit 3 passes the test method name here when it builds each test instance.
	 */
	public GreenModeStepTestCase(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testGreenModeStep = new GreenModeStep(null, DradalorObjectType.GreenModeStep, "TestGreenModeStep");
	}
	
	public void testGreenModeStepNotNull()
	{
		assertNotNull(testGreenModeStep);
	}
	
	public void testGreenModeStepForName()
	{
		assertEquals("TestGreenModeStep",testGreenModeStep.getName());
	}
	
	public void testGreenModeStepForStepNumber()
	{
		// The step number is held as a string, so "16" is compared as text.
		testGreenModeStep.setStepNumber("16");
		assertEquals("16",testGreenModeStep.getStepNumber());
	}
	
	public void testPresetAdditionInGreenModeStepDO()
	{
		// The preset names the step as its parent and is added with addPresetToCollection. The
		// check reads index 0, so the step must start with no presets; the message string is
		// reported on a mismatch.
		Preset testPresetObj = new Preset(testGreenModeStep, DradalorObjectType.Preset, "SampleTestPreset");
		testGreenModeStep.addPresetToCollection(testPresetObj);
		
		assertNotNull(testGreenModeStep.getPresets());
		assertEquals("Name does not matches. Hence Error with Adding of the Presets in the Action Object.", testGreenModeStep.getPresets().get(0).getName(), "SampleTestPreset");
	}

}
