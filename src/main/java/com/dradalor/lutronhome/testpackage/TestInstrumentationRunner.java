/*
 * Android instrumentation runner that gathers the project's model and manager test classes into
 * one suite and loads them with its own class loader. getAllTests adds each TestCase class in
 * turn, and the suite runs them in that order.
 */
package com.dradalor.lutronhome.testpackage;

import android.test.InstrumentationTestRunner;
import android.test.InstrumentationTestSuite;

import junit.framework.TestSuite;

/**
 * Class to add all the Test cases together and run them
 * 
 */
public class TestInstrumentationRunner extends InstrumentationTestRunner {
  @Override
  public TestSuite getAllTests() {
    // The runner is itself an Instrumentation, and passing it lets the suite hand it to tests that
    // need it. Each addTestSuite call adds every test method of that class as a separate test.
    InstrumentationTestSuite sampleSuite = new InstrumentationTestSuite(this);
    // DO Test Data Unit Tests
    sampleSuite.addTestSuite(ActionTestcase.class);
    sampleSuite.addTestSuite(AreaTestCase.class);
    sampleSuite.addTestSuite(AreaPositionListDataTestCase.class);
    sampleSuite.addTestSuite(AreaListTestCase.class);
    sampleSuite.addTestSuite(ButtonTestCase.class);
    sampleSuite.addTestSuite(DeviceTestCase.class);
    sampleSuite.addTestSuite(DeviceGroupTestCase.class);
    sampleSuite.addTestSuite(DeviceGroupListTestCase.class);
    sampleSuite.addTestSuite(HvacTestCase.class);
    sampleSuite.addTestSuite(HvacEventTestCase.class);
    sampleSuite.addTestSuite(HvacScheduleTestCase.class);
    sampleSuite.addTestSuite(LedTestCase.class);
    sampleSuite.addTestSuite(PresetTestCase.class);
    sampleSuite.addTestSuite(PresetAssignmentTestCase.class);
    sampleSuite.addTestSuite(ProcessorDiscoveryDataTestCase.class);
    sampleSuite.addTestSuite(ProcessorDiscoveryDataListTestCase.class);
    sampleSuite.addTestSuite(ProcessorSystemTestCase.class);
    sampleSuite.addTestSuite(ProjectTestCase.class);
    sampleSuite.addTestSuite(SceneTestCases.class);
    sampleSuite.addTestSuite(ShadeGroupTestCase.class);
    sampleSuite.addTestSuite(ShadeGroupListTestCase.class);
    sampleSuite.addTestSuite(TimeClockTestCase.class);
    sampleSuite.addTestSuite(TimeclockEventTestCase.class);
    sampleSuite.addTestSuite(ZoneTestCase.class);
    sampleSuite.addTestSuite(ZonePresetAssignmentHolderTestCase.class);
    sampleSuite.addTestSuite(ZoneListTestCase.class);
    // The listing order is the run order, so moving a class changes which tests run before which.
    // This matters if tests share state.
    sampleSuite.addTestSuite(HvacFunctionalTest.class);
    sampleSuite.addTestSuite(GreenModeTestCase.class);
    sampleSuite.addTestSuite(GreenModeStepTestCase.class);

    // Manager tests
    sampleSuite.addTestSuite(LoginTestCase.class);
    sampleSuite.addTestSuite(GeneralHelperTestCase.class);
    sampleSuite.addTestSuite(XMLMonitoringTestCase.class);

    return sampleSuite;
  }

  @Override
  public ClassLoader getLoader() {
    // Returns the loader that loaded this runner, so the test classes are looked up where the
    // runner itself was found.
    return TestInstrumentationRunner.class.getClassLoader();
  }
}
