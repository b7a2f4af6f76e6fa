package com.dradalor.lutronhome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.tablet.GUITablet;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInProcessor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stand-in processor: starts the stand-in on free
 * ports with one of the demo system files, saves a default system that points at it, and drives
 * the main looper while the app's background tasks run.
 */
public abstract class AppTest {

    protected static final String USER = "homeowner";
    protected static final String PASSWORD = "secret";

    protected StandInProcessor mProcessor;
    protected ProcessorSystem mSystem;

    /** Starts the stand-in with src/main/res/raw/<rawName>.xml and saves a system for it. */
    protected void startProcessor(String rawName, SystemType type) throws Exception {
        startProcessor(new File("src/main/res/raw/" + rawName + ".xml"), type, PASSWORD);
    }

    /** As startProcessor(rawName, type), with this password for the login and the FTP. */
    protected void startProcessor(String rawName, SystemType type, String password) throws Exception {
        startProcessor(new File("src/main/res/raw/" + rawName + ".xml"), type, password);
    }

    /** Starts the stand-in with the XML file and saves a system for it. */
    protected void startProcessor(File xmlFile, SystemType type, String password) throws Exception {
        mProcessor = new StandInProcessor(0, 0, 0, xmlFile, USER, password);
        mProcessor.start();
        ProcessorSystem system = new ProcessorSystem();
        system.setName("Test " + xmlFile.getName().replace(".xml", ""));
        system.setUrl("127.0.0.1");
        system.setTelnetPort(mProcessor.getTelnetPort());
        system.setXMLDownloadPort(mProcessor.getXmlPort());
        system.setTelnetUsername(USER);
        system.setTelnetPassword(password);
        system.setSystemType(type);
        SystemManager.getInstance().addOrEditSystemAndSetAsDefault(system);
        mSystem = SystemManager.getInstance().getDefaultSystem();
        acceptEula();
    }

    protected void acceptEula() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("eula_privacy_policy_accepted", true).commit();
    }

    /** Starts the launcher and waits until it has started the next screen; returns its intent. */
    protected Intent startApp() {
        final GUISplashScreen splash = Robolectric.buildActivity(GUISplashScreen.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Builds and shows the activity that an intent of the app names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Selects the tablet's action bar tab of the type, as a tap on it does. */
    protected static void selectTab(GUITablet tablet, GUITablet.TabTypes tab) {
        ActionBar bar = tablet.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (bar.getTabAt(i).getTag() == tab) {
                bar.selectTab(bar.getTabAt(i));
            }
        }
    }

    /** Runs the main looper until the condition holds, for thirty seconds at most. */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the stand-in has received a command that starts with the text given. */
    protected void waitForCommand(final String prefix) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String c : mProcessor.getReceivedCommands()) {
                    if (c.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Also empties the project, a singleton that the testpackage TestCases expect empty. */
    @After
    public void stopProcessor() {
        // A background task of the app still talking to the processor would hold the app's
        // serial task queue into the next test: let it finish while the processor still answers.
        long end = System.currentTimeMillis() + 40000;
        while (appTaskRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        TelnetManager.getInstance().disconnectFromSocket();
        // The singletons outlive the test: the next one must not see this project.
        Project.getInstance().resetProject();
        if (mProcessor != null) {
            mProcessor.stop();
        }
    }

    private static boolean appTaskRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey().getName().startsWith("AsyncTask")) {
                for (StackTraceElement e : t.getValue()) {
                    if (e.getClassName().startsWith("com.dradalor")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
