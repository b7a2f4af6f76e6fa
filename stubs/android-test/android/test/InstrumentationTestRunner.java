/*
 * STAND-IN for android.test.InstrumentationTestRunner, for the tests only: the android-test jar
 * on the compile class path holds stubs that throw at run time, so TestInstrumentationRunner's
 * list could not be built under Robolectric. Called members only.
 */
package android.test;

import android.app.Instrumentation;

import junit.framework.TestSuite;

/**
 * The base of a runner that names its tests in getAllTests().
 */
public abstract class InstrumentationTestRunner extends Instrumentation {

    /**
     * The tests this runner runs.
     */
    public abstract TestSuite getAllTests();
}
