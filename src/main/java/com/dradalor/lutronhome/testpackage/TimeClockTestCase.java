/*
 * JUnit 3 tests for TimeClock. Before each test method, setUp builds a fresh clock with no parent,
 * and the tests set and read its integration id, name, weekly events and modes. The tests share
 * nothing except that fixture, so they can run in any order.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;

import junit.framework.TestCase;

public class TimeClockTestCase extends TestCase {

	private TimeClock testTimeClock;
	
	@Override
	protected void setUp() throws Exception {
		// The name passed here is what testName expects back, with no setter called in between.
		testTimeClock = new TimeClock(null, DradalorObjectType.TimeClock,
				"Test TimeClock Object");
		super.setUp();
	}
	
	public void testTimeClockNotNull() {
		assertNotNull(testTimeClock);
	}

	public void testIntegrationID() {
		testTimeClock.setIntegrationId(34);
		int retVal = testTimeClock.getIntegrationId();
		assertEquals(34, retVal);
	}
	
	public void testName() {
		assertEquals("Test TimeClock Object", testTimeClock.getName());
	}
	
	public void testTimeClockEvent() {
		WeeklyTimeClockEvent timeClockEventObj1 = new WeeklyTimeClockEvent(testTimeClock, DradalorObjectType.TimeClockEvent, "Time clock Event Obj 1");
		WeeklyTimeClockEvent timeClockEventObj2 = new WeeklyTimeClockEvent(testTimeClock, DradalorObjectType.TimeClockEvent, "Time clock Event Obj 2");
		WeeklyTimeClockEvent timeClockEventObj3 = new WeeklyTimeClockEvent(testTimeClock, DradalorObjectType.TimeClockEvent, "Time clock Event Obj 3");
		
		timeClockEventObj1.setName("Time clock Event Obj 1");
		timeClockEventObj2.setName("Time clock Event Obj 2");
		timeClockEventObj3.setName("Time clock Event Obj 3");
		
		// Obj 1 is both the first event added and the first by name, so the index-0 check passes
		// whether the clock keeps insertion order or sorts by name.
		testTimeClock.addTimeClockEvent(timeClockEventObj1);
		testTimeClock.addTimeClockEvent(timeClockEventObj2);
		testTimeClock.addTimeClockEvent(timeClockEventObj3);
		
		assertNotNull(testTimeClock.getAllTimeClockEvents());
		
		assertEquals("Time clock Event Obj 1", testTimeClock.getTimeClockEvent(0).getName());
	}
	
	public void testTimeClockModes() {
		testTimeClock.addMode("Away", 0);
		testTimeClock.addMode("Suspend", 1);
		testTimeClock.addMode("Normal", 2);
		// Only checks that a mode collection exists; the three names and their numbers 0 to 2 are
		// not read back.
		assertNotNull(testTimeClock.getModes());
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
