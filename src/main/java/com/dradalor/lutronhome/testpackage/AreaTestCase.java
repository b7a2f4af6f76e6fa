package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;

import java.util.ArrayList;

import junit.framework.TestCase;

/**
 * Tests for the Area domain object: its name, child collections, light/shade split, keypad
 * counting and parent type.
 */
public class AreaTestCase extends TestCase {

	/**
	 * Created fresh before each test case.
	 */
	private Area testAreaObject;
	
	public AreaTestCase(String name) 
	{
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
		// creating a testArea object i.e., Area Domain object
		testAreaObject = new Area(null,DradalorObjectType.Area,"Test Area");
	}

	@Override
	protected void tearDown() throws Exception {
	super.tearDown();
	}
	
	
	/********************************************
	 *  Area Testcases
	 ********************************************/
	
	// test whether Area Domain Object is created successfully
	public void testAreaNotNull(){
		assertNotNull(testAreaObject);
	}
	
	// test whether the name of the Area Domain object
	// is set properly through toString() method
	public void testAreaForName(){
		// toString is expected to return exactly the name given to the constructor.
		assertEquals("Test Area", testAreaObject.toString());
	}
	

	/***************************************
	 * Scenes under Area Domain Object
	 ***************************************/
	
	/**
	 * this tests whether the Scene object added
	 * to the Area Domain Object is properly set
	 * also tests that it cannot be Null
	 * also tests the addition of subsequent
	 * Scene Objects
	 */
	public void testSceneInArea(){
		
		Scene testSceneObj = new Scene(testAreaObject, DradalorObjectType.Scene, "SampleSceneObj");
		
		ArrayList<Scene> scenelist = new ArrayList<Scene>();
		
		scenelist.add(testSceneObj);
		
		assertNotNull(scenelist);
		
		testAreaObject.setScenes(scenelist);
		
		//assert whether the scenes returned are not null
		assertNotNull(testAreaObject.getScenes());
		
		//assert if they are equal to the name that we set.
		assertEquals("SampleSceneObj",testAreaObject.getScenes().get(0).getName());
		
		//even a single addition to the area.
		Scene testSceneObj1 = new Scene(testAreaObject, DradalorObjectType.Scene, "SampleSceneObj1");
		
		testAreaObject.addScene(testSceneObj1);
		
		//count for the number of scenes on the area
		assertEquals(2, testAreaObject.getScenes().size());
		
	}
	
	
	/*****************************************
	 * Zone testcases for Area DO
	 *****************************************/
	
	/**
	 * This testcase asserts whether 
	 * the Zone objects under the Area Domain
	 * object is added properly and the Zone
	 * list contains the Zone object
	 */
	public void testZonesInArea(){
		
		Zone zoneObj = new Zone(testAreaObject, DradalorObjectType.Zone, "SampleZoneObj");
		// Both zones share the same name and both are still counted below, so addZone does not
		// drop entries by name.
		Zone zoneObj1 = new Zone(testAreaObject, DradalorObjectType.Zone, "SampleZoneObj");
		
		//make one zone a light and the other a shade
		zoneObj.setOutputType(DradalorConstant.LoadTypes.INC);
		zoneObj1.setOutputType(DradalorConstant.LoadTypes.SYSTEM_SHADE);
		
		
		//add zone objects to the area domain Object
		testAreaObject.addZone(zoneObj);
		testAreaObject.addZone(zoneObj1);
		
		// test cases for the totalzones
		assertEquals(2, testAreaObject.getZones().size());
		
		// testcases for shade and lights list
		assertEquals(1, testAreaObject.getShades().size());
		assertEquals(1, testAreaObject.getLights().size());
		
		//test whether there are lighs and shades in the area
		
		assertEquals(true, testAreaObject.hasLights());
		assertEquals(true, testAreaObject.hasShades());
		
		// test the number of shades in the area functionality
		assertEquals(1, testAreaObject.getNumberOfShadesInArea());
		assertEquals(1, testAreaObject.getNumberOfLightsInArea());
	}
	
	
	/****************************************
	 * ShadeGroups under Area Domain Object
	 ***************************************/
	
