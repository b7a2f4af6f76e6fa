package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorObjectType;

import junit.framework.TestCase;

/**
 * Tests the ordering that DradalorDOList applies to Area objects as they are added.
 */
public class AreaListTestCase extends TestCase
{

	/**
	 * Created fresh before each test case.
	 */
	private DradalorDOList<Area> testAreaList;
	
	@Override
	protected void setUp() throws Exception 
	{
		testAreaList = new DradalorDOList<Area>();
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception 
	{
		super.tearDown();
	}
	
	
	/*********************************************
	 * Area DradalorDOList testcases
	 ********************************************/
	
	public void testAreaListNotNull(){
		assertNotNull(testAreaList);
	}
	
	public void testAreaAddition(){
	
		//create various area objects
		
		Area areaObj1 = new Area(null,DradalorObjectType.Area,"First Floor");
		Area areaObj2 = new Area(null,DradalorObjectType.Area,"Second Floor");
		Area areaObj3 = new Area(null,DradalorObjectType.Area,"Third Floor");
		Area areaObj4 = new Area(null,DradalorObjectType.Area,"Basement");
		
		
		//add the objects into AreaList
		testAreaList.add(areaObj1);
		testAreaList.add(areaObj2);
		testAreaList.add(areaObj3);
		testAreaList.add(areaObj4);
		
		//assert the objects in the area list are properly added
		
		assertEquals("Basement",testAreaList.get(0).getName());
		assertEquals("First Floor",testAreaList.get(1).getName());
		assertEquals("Second Floor",testAreaList.get(2).getName());
		assertEquals("Third Floor",testAreaList.get(3).getName());
		
		
		
	}

}
