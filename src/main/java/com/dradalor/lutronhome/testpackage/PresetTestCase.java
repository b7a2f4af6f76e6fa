/*
 * Unit tests for Preset that create a parentless preset before each test, check that its two
 * boolean flags and its shared scene number round-trip, and check how its assignment collection
 * grows. Assignments are first installed as a whole list of three, then three more are appended
 * one at a time. The expected total of six shows that appending keeps the list set earlier.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.PresetAssignment;

import java.util.ArrayList;

import junit.framework.TestCase;

public class PresetTestCase extends TestCase {

  private Preset testPresetObject;

  @Override
  protected void setUp() throws Exception {
    testPresetObject = new Preset(null, DradalorObjectType.Preset, "Test Preset Object");
    super.setUp();
  }

  public void testPresetNotNull() {
    assertNotNull(testPresetObject);
  }

  public void testIsMultipleUsage() {
    testPresetObject.setIsMultipleUsage(true);
    assertEquals(true, testPresetObject.isMultipleUsage());
  }

  public void testIsSharedScene() {
    testPresetObject.setIsSharedScene(true);
    assertEquals(true, testPresetObject.isSharedScene());
  }

  public void testSharedSceneNumber() {
    final int SHARED_SCENE_NUM = 122;
    testPresetObject.setSharedSceneNumber(SHARED_SCENE_NUM);
    assertEquals(SHARED_SCENE_NUM, testPresetObject.getSharedSceneNumber());
  }

  public void testPresetAssignmentForPresets() {
    // Passing the preset as parent does not by itself put an assignment in the collection. The
    // size is three only after the list is set, and six later rather than nine.
    PresetAssignment presetAssignmentObj1 = new PresetAssignment(testPresetObject, DradalorObjectType.PresetAssignment,
        "Preset Assignment Obj 1");
    PresetAssignment presetAssignmentObj2 = new PresetAssignment(testPresetObject, DradalorObjectType.PresetAssignment,
        "Preset Assignment Obj 2");
    PresetAssignment presetAssignmentObj3 = new PresetAssignment(testPresetObject, DradalorObjectType.PresetAssignment,
        "Preset Assignment Obj 3");
    ArrayList<PresetAssignment> presetAssignmentList = new ArrayList<PresetAssignment>();
    presetAssignmentList.add(presetAssignmentObj1);
    presetAssignmentList.add(presetAssignmentObj2);
    presetAssignmentList.add(presetAssignmentObj3);
    // The list built here becomes the preset's collection, and the later single adds are counted
    // on top of it.
    testPresetObject.setPresetAssignments(presetAssignmentList);
    assertNotNull(testPresetObject.getPresetAssignments());
    assertEquals(3, testPresetObject.getPresetAssignments().size());

    // Adding the Preset Assignments as separate entities
    PresetAssignment presetAssignmentObj4 = new PresetAssignment(testPresetObject, DradalorObjectType.PresetAssignment,
        "Preset Assignment Obj 1");
    PresetAssignment presetAssignmentObj5 = new PresetAssignment(testPresetObject, DradalorObjectType.PresetAssignment,
        "Preset Assignment Obj 2");
    PresetAssignment presetAssignmentObj6 = new PresetAssignment(testPresetObject, DradalorObjectType.PresetAssignment,
        "Preset Assignment Obj 3");

    // Objects 4 to 6 reuse the names of objects 1 to 3, yet the count rises to six, so the
    // collection does not merge entries by name.
    testPresetObject.addPresetAssignment(presetAssignmentObj4);
    testPresetObject.addPresetAssignment(presetAssignmentObj5);
    testPresetObject.addPresetAssignment(presetAssignmentObj6);
    assertNotNull(testPresetObject.getPresetAssignments());
    assertEquals(6, testPresetObject.getPresetAssignments().size());
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

}
