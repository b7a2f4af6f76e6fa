package com.dradalor.lutronhome;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RobolectricTestRunner;

import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.testpackage.TestInstrumentationRunner;

import standin.StandInProcessor;

import static org.junit.Assert.assertTrue;

/**
 * Runs the list of the testpackage's TestInstrumentationRunner (getAllTests()) under Robolectric,
 * one TestCase class per result, so that they see the Application as on a device. Each runs with
 * a stand-in processor serving a copy of the RadioRA 2 demo file, given to the TestCases through
 * the testpackage.processor.* system properties.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TestPackageTest {

    private static final String USER = "homeowner";
    private static final String PASSWORD = "secret";
    private static final String CASES = "testpackage.cases";

    /**
     * The TestCase classes of the runner's list, by position. Robolectric also reads this outside
     * its sandbox, where the runner (an android.app.Instrumentation) can't be built, so the names
     * are first read in the sandbox by ListCases.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> cases() {
        if (System.getProperty(CASES) == null) {
            Result listed = JUnitCore.runClasses(ListCases.class);
            assertTrue(String.valueOf(listed.getFailures()), listed.wasSuccessful());
        }
        List<Object[]> list = new ArrayList<Object[]>();
        String[] names = System.getProperty(CASES).split(",");
        for (int i = 0; i < names.length; i++) {
            list.add(new Object[] { i, names[i] });
        }
        return list;
    }

    /** Writes the simple names of the runner's TestCase classes to the system property CASES. */
    @RunWith(RobolectricTestRunner.class)
    public static class ListCases {
        @Test
        public void list() {
            TestSuite all = new TestInstrumentationRunner().getAllTests();
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < all.testCount(); i++) {
                String name = ((TestSuite) all.testAt(i)).getName();
                names.append(i == 0 ? "" : ",").append(name.substring(name.lastIndexOf('.') + 1));
            }
            System.setProperty(CASES, names.toString());
        }
    }

    private final int mIndex;
    private StandInProcessor mProcessor;
    private File mXml;

    public TestPackageTest(int index, String name) {
        mIndex = index;
    }

    @Before
    public void startProcessor() throws Exception {
        mXml = File.createTempFile("testpackage", ".xml");
        Files.copy(new File("src/main/res/raw/ra2_demo.xml").toPath(), mXml.toPath(), StandardCopyOption.REPLACE_EXISTING);
        mProcessor = new StandInProcessor(0, 0, 0, mXml, USER, PASSWORD);
        mProcessor.start();
        System.setProperty("testpackage.processor.address", "127.0.0.1");
        System.setProperty("testpackage.processor.telnetport", String.valueOf(mProcessor.getTelnetPort()));
        System.setProperty("testpackage.processor.xmlport", String.valueOf(mProcessor.getXmlPort()));
        System.setProperty("testpackage.processor.user", USER);
        System.setProperty("testpackage.processor.password", PASSWORD);
        System.setProperty("testpackage.processor.xmlfile", mXml.getPath());
    }

    @After
    public void stopProcessor() {
        TelnetManager.getInstance().disconnectFromSocket();
        mProcessor.stop();
        mXml.delete();
    }

    @Test
    public void passes() {
        TestSuite suite = (TestSuite) new TestInstrumentationRunner().getAllTests().testAt(mIndex);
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