	public void testShadeGroupsInArea(){
		
		//create a shadegroup object
		ShadeGroup shadeGroupObj = new ShadeGroup(testAreaObject, DradalorObjectType.ShadeGroup, "TestShadeGroup ");
		
		testAreaObject.addShadeGroup(shadeGroupObj);
		
		//test asserts whether the shad group is added to the Area list
		assertEquals(1,testAreaObject.getShadeGroups().size());
		
	}
	
	/***************************************
	 * Device Group testcases for Area Domain Object
	 ***************************************/
	
	/**
	 * This testcase validates all the tests associated with the 
	 * DeviceGroup under the Area Domain Object
	 */
	public void testDeviceGroupInArea(){
		
		//create a Device Group under the Area
		DeviceGroup deviceGroupArea = new DeviceGroup(testAreaObject, DradalorObjectType.DeviceGroup, "SampleDeviceGroup");
		
		//create a device object
		
		Device deviceObj = new Device(deviceGroupArea, DradalorObjectType.Device, "SampleDevice");
		
		//assign deviceType to device
		deviceObj.setDeviceType("SEETOUCH_KEYPAD");
		
		// The device is put into the group before the group is added to the area. The keypad count
		// is read only afterwards.
		deviceGroupArea.addDevice(deviceObj);
		
		//add the device group to the Area Domain Object
		testAreaObject.addDeviceGroup(deviceGroupArea);
		
		//count the device groups that contain keypads
		int deviceCount = testAreaObject.getNumberofDeviceGroupsWithKeypads();
		
		//test for deviceCount
		assertEquals(1, deviceCount);
		
		//test for list of device groups returned
		assertNotNull(testAreaObject.getDeviceGroups());
	}
	
	/***************************************
	 * Area and Project are the instances of parent Domain Object
	 ***************************************/
	
	/**
	 * This testcase validates that an Area created under the Project
	 * reports Project as its parent object type.
	 */
	public void testParentDoType(){
		
		//create a project object as a parent of Area
		Project sampleProject = Project.getInstance();
		
		//create a project child areaObject
		Area childAreaObj = new Area(sampleProject, DradalorObjectType.Area,"ChildArea");
		
		//assert whether project is the parent Object Type or not
		assertEquals(DradalorObjectType.Project,childAreaObj.getParentObjectType());
		
	}
	

	/********************************************************
	 * Setter methods testcase definitions
	 */
	
	/**
	 * test whether the list of areas on Area Object
	 * will be properly set,
	 * It also tests whether the list count is set properly
	 */
	public void testAreaCollectionSetter(){
		
		//create three objects and add them to the DradalorDOList inside Area class
		//for each of the three objects, add them as children to the testObject
		
		Area areaObj1 = new Area(testAreaObject, DradalorObjectType.Area,"Area Obj 1");
		Area areaObj2 = new Area(testAreaObject, DradalorObjectType.Area,"Area Obj 2");
		Area areaObj3 = new Area(testAreaObject, DradalorObjectType.Area,"Area Obj 3");
		
		// create a DradalorDOList object
		DradalorDOList<Area> areaList = new DradalorDOList<Area>();
		
		areaList.add(areaObj1);
		areaList.add(areaObj2);
		areaList.add(areaObj3);
		
		//test with test Area by setting the above areaList
		testAreaObject.setAreas(areaList);
		
		//assert if the returned value is not null
		assertNotNull(testAreaObject.getAreas());
		
		//assert if the count of nodes match the count which is set
		assertEquals(3, testAreaObject.getAreas().size());
	}
	
	
	/**
	 * This test case tests whether the setters
	 * for Zone Collection on Area Object works
	 * properly and assures that the List should 
	 * not be null
	 */
	public void testZoneCollectionSetter(){
		
		Zone zoneObj1 = new Zone(testAreaObject, DradalorObjectType.Zone,"Zone Obj 1");
		Zone zoneObj2 = new Zone(testAreaObject, DradalorObjectType.Zone,"Zone Obj 2");
		Zone zoneObj3 = new Zone(testAreaObject, DradalorObjectType.Zone,"Zone Obj 3");
		
		//create a zone list and add the zones to it
		DradalorDOList<Zone> zonesList = new DradalorDOList<Zone>();
		
		zonesList.add(zoneObj1);
		zonesList.add(zoneObj2);
		zonesList.add(zoneObj3);
		
		// The same list goes to both setLights and setShades, and these zones have no output type.
		// Both counts are 3, so the setters store the list as given without sorting by load type.
		testAreaObject.setLights(zonesList);
		
		//assert the return list of lights is set properly the list count
		assertNotNull(testAreaObject.getLights());
		assertEquals(3, testAreaObject.getLights().size());
		
		testAreaObject.setShades(zonesList);
		
		//assert the returned list of shades is set properly and the list count
		assertNotNull(testAreaObject.getShades());
		assertEquals(3, testAreaObject.getShades().size());
		
	}
	
