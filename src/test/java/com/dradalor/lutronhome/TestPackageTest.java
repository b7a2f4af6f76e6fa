package com.dradalor.lutronhome;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Runs the first commit's testpackage TestCases (JUnit 3) under Robolectric, one TestCase class
 * at a time, so that they see the Application as on a device.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TestPackageTest {

    private static final String[] CASES = {
        "ActionTestcase", "AreaTestCase", "AreaListTestCase", "ButtonTestCase", "DeviceTestCase",
        "DeviceGroupTestCase", "DeviceGroupListTestCase", "HvacTestCase", "HvacEventTestCase",
        "HvacScheduleTestCase", "LedTestCase", "PresetTestCase", "PresetAssignmentTestCase",
        "ProcessorDiscoveryDataListTestCase", "ProjectTestCase", "SceneTestCases",
        "ShadeGroupTestCase", "ShadeGroupListTestCase", "TimeClockTestCase", "TimeclockEventTestCase",
        "ZoneTestCase", "ZonePresetAssignmentHolderTestCase", "ZoneListTestCase", "HvacFunctionalTest",
        "GreenModeTestCase", "GreenModeStepTestCase"
    };

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> cases() {
        List<Object[]> list = new ArrayList<Object[]>();
        for (String name : CASES) {
            list.add(new Object[] { name });
        }
        return list;
    }

    private final String mName;

    public TestPackageTest(String name) {
        mName = name;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void passes() throws Exception {
        TestSuite suite = new TestSuite((Class<? extends junit.framework.TestCase>)
                Class.forName("com.dradalor.lutronhome.testpackage." + mName));
        TestResult result = new TestResult();
        suite.run(result);
        StringBuilder failures = new StringBuilder();
        for (Enumeration<TestFailure> e = result.failures(); e.hasMoreElements();) {
            failures.append(e.nextElement().toString()).append('\n');
        }
        for (Enumeration<TestFailure> e = result.errors(); e.hasMoreElements();) {
            TestFailure f = e.nextElement();
            failures.append(f.toString()).append('\n').append(f.trace()).append('\n');
        }
        assertTrue(result.runCount() + " run:\n" + failures, result.wasSuccessful() && result.runCount() > 0);
    }
}
