/*
 * JUnit 3 test for a DradalorDOList of Zone objects: it adds three parentless zones and checks
 * which one comes out at index 0.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Zone;

import junit.framework.TestCase;

public class ZoneListTestCase extends TestCase {

	private DradalorDOList<Zone> testZoneList;
	
	@Override
	protected void setUp() throws Exception {
		testZoneList = new DradalorDOList<Zone>();
		super.setUp();
	}
	
	public void testZoneListNotNull() {
		assertNotNull(testZoneList);
	}
	
	public void testZoneAddition() {
		Zone zoneObj1 = new Zone(null, DradalorObjectType.Zone, "Foyer Zone 1");
		Zone zoneObj2 = new Zone(null, DradalorObjectType.Zone, "Bedroom Zone 2");
		Zone zoneObj3 = new Zone(null, DradalorObjectType.Zone, "Garage Zone 2 ");
		
		// The zones are added as Foyer, Bedroom, Garage; by name Bedroom comes first, so index 0
		// must hold the second zone added, not the first.
		testZoneList.add(zoneObj1);
		testZoneList.add(zoneObj2);
		testZoneList.add(zoneObj3);
		
		//DradalorDOList always returns the list in sorted order.
		assertEquals("Bedroom Zone 2",testZoneList.get(0).getName());
	}
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