	/**
	 * This testcase validates shade group setters work properly
	 */
	public void testShadeGroupCollectionSetter(){
		ShadeGroup shadeGroupObj1 = new ShadeGroup(testAreaObject, DradalorObjectType.ShadeGroup, "ShadeGroup Obj 1");
		ShadeGroup shadeGroupObj2 = new ShadeGroup(testAreaObject, DradalorObjectType.ShadeGroup, "ShadeGroup Obj 2");
		ShadeGroup shadeGroupObj3 = new ShadeGroup(testAreaObject, DradalorObjectType.ShadeGroup, "ShadeGroup Obj 3");
		
		// ShadeGroup objects can go into a DradalorDOList<Zone> because ShadeGroup is a kind of
		// Zone. setShadesGroups takes that list type.
		DradalorDOList<Zone> shadeGroupList = new DradalorDOList<Zone>();
		
		shadeGroupList.add(shadeGroupObj1);
		shadeGroupList.add(shadeGroupObj2);
		shadeGroupList.add(shadeGroupObj3);
		
		//test with the shade group setter
		testAreaObject.setShadesGroups(shadeGroupList);
		
		//assert of the list is not null
		assertNotNull(testAreaObject.getShadeGroups());
		
		//assert the count of the shadegroup of the area
		assertEquals(3, testAreaObject.getShadeGroups().size());
	}
	
	/**
	 * This testcase validates deviceGroup setters works properly
	 */
	public void testDeviceGroupCollectionSetter(){
		DeviceGroup deviceGroupObj1 = new DeviceGroup(testAreaObject, DradalorObjectType.DeviceGroup, "DeviceGroup Obj 1");
		DeviceGroup deviceGroupObj2 = new DeviceGroup(testAreaObject, DradalorObjectType.DeviceGroup, "DeviceGroup Obj 2");
		DeviceGroup deviceGroupObj3 = new DeviceGroup(testAreaObject, DradalorObjectType.DeviceGroup, "DeviceGroup Obj 3");
		
		DradalorDOList<DeviceGroup> deviceGroupList = new DradalorDOList<DeviceGroup>();
		
		deviceGroupList.add(deviceGroupObj1);
		deviceGroupList.add(deviceGroupObj2);
		deviceGroupList.add(deviceGroupObj3);
		
		//test with the deviceGroupsetter
		testAreaObject.setDeviceGroups(deviceGroupList);
		
		//assert the list is not null
		assertNotNull(testAreaObject.getDeviceGroups());
		
		//assert the count of the device groups on the area object
		assertEquals(3, testAreaObject.getDeviceGroups().size());
	}
	
	
	

}
