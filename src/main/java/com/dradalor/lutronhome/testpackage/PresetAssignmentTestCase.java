/*
 * Unit tests for PresetAssignment that build a parentless assignment before each test and check
 * that tilt, delay, fade, target integration id, number and level each read back as written.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.PresetAssignment;

import junit.framework.TestCase;

public class PresetAssignmentTestCase extends TestCase {
  private PresetAssignment testPresetAssignmentObj;

  @Override
  protected void setUp() throws Exception {

    this.testPresetAssignmentObj = new PresetAssignment(null, DradalorObjectType.PresetAssignment,
        "Test Preset Assignment Obj");
    super.setUp();
  }

  public void testPresetAssignmentNotNull() {
    assertNotNull(testPresetAssignmentObj);
  }

  public void testTiltForPresetAssignment() {
    testPresetAssignmentObj.setTilt(34f);
    // assertEquals on objects uses equals, so this passes only if getTilt returns an Integer equal
    // to 34 after the float 34 was set.
    assertEquals(Integer.valueOf(34), testPresetAssignmentObj.getTilt());
  }

  public void testDelayForPresetAssignment() {
    // Delay and fade are plain strings compared exactly, so the stored text must match character
    // for character.
    testPresetAssignmentObj.setDelay("00:00:04.00");
    assertEquals("00:00:04.00", testPresetAssignmentObj.getDelay());
  }

  public void testFadeForPresetAssignment() {
    testPresetAssignmentObj.setFade("00:00:05.00");
    assertEquals("00:00:05.00", testPresetAssignmentObj.getFade());
  }

  public void testIntegrationID() {
    final int INTEGRATION_ID = 34;
    testPresetAssignmentObj.setTargetIntegrationId(INTEGRATION_ID);
    int retVal = testPresetAssignmentObj.getTargetIntegrationId();
    assertEquals(INTEGRATION_ID, retVal);
  }

  public void testNumberForPresetAssignment() {
    final int NUM = 2;
    testPresetAssignmentObj.setNumber(NUM);
    int retVal = testPresetAssignmentObj.getNumber();
    assertEquals(NUM, retVal);
  }

  public void testLevelForPresetAssignment() {
    testPresetAssignmentObj.setLevel(34f);
    // intValue drops any fraction before the zero-delta comparison, so only the whole part of the
    // level, 34, is checked.
    assertEquals((double) 34, (float) testPresetAssignmentObj.getLevel().intValue(), 0);
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

}
