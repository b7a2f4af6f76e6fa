/*
 * STAND-IN for android.test.InstrumentationTestSuite, for the tests only: the android-test jar
 * on the compile class path holds stubs that throw at run time. Called members only: the
 * constructor; addTestSuite is TestSuite's.
 */
package android.test;

import android.app.Instrumentation;

import junit.framework.TestSuite;

/**
 * A suite built for a runner. The runner's tests are plain TestCases, which take no
 * instrumentation, so the suite keeps none.
 */
public class InstrumentationTestSuite extends TestSuite {

    public InstrumentationTestSuite(Instrumentation instrumentation) {
        super();
    }
}
