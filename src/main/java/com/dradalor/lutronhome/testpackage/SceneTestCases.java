/*
 * Unit tests for Scene that create a parentless scene before each test and check its scene number,
 * its multiple-usage flag and its preset collection. Presets are installed as a list of three with
 * setPresets, then three more go in through addPresetToCollection. The expected six shows that the
 * second step appends to the first.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Preset;
import com.dradalor.lutronhome.model.Scene;

import java.util.ArrayList;

import junit.framework.TestCase;

public class SceneTestCases extends TestCase {

  private Scene testSceneObj;

  @Override
  protected void setUp() throws Exception {
    this.testSceneObj = new Scene(null, DradalorObjectType.Scene, "Test Scene Object");
    super.setUp();
  }

  public void testSceneNotNull() {
    assertNotNull(testSceneObj);
  }

  public void testSceneNumber() {
    final int SCENE_NUMBER = 4;
    testSceneObj.setSceneNumber(SCENE_NUMBER);
    assertEquals(SCENE_NUMBER, testSceneObj.getSceneNumber());
  }

  public void testIsMultipleUsed() {
    testSceneObj.setMultipleUsage(true);
    assertEquals(true, testSceneObj.isMultipleUsage());
  }

  public void testPresetsForScene() {
    // Giving each preset the scene as parent does not add it to the scene; only setPresets and
    // addPresetToCollection change the count.
    Preset presetObj1 = new Preset(testSceneObj, DradalorObjectType.Preset, "Preset Obj 1");
    Preset presetObj2 = new Preset(testSceneObj, DradalorObjectType.Preset,  "Preset Obj 2");
    Preset presetObj3 = new Preset(testSceneObj, DradalorObjectType.Preset, "Preset Obj 3");
    ArrayList<Preset> presetList = new ArrayList<Preset>();
    presetList.add(presetObj1);
    presetList.add(presetObj2);
    presetList.add(presetObj3);
    testSceneObj.setPresets(presetList);
    assertNotNull(testSceneObj.getPresets());
    assertEquals(3, testSceneObj.getPresets().size());

    // Adding the Preset as separate entities
    Preset presetObj4 = new Preset(testSceneObj, DradalorObjectType.Preset, "Preset Obj 4");
    Preset presetObj5 = new Preset(testSceneObj, DradalorObjectType.Preset, "Preset Obj 5");
    Preset presetObj6 = new Preset(testSceneObj, DradalorObjectType.Preset, "Preset Obj 6");

    testSceneObj.addPresetToCollection(presetObj4);
    testSceneObj.addPresetToCollection(presetObj5);
    testSceneObj.addPresetToCollection(presetObj6);

    assertNotNull(testSceneObj.getPresets());
    // Six is the three presets from the list plus the three single adds.
    assertEquals(6, testSceneObj.getPresets().size());
  }

  @Override
  protected void tearDown() throws Exception {
    // Only the base tearDown runs, and the next setUp replaces the scene.
    super.tearDown();
  }

}
