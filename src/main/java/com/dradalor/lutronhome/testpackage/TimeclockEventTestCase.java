/*
 * JUnit 3 tests for WeeklyTimeClockEvent. Each test gets a new parentless event from setUp, sets
 * one property through a string or enum setter, and checks what the matching getter returns.
 * Setters take text such as "Fixed", "23:11" or "+02:00" while the getters return enum constants
 * or numbers, so these tests pin down that parsing. testMode builds its own event because mode
 * names are resolved against a parent clock.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.TimeClock;
import com.dradalor.lutronhome.model.TimeclockMode;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class TimeclockEventTestCase extends TestCase {

	private WeeklyTimeClockEvent testTimeClockEvent;
	
	@Override
	protected void setUp() throws Exception {
		testTimeClockEvent = new WeeklyTimeClockEvent(null, DradalorObjectType.TimeClockEvent, "Test TimeClock Event");
		super.setUp();
	}
	
	public void testTimeClockEventNotNull() {
		assertNotNull(testTimeClockEvent);
	}
	
	public void testName() {
		testTimeClockEvent.setName("Test TimeClock Event");
		assertEquals("Test TimeClock Event",testTimeClockEvent.getName());
	}
	
	public void testType() {
		testTimeClockEvent.setType("Fixed");
		// The text "Fixed" must come back as the OffsetType enum constant, not as a string.
		assertEquals(DradalorConstant.OffsetType.Fixed, testTimeClockEvent.getOffsetType());
	}
	
	public void testTime() {
		// "23:11" is split at the colon into hours 23 and minutes 11.
		testTimeClockEvent.setTime("23:11");
		assertEquals(23, testTimeClockEvent.getHours());
		assertEquals(11, testTimeClockEvent.getMinutes());
	}
	
	public void testEventNumber() {
		testTimeClockEvent.setEventNumber(2);
		assertEquals(2, testTimeClockEvent.getEventNumber());
	}
	
	public void testDays() {
		testTimeClockEvent.setDays("Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday");
		// getDays lists the enabled day names, in no fixed order, so all seven must be there.
		assertTrue(testTimeClockEvent.getDays().containsAll(Arrays.asList("Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday".split(","))));
	}
	
	public void testMode() {
		// setModes looks the names up in the parent time clock's modes, so the event needs one.
		TimeClock timeClock = new TimeClock(null, DradalorObjectType.TimeClock, "Test TimeClock");
		timeClock.getModes().add(new TimeclockMode(timeClock, null, "Normal"));
		// Replaces the setUp event for this test only; setUp runs again before the next test.
		testTimeClockEvent = new WeeklyTimeClockEvent(timeClock, DradalorObjectType.TimeClockEvent, "Test TimeClock Event");
		testTimeClockEvent.setModes("Normal");
		assertEquals("Normal", testTimeClockEvent.getModesString());
	}
	
	public void testVariableEvent() {
		testTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.Sunrise);
		assertEquals(DradalorConstant.VariableEvent.Sunrise, testTimeClockEvent.getVariableEvent());
	}
	
	public void testOffset() {
		// A leading plus sign gives OffsetType.After, and the "02" before the colon gives 2 offset
		// hours.
		testTimeClockEvent.setOffset("+02:00");
		assertEquals(DradalorConstant.OffsetType.After, testTimeClockEvent.getOffsetType());
		assertEquals(2, testTimeClockEvent.getOffsetHours());
	}
	
	public void testActionForButton() {
		// Four actions are built, one each for PRESS, HOLD, RELEASE and DOUBLETAP, all with this
		// event as parent; only a non-null list is asserted, not its size or order.
		Action actionObj = new Action(testTimeClockEvent, DradalorObjectType.TimeClockEvent,"ActionObj1");
		actionObj.setActionType(ActionType.PRESS);
		
		Action actionObj2 = new Action(testTimeClockEvent, DradalorObjectType.TimeClockEvent,"ActionObj2");
		actionObj2.setActionType(ActionType.HOLD);
		
		Action actionObj3 = new Action(testTimeClockEvent, DradalorObjectType.TimeClockEvent,"ActionObj3");
		actionObj3.setActionType(ActionType.RELEASE);
		
		Action actionObj4 = new Action(testTimeClockEvent, DradalorObjectType.TimeClockEvent,"ActionObj4");
		actionObj4.setActionType(ActionType.DOUBLETAP);
		
		testTimeClockEvent.addAction(actionObj);
		testTimeClockEvent.addAction(actionObj2);
		testTimeClockEvent.addAction(actionObj3);
		testTimeClockEvent.addAction(actionObj4);
		
		List<Action> actionList = testTimeClockEvent.getActions();
		assertNotNull(actionList);
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
