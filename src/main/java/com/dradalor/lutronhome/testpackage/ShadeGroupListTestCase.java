package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.ShadeGroup;

import junit.framework.TestCase;

public class ShadeGroupListTestCase extends TestCase {

	private DradalorDOList<ShadeGroup> testShadeGroupList;

	/**
	 * sets up the sequence
	 */
	@Override
	protected void setUp() throws Exception {
		this.testShadeGroupList = new DradalorDOList<ShadeGroup>();
		super.setUp();
	}

	/**
	 * test case to check the shade group list is not null
	 */
	public void testShadeGroupListNotNull() {
		assertNotNull(testShadeGroupList);
	}

	/**
	 * test case to check the addition of shade group
	 */
	public void testAdditionOfShadeGroup() {
		ShadeGroup shadeGroupObj1 = new ShadeGroup(null, DradalorObjectType.ShadeGroup, "Foyer Shades");
		ShadeGroup shadeGroupObj2 = new ShadeGroup(null, DradalorObjectType.ShadeGroup, "Bed Room Shades");
		ShadeGroup shadeGroupObj3 = new ShadeGroup(null, DradalorObjectType.ShadeGroup, "Dining Shades");

		testShadeGroupList.add(shadeGroupObj1);
		testShadeGroupList.add(shadeGroupObj2);
		testShadeGroupList.add(shadeGroupObj3);

		// Items were added as Foyer, Bed Room, Dining but are expected back with Bed Room at 0 and
		// Foyer at 2, so the list must keep entries sorted by name, not by insertion order.
		assertEquals("Bed Room Shades", testShadeGroupList.get(0).getName());
		assertEquals("Foyer Shades", testShadeGroupList.get(2).getName());
	}

	/**
	 * tearDown function for the test cases
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
