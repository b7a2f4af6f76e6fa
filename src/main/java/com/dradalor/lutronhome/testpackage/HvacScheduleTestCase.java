/*
 * Tests HVACSchedule: setUp builds a parentless schedule before each test, and the tests read back
 * the schedule number and enabled flag and add two events to it.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.HVACEvent;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.model.DradalorObjectType;

import junit.framework.TestCase;

public class HvacScheduleTestCase extends TestCase {
	
	private HVACSchedule testHvacSchedule;
	
	@Override
	protected void setUp() throws Exception {
		// Besides the parent, type and name, the constructor also takes a number and a string;
		// testScheduleNumber overwrites the number with 6.
		testHvacSchedule = new HVACSchedule(null, DradalorObjectType.HVACSchedule, "Test Hvac Schedule",1,"TRUE");		
		super.setUp();
	}

	public void testHvacScheduleNotNull()
	{
		assertNotNull(testHvacSchedule);
	}
	
	public void testScheduleNumber()
	{
		testHvacSchedule.setScheduleNumber(6);
		assertEquals(6,testHvacSchedule.getScheduleNumber());		
	}

	public void testScheduleEnabled()
	{
		testHvacSchedule.setScheduleEnabled(true);
		// Only the true case is checked; setting the flag to false is not tried.
		assertEquals(true,testHvacSchedule.isScheduleEnabled());		
	}
	
	public void testHvacEventsForHvacSchedules()
	{
		HVACEvent hvacEventObj1 = new HVACEvent(testHvacSchedule, DradalorObjectType.HVACEvent, "Hvac Event Obj 1");
		HVACEvent hvacEventObj2 = new HVACEvent(testHvacSchedule, DradalorObjectType.HVACEvent, "Hvac Event Obj 2");
		
		testHvacSchedule.addEvent(hvacEventObj1);
		testHvacSchedule.addEvent(hvacEventObj2);
		
		// Only non-null is asserted; the number of events stored is not checked.
		assertNotNull(testHvacSchedule.getEvents());
	}
	
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
