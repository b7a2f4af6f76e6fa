/*
 * Tests HVACEvent: setUp builds a parentless event before each test, and each test sets one field
 * and reads it back. The enable test also checks that disableEvent and enableEvent flip the state
 * set through setEventEnabled.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.DradalorObjectType;

import junit.framework.TestCase;

public class HvacEventTestCase extends TestCase {

	private HVACEvent testHvacEventObj;
	
	@Override
	protected void setUp() throws Exception {
		testHvacEventObj = new HVACEvent(null, DradalorObjectType.HVACEvent, "Test HvacEvent");		
		super.setUp();
	}

	public void testHvacEventNotNull()
	{
		assertNotNull(testHvacEventObj);
	}
	
	public void testHeatSetpoint()
	{
		testHvacEventObj.setHeatSetpoint(65);
		assertEquals(65, testHvacEventObj.getHeatSetpoint());
	}

	public void testCoolSetpoint()
	{
		testHvacEventObj.setCoolSetpoint(76);
		assertEquals(76, testHvacEventObj.getCoolSetpoint());
	}
	
	public void testEventNumber()
	{
		testHvacEventObj.setEventNumber(3);
		assertEquals(3, testHvacEventObj.getEventNumber());
	}

	public void testEventEnabled()
	{
		// The enabled state is set with an int but read back as a boolean, and 1 is expected to
		// mean enabled; other int values are not tried.
		testHvacEventObj.setEventEnabled(1);
		assertEquals(true, testHvacEventObj.getEventEnabled());
		testHvacEventObj.disableEvent();
		assertEquals(false, testHvacEventObj.getEventEnabled());
		testHvacEventObj.enableEvent();
		assertEquals(true, testHvacEventObj.getEventEnabled());
	}
		
	public void testEventTime()
	{
		// The event time is a string and is compared as text, "09:00" with its leading zero.
		testHvacEventObj.setEventTime("09:00");
		assertEquals("09:00", testHvacEventObj.getEventTime());
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
