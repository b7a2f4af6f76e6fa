/*
 * Unit tests for HVAC that create a fresh HVAC before each test, check that each setpoint, delta
 * and unit value reads back as written, and then attach schedules. JUnit 3 calls setUp before
 * every test method, so each test starts from a new object and no value set in one test is seen by
 * another. Each numeric test follows the same steps: set a constant, get it back, compare the two,
 * and assert the boolean result.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.model.DradalorObjectType;

import junit.framework.TestCase;

public class HvacTestCase extends TestCase {

    private HVAC testHvacObject;

    /**
     * Sets up the test
     */
    @Override
    protected void setUp() throws Exception {
        // The parent is null, so the HVAC stands alone. It is built before super.setUp, which does
        // nothing in TestCase, so the order of these two lines has no effect.
        this.testHvacObject = new HVAC(null, DradalorObjectType.HVAC, "Test Hvac Object");
        super.setUp();
    }

    /**
     * Test to check the created HVAC is not null
     */
    public void testHvacObjectNotNull() {
        assertNotNull(testHvacObject);
    }

    /**
     * Test to check the Hvac Max Heat Point
     */
    public void testMaxHeatPoint() {
        // The test checks only that the getter returns what the setter received; 68 is not checked
        // against any other setpoint.
        final int MAX_HEAT_VAL = 68;
        boolean isDataPresent;
        testHvacObject.setMaxHeatSet(MAX_HEAT_VAL);
        int retrievedVal = testHvacObject.getMaxHeatSet();
        // The comparison is done here and only its boolean is asserted, so a failure reports just
        // "expected true" and not the two numbers.
        isDataPresent = (MAX_HEAT_VAL == retrievedVal);
        assertEquals(true, isDataPresent);
    }

    /**
     * Test to check the Max Cool Set
     */
    public void testMaxCoolSet() {
        final int MAX_COOL_VAL = 82;
        boolean isDataPresent;
        testHvacObject.setMaxCoolSet(MAX_COOL_VAL);
        int retrievedVal = testHvacObject.getMaxCoolSet();
        isDataPresent = (MAX_COOL_VAL == retrievedVal);
        assertEquals(true, isDataPresent);
    }

    /**
     * Test to check the Min Heat Set
     */
    public void testMinHeatSet() {
        final int MIN_HEAT_VAL = 72;
        boolean isDataPresent ;
        testHvacObject.setMinHeatSet(MIN_HEAT_VAL);
        int retrievedVal = testHvacObject.getMinHeatSet();
        isDataPresent = (MIN_HEAT_VAL == retrievedVal);
        assertEquals(true, isDataPresent);
    }

    /**
     * Test to check the Min Cool Set
     */
    public void testMinCoolSet() {
        final int MIN_COOL_VAL = 62;
        boolean isDataPresent;
        testHvacObject.setMinCoolSet(MIN_COOL_VAL);
        int retrievedVal = testHvacObject.getMinCoolSet();
        isDataPresent = (MIN_COOL_VAL == retrievedVal);
        assertEquals(true, isDataPresent);
    }

    /**
     * Test to check the Heat Cool Delta
     */
    public void testHeatCoolDelta() {
        final int HEAT_COOL_DELTA_VAL = 4;
        boolean isDataPresent;
        testHvacObject.setHeatCoolDelta(HEAT_COOL_DELTA_VAL);
        int retrievedVal = testHvacObject.getHeatCoolDelta();
        isDataPresent = (HEAT_COOL_DELTA_VAL == retrievedVal);
        assertEquals(true, isDataPresent);
    }

    /**
     * Test to check the Temperature Units
     */
    public void testTemperatureUnits() {
        final int CELCIUS = 1;
        boolean isDataPresent ;
        // The constant named for the unit is simply the int 1, and the test checks that
        // getTemperatureUnits returns that same int.
        testHvacObject.setTemperatureUnits(CELCIUS);
        int retrievedVal = testHvacObject.getTemperatureUnits();
        isDataPresent = (CELCIUS == retrievedVal);
        assertEquals(true, isDataPresent);
    }

    /**
     * Test to check the schedules for the Hvac Object
     */
    public void testSchedulesForHvac() {
        // Each schedule takes the HVAC as its parent, a name, a number from 1 to 5 and a string
        // flag that mixes "TRUE" and "FALSE".
        HVACSchedule hvacSchedulesObj1 =  new HVACSchedule(testHvacObject, DradalorObjectType.HVACSchedule, "Schedule Obj 1",1, "TRUE");
        HVACSchedule hvacSchedulesObj2 = new HVACSchedule(testHvacObject, DradalorObjectType.HVACSchedule, "Schedule Obj 2",2, "TRUE");
        HVACSchedule hvacSchedulesObj3 = new HVACSchedule(testHvacObject, DradalorObjectType.HVACSchedule, "Schedule Obj 3",3, "FALSE");
        HVACSchedule hvacSchedulesObj4 = new HVACSchedule(testHvacObject, DradalorObjectType.HVACSchedule, "Schedule Obj 4",4, "TRUE");
        HVACSchedule hvacSchedulesObj5 = new HVACSchedule(testHvacObject, DradalorObjectType.HVACSchedule, "Schedule Obj 5",5, "FALSE");

        // Every schedule is also passed to addSchedule explicitly, in number order, after being
        // built with the HVAC as parent.
        testHvacObject.addSchedule(hvacSchedulesObj1);
        testHvacObject.addSchedule(hvacSchedulesObj2);
        testHvacObject.addSchedule(hvacSchedulesObj3);
        testHvacObject.addSchedule(hvacSchedulesObj4);
        testHvacObject.addSchedule(hvacSchedulesObj5);


        // Only non-null is asserted, so the count and order of the five added schedules are not
        // checked.
        assertNotNull(testHvacObject.getSchedules());
    }

    /**
     * TeatDown of the test case
     */
    @Override
    protected void tearDown() throws Exception {
        // Nothing beyond the base tearDown runs, because the next setUp replaces the HVAC.
        super.tearDown();
    }
}
