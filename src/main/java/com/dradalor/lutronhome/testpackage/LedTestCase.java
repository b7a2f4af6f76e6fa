package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.LED;
import com.dradalor.lutronhome.model.DradalorObjectType;

import junit.framework.TestCase;

public class LedTestCase extends TestCase {

	private LED testLedObj;
	
	/**
	 * sets up the testcase
	 */
	@Override
	protected void setUp() throws Exception {
		// Built with a null parent; each test method gets a new object from setUp.
		this.testLedObj = new LED(null, DradalorObjectType.LED, "Test LED Object");
		super.setUp();
	}
	
	/**
	 * test to validate the created LED Object is not null
	 */
	public void testLEDNotNull() {
		assertNotNull(testLedObj);
	}
	
	/**
	 * test to check the ComponentId of the Led Object
	 */
	public void testComponentID() {
	    // Round-trips one component ID through the setter and getter.
	    final int ID = 82;
	    boolean isDataPresent;
	    testLedObj.setComponentID(ID);
	    int retrievedVal = testLedObj.getComponentID();
	    isDataPresent = (ID == retrievedVal);
	    assertEquals(true, isDataPresent);
	}
	
	/**
	 * tearDown of the test case
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
}
