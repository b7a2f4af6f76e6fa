package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;

import junit.framework.TestCase;

/**
 * Tests for the Action domain object: setting its action type, the isPress/Release/Hold/DoubleTap
 * flags, and its preset list.
 */
public class ActionTestcase extends TestCase {
	
	private Action testActionObj;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// setUp creates a fresh Action with no parent before every test, so an action type set in
		// one test never carries into the next.
		testActionObj = new Action(null,DradalorObjectType.Action,"SampleTestAction");
		
	}

	@Override
	protected void tearDown() throws Exception {
		
		super.tearDown();
	}
	
	
	/*********************************************
	 * initial testcases for
	 * Action Domain Object Class
	 **********************************************/
	
	/**
	 * This method tests whether
	 * Action Domain Object created is not null
	 */
	public void testActionDONotNil(){
		assertNotNull(testActionObj);
	}
	
	/**
	 * Asserts whether the actiontype has
	 * been set properly through action Domain Object
	 */
	public void testActionTypeForActionDomainObject()
	{
		testActionObj.setActionType(ActionType.PRESS);
		assertEquals(ActionType.PRESS,testActionObj.getActionType());
	}
	
	/**
	 * Asserts whether the Press ActionType is set
	 */
	
	public void testPressActionTypeForActionDomainObject()
	{
		testActionObj.setActionType(ActionType.PRESS);
		// Each flag is checked only right after setting its matching action type.
		assertEquals(true, testActionObj.isPressAction());
	}
	
	/**
	 * Asserts whether the Release ActionType is set
	 */
	public void testReleaseActionTypeForActionDomainObject()
	{
		testActionObj.setActionType(ActionType.RELEASE);
		assertEquals(true, testActionObj.isReleaseAction());
	}
	
	/**
	 * Asserts whether the Hold ActionType is set
	 */
	public void testHoldActionTypeForActionDomainObject()
	{
		testActionObj.setActionType(ActionType.HOLD);
		assertEquals(true,testActionObj.isHoldAction());
	}
	
	/**
	 * Asserts whether the DoubleTap ActionType is set
	 */
	public void testDoubleTapActionTypeForActionDomainObject()
	{
		testActionObj.setActionType(ActionType.DOUBLETAP);
		assertEquals(true, testActionObj.isDoubleTapAction());
	}
	
	/**
	 * This method test whether the Presetlist is added
	 * properly in the Action Domain Object
	 */
	public void testPresetAdditionInActionDO(){
		
		// create a Sample Preset instance
		Preset testPresetObj = new Preset(testActionObj, DradalorObjectType.Preset,"SampleTestPreset");
		
		//add this preset to Action Domain Object
		testActionObj.addPreset(testPresetObj);
		
		//assert whether the Preset list is not null inside the Action DO
		assertNotNull(testActionObj.getPresets());
		
		//assert if the Preset name matches the name inside
		assertEquals("Name does not matches. Hence Error with Adding of the Presets in the Action Object.", testActionObj.getPresets().get(0).getName(), "SampleTestPreset");
		
	}

}
