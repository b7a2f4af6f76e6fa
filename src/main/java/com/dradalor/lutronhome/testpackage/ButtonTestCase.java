/*
 * Unit tests for Button under JUnit 3: setUp builds a fresh parentless Button before every test,
 * and most tests set a property and read it back, or add actions and query them. The edit-type
 * tests install a default ProcessorSystem in the SystemManager singleton and set an app version on
 * the Project singleton. testFor then gives the button one action with one preset and adds
 * tweak-type and then build-type preset assignments, checking getEditType after each addition.
 * Those singletons are not reset in tearDown, so the system type and version set here stay in
 * place after the test ends.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.ActionType;
import com.dradalor.lutronhome.common.DradalorConstant.AssignmentTypes;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Action;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Button.ButtonEditTypes;
import com.dradalor.lutronhome.model.LED;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;

import java.util.List;

import junit.framework.TestCase;

public class ButtonTestCase extends TestCase {

	/**
	 * Fixture button, replaced in setUp before each test method, so no test sees actions or an LED
	 * left by another.
	 */
	private Button testButtonObj;

	@Override
	protected void setUp() throws Exception {
		// Parent is null, so the button stands alone with only its object type and name set.
		testButtonObj = new Button(null, DradalorObjectType.Button, "Test Button");		
		super.setUp();
	}

	public void testButtonObjNotNull()
	{
		assertNotNull(testButtonObj);
	}
	
	public void testComponentID()
	{
		testButtonObj.setComponentID(1234);
		int retrievedVal = testButtonObj.getComponentID(); 
		// Compares through a boolean, so a failure reports true against false rather than the two
		// numbers.
		assertEquals(true, 1234 == retrievedVal);
	}
	
	public void testPrimaryActionType()
	{
		testButtonObj.setPrimaryActionType(3);
		assertEquals(3, testButtonObj.getPrimaryActionType());
	}
	
	public void testButtonType() 
	{
		testButtonObj.setButtonType("SingleAction");
		assertEquals("SingleAction",testButtonObj.getButtonType());
	}
	
	public void testButtonEngraving()
	{
		testButtonObj.setEngraving("Light to 100 %");
		assertEquals("Light to 100 %",testButtonObj.getEngraving());
	}
	
	public void testHasLed()
	{
		LED ledObj = new LED(null, DradalorObjectType.LED, "LED Object");
		// Setting an LED is all that is done before getHasLED is expected to report true; no
		// separate flag is set.
		testButtonObj.setLED(ledObj);
		
		boolean retrievedVal = testButtonObj.getHasLED();	
		assertEquals(true,retrievedVal );
	}
	
	public void testLED()
	{
		LED ledObj = new LED(null, DradalorObjectType.LED, "LED Object");
		testButtonObj.setLED(ledObj);
		
		assertEquals("LED Object",testButtonObj.getLED().getName() );
	}
	
	public void testActionForButton()
	{
		// Each action names the button as its parent but is still added through addAction below.
		// There is one action per type, so each has...ActionType check has exactly one match.
		Action actionObj = new Action(testButtonObj, DradalorObjectType.Button, "ActionObj1");
		actionObj.setActionType(ActionType.PRESS);
		
		Action actionObj2 = new Action(testButtonObj, DradalorObjectType.Button, "ActionObj2");
		actionObj2.setActionType(ActionType.HOLD);
		
		Action actionObj3 = new Action(testButtonObj, DradalorObjectType.Button, "ActionObj3");
		actionObj3.setActionType(ActionType.RELEASE);
		
		Action actionObj4 = new Action(testButtonObj, DradalorObjectType.Button, "ActionObj4");
		actionObj4.setActionType(ActionType.DOUBLETAP);
		
		testButtonObj.addAction(actionObj);
		testButtonObj.addAction(actionObj2);
		testButtonObj.addAction(actionObj3);
		testButtonObj.addAction(actionObj4);
			
		// Only non-null is checked here; the four has...ActionType assertions below carry the real
		// check.
		List<Action> actionList = testButtonObj.getActions();
		assertNotNull(actionList);
		
		assertEquals(true, testButtonObj.hasDoubleTapActionType());
		assertEquals(true, testButtonObj.hasHoldActionType());
		assertEquals(true, testButtonObj.hasPressActionType());
		assertEquals(true, testButtonObj.hasReleaseActionType());
	}
	
	public void testEditTypeForButton()
	{
		// Install a fresh default system for testing different system types
		ProcessorSystem system = new ProcessorSystem();
		system.setID(-1);
		// testFor reads this system back through getDefaultSystem and changes its type for each
		// case, so every case below shares this one object and must run after this line.
		SystemManager.getInstance().setAsDefault(system);

		// Each case gives the button type, action type, app version and system type, then the
		// expected edit type with build assignments present, then the one with tweak assignments
		// present, in that order.
		testFor("SingleAction", ActionType.PRESS, "7.5.1", SystemType.HWQS, 
				ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD, ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);

		testFor("AdvancedToggle", ActionType.PRESS, "7.5.1", SystemType.HWQS,
				ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD, ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);

		testFor("Toggle", ActionType.PRESS, "7.9.111", SystemType.RADIORA2, 
				ButtonEditTypes.BUTTON_EDIT_TYPE_BUILD, ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);
		
 
		//on version 7.5.0, everything must be tweak
		testFor("SingleAction", ActionType.PRESS, "7.5.0", SystemType.HWQS,
				ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK, ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);

		testFor("AdvancedToggle", ActionType.PRESS, "7.5.0", SystemType.HWQS,
				ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK, ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);
		
		testFor("Toggle", ActionType.PRESS, "7.5.0", SystemType.RADIORA2,
				ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK, ButtonEditTypes.BUTTON_EDIT_TYPE_TWEAK);


		//Selected button types are always NOT_ALLOWED
		testFor("SimpleConditional", ActionType.PRESS, "7.5.1", SystemType.HWQS,
				ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED, ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED);

		testFor("SingleSceneRaiseLower", ActionType.PRESS, "7.5.1", SystemType.HWQS,
				ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED, ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED);
		
		// AdvancedConditional is checked only at 7.5.0 and SimpleConditional only at 7.5.1, while
		// SingleSceneRaiseLower is checked at both versions.
		testFor("AdvancedConditional", ActionType.PRESS, "7.5.0", SystemType.HWQS,
				ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED, ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED);
		
		testFor("SingleSceneRaiseLower", ActionType.PRESS, "7.5.0", SystemType.HWQS,
				ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED, ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED);

	}
	
	public void testEditTypeForButtonWithoutType()
	{
		ProcessorSystem system = new ProcessorSystem();
		system.setID(-1);
		// The system type is set directly here because testFor, which normally sets it, is not
		// used in this test.
		system.setSystemType(SystemType.RADIORA2);
		SystemManager.getInstance().setAsDefault(system);

		// A button whose type was never set can't be built, and has nothing to tweak.
		assertEquals(ButtonEditTypes.BUTTON_EDIT_TYPE_NONE, testButtonObj.getEditType());
	}
	
	// Sets up the button with the given parameters and checks its EditType.
	private void testFor(String buttonType, ActionType actionType,
			String version, SystemType systemType, ButtonEditTypes buildResponse, ButtonEditTypes tweakResponse)
	{
		try {
			// Changes the type of whatever system is registered as default, so the caller must
			// have installed one first.
			SystemManager.getInstance().getDefaultSystem().setSystemType(systemType);
		} catch (SystemNotLoadedException e) {
			// Fails the test outright when no default system is loaded.
			assertEquals(true, false);
			return;
		}
		// Sets the version the expected results depend on; it is stored on the Project singleton,
		// not on the button.
		Project.getInstance().setAppVersion(version);
		
		// Set before each case; every expected result in this test assumes a tweakable button.
		testButtonObj.setIsButtonTweakable(true);
		// The fixture button is reused across all cases of one test, so actions from the previous
		// case are cleared first.
		testButtonObj.getActions().clear();
		
		Action actionObj = new Action(testButtonObj, DradalorObjectType.Button, "ActionObj1");
		actionObj.setActionType(actionType);
		
		testButtonObj.addAction(actionObj);
		testButtonObj.setButtonType(buttonType);
		
		// With an action but no presets yet, every case expects NOT_ALLOWED, whatever the button
		// type or version.
		ButtonEditTypes editType = testButtonObj.getEditType();
				
		assertEquals(ButtonEditTypes.BUTTON_EDIT_TYPE_NOT_ALLOWED, editType);
		
		// Assignment types that are expected to give the tweak response.
		AssignmentTypes ValidTweakTypes[] = 
			{AssignmentTypes.SEQUENCE_START_FWD, 
				AssignmentTypes.SEQUENCE_GOTO };
	
		// Assignment types that are expected to give the build response.
		AssignmentTypes ValidBuildTypes[] = 
		{AssignmentTypes.GOTO_SCENE, 
			AssignmentTypes.GOTO_LEVEL,
				AssignmentTypes.GOTO_LIFT_AND_TILT,
				AssignmentTypes.UNAFFECTED,
				AssignmentTypes.SET_TIMECLOCK_STATE,
				AssignmentTypes.UPDATE_HVAC_DATA};
		
		// One preset named Press is added to the single action, and all assignments below go on
		// this preset.
		Preset p = new Preset(actionObj, DradalorObjectType.Preset, "Press");
		actionObj.addPreset(p);
		
		// Adding all the Tweak PresetAssignment Types
		for(AssignmentTypes type : ValidTweakTypes){

			PresetAssignment pa = getPresetAssignment(p, type);
			p.addPresetAssignment(pa);
			
			// Checked after each addition, so the tweak response must hold with one assignment
			// present and again with both.
			editType = testButtonObj.getEditType();
			assertEquals(tweakResponse, editType);
			
		}
		
		// Removes the tweak assignments so the build phase sees only build types; without this, a
		// mix of both kinds would be tested instead.
		p.getPresetAssignments().clear();
		
		// Adding all the Build PresetAssignment Types
		for(AssignmentTypes type : ValidBuildTypes){
			PresetAssignment pa = getPresetAssignment(p, type);
			p.addPresetAssignment(pa);
			
			// Checked after each of the six additions, for example after GOTO_SCENE alone and
			// again after all six are present.
			assertEquals(buildResponse, testButtonObj.getEditType());
		}
		
	}
	
	/**
	 * Builds a Preset Assignment of the given type
	 * 
	 * @param p instance of a preset which is supposed to have a PresetAssignment with specified AssignmentType
	 * @param type The AssignmentType of the PresetAssignment which wants to be returned
	 * @return PresetAssignment Instance having the desired type
	 */
	private PresetAssignment getPresetAssignment(Preset p, AssignmentTypes type)
	{
		// Every assignment gets the same name; only its type differs between calls.
		PresetAssignment pa = new PresetAssignment(p, DradalorObjectType.PresetAssignment, "Go to");
		pa.setAssignmentType(type);
		return pa;
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
}
