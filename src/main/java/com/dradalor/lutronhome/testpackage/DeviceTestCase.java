/*
 * Tests Device, with each test starting from a fresh parentless Device built in setUp. Simple
 * setters are read back. testDeviceType feeds four type strings in turn to one device and checks
 * that each maps to a DeviceTypes constant and a DeviceFamily and counts as a keypad.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.DradalorConstant.DeviceTypes;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DradalorObjectType;

import junit.framework.TestCase;

public class DeviceTestCase extends TestCase {

	private Device testDeviceObj;

	@Override
	protected void setUp() throws Exception {
		testDeviceObj = new Device(null, DradalorObjectType.Device, "TestDevice");		
		super.setUp();
	}
	
	public void testDeviceNotNull()
	{
		assertNotNull(testDeviceObj);
	}
	
	public void testIntegrationID()
	{
		testDeviceObj.setIntegrationId(34);
		
		int retVal = testDeviceObj.getIntegrationId();
		assertEquals(34, retVal);
	}
	
	public void testDeviceType()
	{
		// The type is given as a string but compared against the DeviceTypes constant, so the
		// setter maps the text to the constant; a string that matches no constant is not tried
		// here.
		testDeviceObj.setDeviceType("SEETOUCH_KEYPAD");
		assertEquals(DeviceTypes.SEETOUCH_KEYPAD,testDeviceObj.getDeviceType()); 
		assertEquals(DeviceFamily.WALLSEETOUCH, testDeviceObj.getDeviceFamily());
		assertEquals(true, testDeviceObj.isKeypad());

		// Reusing the same device checks that a new type also replaces the family, for example
		// WALLSEETOUCH becoming TABLETOPSEETOUCH.
		testDeviceObj.setDeviceType("SEETOUCH_TABLETOP_KEYPAD");
		assertEquals(DeviceTypes.SEETOUCH_TABLETOP_KEYPAD,testDeviceObj.getDeviceType()); 
		assertEquals(DeviceFamily.TABLETOPSEETOUCH, testDeviceObj.getDeviceFamily());
		assertEquals(true, testDeviceObj.isKeypad());

		// GRAFIK_EYE_QS and PICO_KEYPAD are also expected to report isKeypad true, not just the
		// SEETOUCH types.
		testDeviceObj.setDeviceType("GRAFIK_EYE_QS");
		assertEquals(DeviceTypes.GRAFIK_EYE_QS,testDeviceObj.getDeviceType()); 
		assertEquals(DeviceFamily.QSG, testDeviceObj.getDeviceFamily());
		assertEquals(true, testDeviceObj.isKeypad());

		testDeviceObj.setDeviceType("PICO_KEYPAD");
		assertEquals(DeviceTypes.PICO_KEYPAD,testDeviceObj.getDeviceType()); 
		assertEquals(DeviceFamily.PICOCONTROL, testDeviceObj.getDeviceFamily());
		assertEquals(true, testDeviceObj.isKeypad());		
	}
	
	public void testGangPosition()
	{
		testDeviceObj.setGangPosition(2);
		
		assertEquals(2, testDeviceObj.getGangPosition());
	}
	
	public void testButtonForDevice()
	{
		Button buttonObj1 = new Button(null, DradalorObjectType.Button, "Button 1");
		Button buttonObj2 = new Button(null, DradalorObjectType.Button, "Button 2");
		Button buttonObj3 = new Button(null, DradalorObjectType.Button, "Button 3");
		
		testDeviceObj.addButton(buttonObj1);
		testDeviceObj.addButton(buttonObj2);
		testDeviceObj.addButton(buttonObj3);
		
		// Only checks that a button list exists; neither the count nor the order of the three
		// buttons is checked.
		assertNotNull(testDeviceObj.getButtons());
	}
	
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
