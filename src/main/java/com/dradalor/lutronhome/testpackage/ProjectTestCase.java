package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.TimeClock;

import junit.framework.TestCase;

public class ProjectTestCase extends TestCase {

	private Project testProjectObj;

	/**
	 * sets the test cases
	 */
	@Override
	protected void setUp() throws Exception {
		// Unlike the other fixtures this comes from getInstance rather than a constructor; if it
		// returns a shared object, areas, time clocks and HVACs added in one test remain visible
		// in the next.
		this.testProjectObj = Project.getInstance();
		super.setUp();
	}

	/**
	 * test case to check the project is not null
	 */
	public void testProjectNotNull() {
		assertNotNull(testProjectObj);
	}

	/**
	 * test case for the areas in project object
	 */
	public void testAreasForProject() {
		Area areaObj1 = new Area(testProjectObj, DradalorObjectType.Area, "Area Obj 1");
		Area areaObj2 = new Area(testProjectObj, DradalorObjectType.Area, "Area Obj 2");
		Area areaObj3 = new Area(testProjectObj, DradalorObjectType.Area, "Area Obj 3");

		// addArea takes the area name, not the Area object.
		testProjectObj.addArea(areaObj1.getName());
		testProjectObj.addArea(areaObj2.getName());
		testProjectObj.addArea(areaObj3.getName());

		assertNotNull(testProjectObj.getAreas());
		// If getRootArea throws SystemNotLoadedException the test fails.
		try {
			assertEquals("Area Obj 3", testProjectObj.getRootArea().getName());
		} catch (SystemNotLoadedException e) {
			fail("the project reports not loaded after addArea");
		}
	}

	/**
	 * Test case to check the Root Area is not null
	 */
	public void testRootAreaNotNull() {
		// Clears areas other tests may have added; what is asserted is that the project then
		// reports not loaded, and any exception from getRootArea is ignored.
		testProjectObj.getAreas().clear();
		boolean isRootArea;
		try {
			testProjectObj.getRootArea();
		} catch (SystemNotLoadedException e) {
		}
		isRootArea = testProjectObj.isLoaded();
		assertEquals(false, isRootArea);
	}

	/**
	 * Test to check the exported date
	 */
	public void testExportDate() {
		String date = "09/26/2011";
		testProjectObj.setExportDate(date);
		assertEquals("09/26/2011", testProjectObj.getExportDate());
	}

	/**
	 * Test to check the exported Time of the area
	 */
	public void testExportTime() {
		String time = "21:09";
		testProjectObj.setExportTime(time);
		assertEquals("21:09", testProjectObj.getExportTime());
	}

	/**
	 * Test to check the exported Time stamp of the area
	 */
	public void testExportTimeStamp() {
		String date = "09/26/2011";
		String time = "21:09";
		testProjectObj.setExportDate(date);
		testProjectObj.setExportTime(time);
		// Expected format is the date, a comma, then the time, with no space.
		assertEquals("09/26/2011,21:09", testProjectObj.getExportDateAndTime());
	}

	/**
	 * Test to check the timeClocks added in the project
	 */
	public void testTimeClocksInProject() {
		TimeClock timeClockObj = new TimeClock(null, DradalorObjectType.TimeClock, "SampleTimeClock");
		// Every time clock has an integration id before it is added; addTimeclock maps it by id.
		timeClockObj.setIntegrationId(1);
		testProjectObj.addTimeclock(timeClockObj);
		assertNotNull(testProjectObj.getTimeClockList());
		// Assumes nothing earlier added a time clock to the same project object.
		assertEquals(1, testProjectObj.getNumberOfTimeClocks());
	}

	/**
	 * Test to check the Hvac in Area
	 */
	public void testHvacsInArea() {
		HVAC hvacObj = new HVAC(testProjectObj, DradalorObjectType.HVAC, "SampleHVACObj");
		testProjectObj.addHVAC(hvacObj);
		assertNotNull(testProjectObj.getHVACs());
		// Assumes nothing earlier added an HVAC to the same project object.
		assertEquals(1, testProjectObj.getHVACs().size());
	}

	/**
	 * creates the teardown of the evnirontement
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
