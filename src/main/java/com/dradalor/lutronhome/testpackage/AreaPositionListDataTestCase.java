package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorObjectType;

import junit.framework.TestCase;

/**
 * Tests the positions of areas: the SortOrder that the XML gives an area is its position, which
 * places it in the area lists of its parent area before its name does.
 */
public class AreaPositionListDataTestCase extends TestCase {

	/**
	 * Created fresh before each test case.
	 */
	private Area testHome;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testHome = new Area(null, DradalorObjectType.Area, "Home");
	}

	private Area addArea(Area parent, String name, String position) {
		Area area = new Area(parent, DradalorObjectType.Area, name);
		area.setSortOrder(position);
		parent.getAreas().add(area);
		return area;
	}

	/**
	 * Areas added in any order are listed by position.
	 */
	public void testAreasInPositionOrder() {
		addArea(testHome, "Attic", "2");
		addArea(testHome, "Basement", "0");
		addArea(testHome, "Garage", "-1");
		addArea(testHome, "Ground Floor", "1");

		DradalorDOList<Area> areas = testHome.getAreas();
		assertEquals(4, areas.size());
		assertEquals("Garage", areas.get(0).getName());
		assertEquals("Basement", areas.get(1).getName());
		assertEquals("Ground Floor", areas.get(2).getName());
		assertEquals("Attic", areas.get(3).getName());
	}

	/**
	 * Areas at the same position are listed by name, ignoring case.
	 */
	public void testSamePositionByName() {
		addArea(testHome, "kitchen", "3");
		addArea(testHome, "Den", "3");
		addArea(testHome, "attic", "3");
		addArea(testHome, "Zebra Room", "1");

		assertEquals("Zebra Room", testHome.getAreas().get(0).getName());
		assertEquals("attic", testHome.getAreas().get(1).getName());
		assertEquals("Den", testHome.getAreas().get(2).getName());
		assertEquals("kitchen", testHome.getAreas().get(3).getName());
	}

	/**
	 * Each area keeps its own sub-areas by position.
	 */
	public void testSubAreaPositions() {
		Area upstairs = addArea(testHome, "Upstairs", "1");
		Area downstairs = addArea(testHome, "Downstairs", "0");
		addArea(upstairs, "Bedroom", "1");
		addArea(upstairs, "Bathroom", "0");
		addArea(downstairs, "Living Room", "0");
		addArea(downstairs, "Hall", "1");

		assertSame(downstairs, testHome.getAreas().get(0));
		assertEquals("Bathroom", upstairs.getAreas().get(0).getName());
		assertEquals("Bedroom", upstairs.getAreas().get(1).getName());
		assertEquals("Living Room", downstairs.getAreas().get(0).getName());
		assertEquals("Hall", downstairs.getAreas().get(1).getName());
		assertEquals("Home/Upstairs/Bedroom", upstairs.getAreas().get(1).getFullPath());
	}

	/**
	 * An area without a position is at 0; a position that is not a number keeps the one before.
	 */
	public void testUnreadablePosition() {
		Area area = new Area(testHome, DradalorObjectType.Area, "Porch");
		assertEquals(0, area.getSortOrder());
		area.setSortOrder("5");
		area.setSortOrder("fifth");
		area.setSortOrder(null);
		assertEquals(5, area.getSortOrder());
	}
}
