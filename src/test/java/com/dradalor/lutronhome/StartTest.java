/*
 * Runs GUISplashScreen and the screens it opens against a StandInProcessor. It covers the root
 * area menu on a handset and the control tab on a tablet, paging and the whole-home setting, and
 * each way the start can fail: licence, bad login, no XML, no processor, no saved system. Later
 * tests cover a lost telnet connection, lines split across telnet reads, a resync after the XML
 * export changes, and a screen restarted after the project was reset. Connection and loading
 * finish after the call that starts them, so the tests poll with waitFor; the helpers at the end
 * wrap the common waits for dialogs and next screens.
 */
package com.dradalor.lutronhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAreaMenu;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.HVAC;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.tablet.GUITablet;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: GUISplashScreen connects to the stand-in, loads the XML and opens the first screen
 * and its areas on a handset and on a tablet, and each of its failure branches; then staying
 * connected, the resync and the restart of a screen without a project.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void handsetOpensTheRootAreaMenuAndItsEntries() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        Intent first = startApp();
        assertEquals(GUIAreaMenu.class.getName(), first.getComponent().getClassName());
        // The root screen is launched only after the monitoring command has reached the processor.
        waitForCommand("#MONITORING,10,1");
        Activity root = launch(first);
        assertEquals("Demo Home", root.getTitle());
        assertEquals("[Kitchen, Living Room, Lights, Shades, Fans]", Tour.texts(root.findViewById(android.R.id.content)).toString());

        Activity kitchen = launch(tap(root, "Kitchen"));
        assertEquals("Kitchen", kitchen.getTitle());
        assertEquals("Kitchen", GUIManager.getInstance().getLastStateObject().getName());
        // Lights in an area is a whole-home entry; its intent carries WHOLE_HOME_ZONE_TYPE 0,
        // where -1 would mean the extra is missing.
        assertEquals(0, tap(kitchen, "Lights").getIntExtra(GUIAreaMenu.WHOLE_HOME_ZONE_TYPE, -1));
        assertTrue(tap(kitchen, "Kitchen Entry").getComponent().getClassName().endsWith("GUIKeypad"));
        // Each tap records the tapped object as GUIManager's last state, so its type shows what
        // opened the keypad or temperature screen.
        assertTrue(GUIManager.getInstance().getLastStateObject() instanceof DeviceGroup);
        assertTrue(tap(kitchen, "Main Floor").getComponent().getClassName().endsWith("GUITemperature"));
        assertTrue(GUIManager.getInstance().getLastStateObject() instanceof HVAC);
    }

    @Test
    public void wholeHomeListsFollowTheSetting() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // With show_whole_home off, Lights, Shades and Fans leave the root menu and only the two
        // areas remain.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.dradalor.lutronhome.show_whole_home", false).commit();
        Activity root = launch(startApp());
        assertEquals("[Kitchen, Living Room]", Tour.texts(root.findViewById(android.R.id.content)).toString());
    }

    @Test
    public void areaMenuShowsSixEntriesAPage() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        Intent first = startApp();
        Area root = Project.getInstance().getRootArea();
        // The areas are added after loading but before the menu is launched, so the menu reads
        // them: 5 areas plus 3 whole-home entries make 8, at six a page 2 page dots, and the
        // second page holds the last 2.
        for (String name : new String[] { "Garage", "Hall", "Office" }) {
            root.getAreas().add(new Area(root, DradalorObjectType.Area, name));
        }
        Activity menu = launch(first);
        LinearLayout dots = (LinearLayout) menu.findViewById(R.id.areamenu_page_dot_holder);
        assertEquals(2, dots.getChildCount());
        assertEquals("[Garage, Hall, Kitchen, Office, Living Room, Lights]", Tour.texts(menu.findViewById(android.R.id.content)).toString());
        dots.getChildAt(1).performClick();
        assertEquals("[Shades, Fans]", Tour.texts(menu.findViewById(android.R.id.content)).toString());
    }

    @Test
    public void hwiSystemLoadsOverFtp() throws Exception {
        startProcessor("hwi_demo", SystemType.HWI);
        // The HWI project must load far enough to open the area menu with at least one area.
        assertEquals(GUIAreaMenu.class.getName(), startApp().getComponent().getClassName());
        assertFalse(Project.getInstance().getRootArea().getAreas().isEmpty());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletOpensTheControlTab() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // With the startup preference "2" on this large landscape configuration, the splash screen
        // must open GUITablet instead of the area menu.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.dradalor.lutronhome.application_startup_key", "2").commit();
        Intent first = startApp();
        assertEquals(GUITablet.class.getName(), first.getComponent().getClassName());
        GUITablet tablet = launch(first);
        assertEquals(GUITablet.TabTypes.CONTROL_MONITOR_TAB, tablet.getActionBar().getSelectedTab().getTag());
        assertEquals(3, tablet.getActionBar().getTabCount());
        Area kitchen = Project.getInstance().getRootArea().getAreas().get(0);
        // Pantry is added under Kitchen (row 1) before the click, so tapping Kitchen lists Pantry
        // as its child at row 1.
        kitchen.getAreas().add(new Area(kitchen, DradalorObjectType.Area, "Pantry"));
        ListView areas = (ListView) tablet.findViewById(R.id.AreaListView);
        assertEquals("Kitchen", areas.getItemAtPosition(1).toString());
        areas.performItemClick(null, 1, 1);
        assertEquals("Kitchen", ((TextView) tablet.findViewById(R.id.area_text)).getText().toString());
        assertEquals(2, areas.getCount());
        assertEquals("Pantry", areas.getItemAtPosition(1).toString());
        // Back returns the list to the root, named Demo Home.
        tablet.onBackPressed();
        assertEquals("Demo Home", ((TextView) tablet.findViewById(R.id.area_list_title)).getText().toString());
        // Clicking row 1 again shows Kitchen's functions, with Lights selected first until Keypads
        // is tapped.
        areas.performItemClick(null, 1, 1);
        assertEquals("[Lights, Fans, Keypads]", Tour.texts(tablet.findViewById(R.id.areamenu)).toString());
        assertEquals("Lights", ((TextView) tablet.findViewById(R.id.function_text)).getText().toString());
        tap(tablet, "Keypads");
        assertEquals("Keypads", ((TextView) tablet.findViewById(R.id.function_text)).getText().toString());
    }

    @Test
    public void licenceMustBeAcceptedFirst() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("eula_privacy_policy_accepted").commit();
        GUISplashScreen splash = Robolectric.buildActivity(GUISplashScreen.class).setup().get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        View accept = eula.getButton(AlertDialog.BUTTON_POSITIVE);
        eula.findViewById(R.id.eula_checkbox).performClick();
        eula.findViewById(R.id.disclaimer_checkbox).performClick();
        assertFalse(accept.isEnabled());
        eula.findViewById(R.id.privacy_policy_checkbox).performClick();
        assertTrue(accept.isEnabled());
        assertTrue(mProcessor.getReceivedCommands().isEmpty());
        accept.performClick();
        // Accepting starts the connection, which must reach monitoring and then open the area
        // menu.
        waitForCommand("#MONITORING,10,1");
        assertNextScreen(splash, GUIAreaMenu.class);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("eula_privacy_policy_accepted").commit();
        splash = Robolectric.buildActivity(GUISplashScreen.class).setup().get();
        // Cancelling the dialog instead must finish the splash screen; idling the main looper runs
        // the cancel's queued work before the check.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void badLoginOffersSystemsAndRetry() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // The stored password is made wrong, so the splash screen raises the bad-login dialog.
        setPassword("wrong");
        GUISplashScreen splash = Robolectric.buildActivity(GUISplashScreen.class).setup().get();
        // The negative button leads to the systems list and finishes the splash screen.
        clickOnDialog(R.string.bad_login, AlertDialog.BUTTON_NEGATIVE);
        assertNextScreen(splash, GUIEditSystems.class);
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(GUISplashScreen.class).setup().get();
        // The password is fixed after the second splash screen is built but before Retry, so the
        // retry reads the corrected system and connects.
        setPassword(PASSWORD);
        clickOnDialog(R.string.bad_login, AlertDialog.BUTTON_POSITIVE);
        assertNextScreen(splash, GUIAreaMenu.class);
    }

    @Test
    public void noProcessorAndNoXmlShowTheirDialogs() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // Pointing the XML download at the discovery port makes only the download fail, so the XML
        // error comes first.
        mSystem.setXMLDownloadPort(mProcessor.getDiscoveryPort());
        SystemManager.getInstance().updateSystem(mSystem);
        Robolectric.buildActivity(GUISplashScreen.class).setup();
        waitForDialog(R.string.xml_download_error);
        // The processor is stopped before Retry, so the retry cannot connect and the telnet error
        // follows.
        mProcessor.stop();
        clickOnDialog(R.string.xml_download_error, AlertDialog.BUTTON_POSITIVE);
        waitForDialog(R.string.telnet_connection_not_established_on_splash_screen);
    }

    @Test
    public void noSavedSystemOpensTheSystemsList() {
        // No processor and no system is saved, so the start can only go to the systems list.
        acceptEula();
        assertEquals(GUIEditSystems.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void savedSystemsNotYetLoadedAreLoadedAndTheDefaultConnects() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // Clears the manager's private default system, so startApp has to load the saved systems
        // again to find the default.
        ReflectionHelpers.setField(SystemManager.getInstance(), "mDefaultSystem", null);
        assertEquals(GUIAreaMenu.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void extrasChooseTheScreen() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // Tapping Living Room makes it the last state, which load_last_state must then reopen.
        launch(tap(launch(startApp()), "Living Room"));
        assertEquals("Living Room", areaOf(startSplash("com.dradalor.lutronhome.load_last_state")));
        assertEquals("Demo Home", areaOf(startSplash("com.dradalor.lutronhome.load_root_area")));
        // Setting the last state by hand to Kitchen changes what load_last_state opens.
        GUIManager.getInstance().setLastStateObject(Project.getInstance().getRootArea().getAreas().get(0));
        assertEquals("Kitchen", areaOf(startSplash("com.dradalor.lutronhome.load_last_state")));
    }

    @Test
    public void lostConnectionOffersReconnect() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        Activity menu = launch(startApp());
        // The ports are kept so the new processor can listen on the same ones the app reconnects
        // to.
        int telnet = mProcessor.getTelnetPort();
        int xml = mProcessor.getXmlPort();
        mProcessor.stop();
        waitForDialog(R.string.telnet_connection_not_established);
        // the popup is shown again after the helper's own attempt has failed
        final long end = System.currentTimeMillis() + 1000;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        AlertDialog popup = waitForDialog(R.string.telnet_connection_not_established);
        mProcessor = new StandInProcessor(telnet, xml, 0, new File("src/main/res/raw/ra2_demo.xml"), USER, PASSWORD);
        mProcessor.start();
        // Half a second with no command received shows the app waits for Reconnect instead of
        // reconnecting by itself.
        Thread.sleep(500);
        assertTrue(mProcessor.getReceivedCommands().isEmpty());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForCommand("#MONITORING,10,1");
        assertTrue(TelnetManager.getInstance().isConnected());

        mProcessor.stop();
        // After a second loss, the negative button leaves the area menu for the systems list.
        clickOnDialog(R.string.telnet_connection_not_established, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(GUIEditSystems.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLineSplitOverThreeChunksIsPassedOnWhole() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        startApp();
        final List<String> received = new ArrayList<String>();
        // Collects each chunk handed to receivers; it is removed before the assertion, so later
        // traffic cannot add to the list.
        TelnetManager.SystemEventLogReceiver receiver = new TelnetManager.SystemEventLogReceiver() {
            public void systemEventLogReceived(String chunk) {
                received.add(chunk);
            }
        };
        TelnetManager.getInstance().addSystemEventLogReceiver(receiver);
        // The line for output 10 starts in the first read and ends in the second, so it must be
        // held until its \r\n arrives and passed on whole; the list is printed if the assertion
        // fails.
        TelnetManager.getInstance().telnetDataReceived("~OUTPUT,11,1,0.00\r\n~OUTPUT,10,1,2");
        TelnetManager.getInstance().telnetDataReceived("5.00\r\n~OUTPUT,11,1,1");
        TelnetManager.getInstance().telnetDataReceived("00.00\r\n");
        TelnetManager.getInstance().removeSystemEventLogReceiver(receiver);
        assertTrue(received.toString(), received.contains("~OUTPUT,10,1,25.00"));
    }

    @Test
    public void changedXmlIsReported() throws Exception {
        // The XML is given firmware 7.9.111 here and 7.0.0 in the next test, so the two tests
        // differ only in that version.
        File file = copyDemo("7.9.111");
        ActivityController<GUIAreaMenu> menu = startWith(file);
        waitForCommand("#MONITORING,10,1");
        changeExportTime(file);
        // With 7.9.111 and monitoring running, the change is reported while the menu is open; the
        // neutral button goes to the splash screen with load_last_state set.
        clickOnDialog(R.string.resynchronize_with_dismiss_option, AlertDialog.BUTTON_NEUTRAL);
        Intent splash = shadowOf(menu.get()).getNextStartedActivity();
        assertTrue(splash.getBooleanExtra("com.dradalor.lutronhome.load_last_state", false));
        launch(assertNextScreen(launch(splash), GUIAreaMenu.class));
        // The resync must have read the new export time written by changeExportTime.
        assertEquals("11:45", Project.getInstance().getExportTime());
    }

    @Test
    public void changedXmlIsFoundOnResumeWithoutMonitoring() throws Exception {
        File file = copyDemo("7.0.0");
        ActivityController<GUIAreaMenu> menu = startWith(file);
        changeExportTime(file);
        // Pausing and resuming the menu is what makes it look at the file again, with no
        // monitoring command awaited.
        menu.pause().resume();
        clickOnDialog(R.string.resynchronize, AlertDialog.BUTTON_NEUTRAL);
        Intent splash = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(GUISplashScreen.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("com.dradalor.lutronhome.load_last_state", false));
    }

    @Test
    public void screenWithoutProjectComesBackThroughSplash() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        startApp();
        Project.getInstance().resetProject();
        // Without a loaded project, the menu finishes itself during create and goes back to the
        // splash screen.
        GUIAreaMenu menu = Robolectric.buildActivity(GUIAreaMenu.class).create().get();
        assertTrue(menu.isFinishing());
        Intent splash = shadowOf(menu).getNextStartedActivity();
        // The splash screen is started with exactly SINGLE_TOP and CLEAR_TOP, so it replaces the
        // screens above it instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, splash.getFlags());
        assertEquals("Demo Home", launch(assertNextScreen(launch(splash), GUIAreaMenu.class)).getTitle());
    }

    /** A copy of the RadioRA 2 demo file with the firmware version given. */
    private File copyDemo(String appVersion) throws Exception {
        File file = File.createTempFile("demo", ".xml");
        file.deleteOnExit();
        String xml = new String(Files.readAllBytes(new File("src/main/res/raw/ra2_demo.xml").toPath()), "UTF-8");
        // Every occurrence of 7.9.111 is replaced, so passing 7.9.111 yields an unchanged copy.
        Files.write(file.toPath(), xml.replace("7.9.111", appVersion).getBytes("UTF-8"));
        return file;
    }

    private ActivityController<GUIAreaMenu> startWith(File file) throws Exception {
        startProcessor(file, SystemType.RADIORA2, PASSWORD);
        return Robolectric.buildActivity(GUIAreaMenu.class, startApp()).setup();
    }

    /** Changes the file's export time, as a new programming export would. */
    private void changeExportTime(File file) throws Exception {
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        Files.write(file.toPath(), xml.replace("<DbExportTime>10:30", "<DbExportTime>11:45").getBytes("UTF-8"));
        // Besides the new content, the modification time is set 5 seconds ahead, so the file also
        // looks newer by its time.
        file.setLastModified(System.currentTimeMillis() + 5000);
        Thread.sleep(1000);
    }

    private String areaOf(Intent intent) throws Exception {
        return launch(intent).getTitle().toString();
    }

    /**
     * Starts a splash screen with one boolean extra set to true and returns the GUIAreaMenu intent
     * it must start.
     */
    private Intent startSplash(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GUISplashScreen.class).putExtra(extra, true);
        final GUISplashScreen splash = Robolectric.buildActivity(GUISplashScreen.class, intent).setup().get();
        return assertNextScreen(splash, GUIAreaMenu.class);
    }

    private void setPassword(String password) {
        mSystem.setTelnetPassword(password);
        // updateSystem saves the change, so a splash screen built afterwards uses the new
        // password.
        SystemManager.getInstance().updateSystem(mSystem);
    }

    /** Waits until the activity starts the next screen and checks that it is of the class. */
    Intent assertNextScreen(final Activity activity, Class<?> screen) {
        // The wait only peeks, because getNextStartedActivity removes the intent and the check
        // below needs it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the alert dialog with the message and clicks one of its buttons. */
    void clickOnDialog(int message, int button) {
        waitForDialog(message).getButton(button).performClick();
        // Idling runs the work the click posts on the main looper before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlertDialog waitForDialog(final int message) {
        // The message is compared as text, so the resource is resolved once; a dialog without a
        // message gives "null" and never matches.
        final String text = RuntimeEnvironment.getApplication().getString(message);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the view that shows the text and returns the screen it started, if any. */
    static Intent tap(Activity activity, String text) {
        Tour.find(activity.getWindow().getDecorView(), text).performClick();
        // Runs what the click posted, then removes and returns the intent it started, or null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
