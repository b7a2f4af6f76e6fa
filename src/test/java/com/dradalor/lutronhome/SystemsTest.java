/*
 * Drives the saved-system list, the add-system screens and the system settings screen under
 * Robolectric, mostly against a StandInProcessor that the AppTest base starts with startProcessor
 * and keeps in mProcessor. Each test builds a screen, acts on it, then takes the activity it
 * started from its shadow and builds that with launch, so control follows the app's own
 * screen-to-screen path. The screens share state only through singletons (SystemManager,
 * RemoteAccessManager, GUIManager, Project) and the default SharedPreferences. Tests assert on
 * those after each step. Work that finishes off the main thread, such as discovery, connecting or
 * writing preferences, is polled with waitFor rather than asserted at once.
 */
package com.dradalor.lutronhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIAddSystem;
import com.dradalor.lutronhome.activity.GUIAddSystemStep1;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GUISplashScreen;
import com.dradalor.lutronhome.activity.GUISystemSettings;
import com.dradalor.lutronhome.activity.GuiRemoteAccessLogin;
import com.dradalor.lutronhome.common.ProcessorSettingsHelper;
import com.dradalor.lutronhome.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronhome.communication.ProcessorDiscovery;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import standin.StandInProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved systems, adding one by discovery or by address, at home or with remote access, the demo systems. */
@RunWith(RobolectricTestRunner.class)
public class SystemsTest extends AppTest {

    /**
     * Preferences of the Robolectric application; the add screen reads its discovery address and
     * port from here, so they must be written before that screen is built.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Idles the main looper first so that posted work, such as building the options menu, has run;
     * then fires the item through the window's options panel, which reaches the activity's menu
     * handling as a tap would.
     */
    private static void clickMenu(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }

    /**
     * Throws a NullPointerException when no dialog has been shown yet, so a waitFor that polls it
     * checks getLatestAlertDialog for null first, as the at-home test does.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Goes from the system list to the add screen, waits for the header to read no_systems_found
     * so that discovery has ended, and only then uses the add action there, which leads to the
     * settings screen for entering a system by hand.
     */
    private GUISystemSettings advancedSettings() throws Exception {
        GUIEditSystems systems = Robolectric.buildActivity(GUIEditSystems.class).setup().get();
        clickMenu(systems, R.id.action_add);
        // launch builds the activity named by the started intent; getNextStartedActivity consumes
        // that intent, so each one can be taken once.
        GUIAddSystem add = launch(shadowOf(systems).getNextStartedActivity());
        final TextView header = add.findViewById(R.id.add_system_text_header);
        waitFor(() -> header.getText().toString().equals(add.getString(R.string.no_systems_found)));
        clickMenu(add, R.id.action_add);
        return launch(shadowOf(add).getNextStartedActivity());
    }

    /**
     * String.valueOf lets ports be passed as ints and text as strings through one helper.
     */
    private static void fill(Activity a, int id, Object text) {
        ((EditText) a.findViewById(id)).setText(String.valueOf(text));
    }

    @Test
    public void discoveryListsTheProcessorAndATapOpensTheFirstStep() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        prefs().edit().putString(ProcessorDiscovery.DISCOVERY_ADDRESS_KEY, "127.0.0.1")
                .putString(ProcessorDiscovery.DISCOVERY_PORT_KEY, String.valueOf(mProcessor.getDiscoveryPort())).commit();
        GUIEditSystems systems = Robolectric.buildActivity(GUIEditSystems.class).setup().get();
        clickMenu(systems, R.id.action_add);
        GUIAddSystem add = launch(shadowOf(systems).getNextStartedActivity());
        final ListView found = add.findViewById(R.id.addsystem_discovereddevices);
        // The adapter can still be null before the first discovery result arrives, hence the null
        // check ahead of the count.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        // Items in this list are plain name strings, unlike the saved-system list, whose rows are
        // ProcessorSystem objects.
        assertEquals("Demo Home", found.getAdapter().getItem(0));

        shadowOf(found).performItemClick(0);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(GUIAddSystemStep1.class.getName(), next.getComponent().getClassName());
        // The default of true makes this fail both when the extra is true and when it is missing.
        assertFalse(next.getBooleanExtra("com.dradalor.lutronhome.systemalreadyassociatedwithcustomer", true));
        ProcessorDiscoveryData proc = RemoteAccessManager.getInstance().getSystemBeingAdded();
        assertEquals(mProcessor.getTelnetPort(), proc.getTelnetPort());
        assertEquals("RadioRA2", proc.getProductFamily());
    }

    @Test
    public void aSystemSavedByAddressBecomesTheDefaultAndConnects() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        GUISystemSettings settings = advancedSettings();
        fill(settings, R.id.confirm_settings_name, "By address");
        fill(settings, R.id.confirm_settings_url, "127.000.000.001");
        fill(settings, R.id.confirm_settings_telnet_port, mProcessor.getTelnetPort());
        fill(settings, R.id.confirm_settings_http_port, mProcessor.getXmlPort());
        fill(settings, R.id.confirm_settings_username, USER);
        fill(settings, R.id.confirm_settings_password, PASSWORD);
        // Saving makes the new system the default and starts the splash screen, which connects to
        // it.
        clickMenu(settings, R.id.action_save);

        ProcessorSystem saved = SystemManager.getInstance().getDefaultSystem();
        assertEquals("By address", saved.getName());
        assertEquals("127.0.0.1", saved.getUrl());
        final GUISplashScreen splash = launch(shadowOf(settings).getNextStartedActivity());
        // peek leaves the intent in place for the get on the next line.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(shadowOf(splash).getNextStartedActivity().getComponent().getClassName().endsWith("GUIAreaMenu"));
        // The splash screen has loaded the saved system, not a demo.
        assertEquals(saved.getID(), SystemManager.getInstance().getCurrentLoadedSystemID());
    }

    @Test
    public void addAtHomeSavesTheDiscoveredSystemAndConnectsToIt() throws Exception {
        // Built directly instead of through startProcessor, so that it carries its own login
        // values; the EULA is then accepted by hand, since nothing else here does it.
        mProcessor = new StandInProcessor(0, 0, 0, new File("src/main/res/raw/ra2_demo.xml"), "itsthebishop", "");
        mProcessor.start();
        acceptEula();
        ProcessorDiscoveryData proc = new ProcessorDiscoveryData();
        proc.setName("Found");
        proc.setIpAddress("127.0.0.1");
        proc.setTelnetPort(mProcessor.getTelnetPort());
        proc.setProductFamily("RadioRA2");
        proc.setGuid("ABC");
        // Sets the pending system as a discovery tap would, without running discovery.
        RemoteAccessManager.getInstance().setSystemBeingAdded(proc);

        GUIAddSystemStep1 step1 = Robolectric.buildActivity(GUIAddSystemStep1.class).setup().get();
        step1.findViewById(R.id.addsystem1_at_home).performClick();
        ProcessorSystem saved = SystemManager.getInstance().getDefaultSystem();
        assertEquals("Found", saved.getName());
        assertEquals("itsthebishop", saved.getTelnetUsername());
        assertNull(RemoteAccessManager.getInstance().getSystemBeingAdded());

        // The stand-in accepts the login; the XML is not on port 80, where a processor serves it.
        GUISplashScreen splash = launch(shadowOf(step1).getNextStartedActivity());
        // The dialog text is compared with the app's own string resource, so a change to the
        // wording does not break the test.
        String error = splash.getString(R.string.xml_download_error);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(error));
    }

    @Test
    public void theRemoteAccessChoicesOpenTheSignIn() throws Exception {
        acceptEula();
        ProcessorDiscoveryData proc = new ProcessorDiscoveryData();
        proc.setName("Found");
        proc.setIpAddress("127.0.0.1");
        proc.setProductFamily("RadioRA2");
        proc.setGuid("ABC");
        GUIEditSystems systems = Robolectric.buildActivity(GUIEditSystems.class).setup().get();
        // With true, the helper opens the first add step from the systems screen for this pending
        // processor.
        new ProcessorSettingsHelper().verifySystemToAdd(systems, proc, true);
        GUIAddSystemStep1 step1 = launch(shadowOf(systems).getNextStartedActivity());
        step1.findViewById(R.id.addsystem1_allow_remote).performClick();
        Intent login = shadowOf(step1).getNextStartedActivity();
        assertEquals(GuiRemoteAccessLogin.class.getName(), login.getComponent().getClassName());
        // No saved system is linked to an account yet, so the sign-in screen offers to create one.
        assertTrue(login.getBooleanExtra(GuiRemoteAccessLogin.SHOW_CREATE_BUTTON, false));
        assertEquals("itsthebishop", SystemManager.getInstance().getDefaultSystem().getTelnetUsername());

        // A saved remote access system with the same GUID: the processor is in an account already.
        ProcessorSystem remote = SystemManager.getInstance().getDefaultSystem();
        // Giving the saved default cloud ids in place makes it count as a remote access system
        // with the same GUID for the second pass.
        remote.setCloudCustomerId(7);
        remote.setCloudDeviceId(9);
        new ProcessorSettingsHelper().verifySystemToAdd(systems, proc, true);
        step1 = launch(shadowOf(systems).getNextStartedActivity());
        step1.findViewById(R.id.addsystem1_allow_remote).performClick();
        login = shadowOf(step1).getNextStartedActivity();
        assertFalse(login.getBooleanExtra(GuiRemoteAccessLogin.SHOW_CREATE_BUTTON, true));
        assertEquals("ABC", login.getStringExtra(GuiRemoteAccessLogin.NEW_REMOTE_SYSTEM_GUID));

        // Once the pending system is cleared, as a connection does, there is nothing to add.
        RemoteAccessManager.getInstance().resetSystemBeingAdded();
        step1.findViewById(R.id.addsystem1_allow_remote).performClick();
        // Null means the tap started no activity.
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    /**
     * With the EULA accepted and nothing else set up, startApp must lead to the system list, which
     * is where the demos appear.
     */
    private GUIEditSystems systemsFromAppStart() throws Exception {
        acceptEula();
        Intent next = startApp();
        assertEquals(GUIEditSystems.class.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /**
     * Linear search by name; returns -1 when no row matches, which the delete test uses to show
     * that a row has gone.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ProcessorSystem) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aDemoSystemLoadsWithoutANetworkAndItsControlsChangeLevelsLocally() throws Exception {
        GUIEditSystems systems = systemsFromAppStart();
        ListView list = systems.findViewById(R.id.editsystems_systemslist);
        // The second demo only has to be listed; the other demo is the one loaded.
        assertTrue(row(list, "HWI Demo") >= 0);
        // Tapping a demo row starts the splash screen without any processor running.
        shadowOf(list).performItemClick(row(list, "RadioRA 2 Demo"));
        final GUISplashScreen splash = launch(shadowOf(systems).getNextStartedActivity());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(shadowOf(splash).getNextStartedActivity().getComponent().getClassName().endsWith("GUIAreaMenu"));
        // Demo mode is what keeps the zone controls below from needing a connection.
        assertTrue(GUIManager.getInstance().isDemoMode());

        // The cast fails if the object at this integration ID is not a Zone.
        Zone lights = (Zone) Project.getInstance().getDomainObjectFromIntegrationID(10);
        // A bare layout holding only the seek bar and the on button, under the ids the helper
        // looks up in init, is enough to drive it outside its screen.
        LinearLayout view = new LinearLayout(splash);
        SeekBar level = new SeekBar(splash);
        level.setId(R.id.zonecontrol_seekbar);
        Button on = new Button(splash);
        on.setId(R.id.dimmed_zonecontrol_on_button);
        view.addView(level);
        view.addView(on);
        DimmedZoneControlHelper helper = new DimmedZoneControlHelper();
        helper.init(view);
        helper.configureUIForZone(lights);
        on.performClick();
        // In demo mode the on button sets the level to 100 at once, with no reply from a
        // processor.
        assertEquals(100, level.getProgress());
    }

    @Test
    public void deletingADemoOnlyHidesItAndASavedSystemIsRemoved() throws Exception {
        GUIEditSystems systems = systemsFromAppStart();
        ProcessorSystem own = new ProcessorSystem();
        own.setName("Own");
        own.setUrl("127.0.0.1");
        // A saved system of its own, made default, so that removing it also changes the default.
        SystemManager.getInstance().addOrEditSystemAndSetAsDefault(own);
        int count = SystemManager.getInstance().getSystems().size();
        final ListView list = systems.findViewById(R.id.editsystems_systemslist);
        // Removing a demo hides its row but leaves the saved-system count unchanged.
        delete(systems, row(list, "HWI Demo"));
        assertEquals(-1, row(list, "HWI Demo"));
        assertEquals(count, SystemManager.getInstance().getSystems().size());
        // Saved, so the demo stays hidden after a restart.
        final File saved = new File(systems.getDataDir(), "shared_prefs/" + systems.getPackageName() + "_preferences.xml");
        waitFor(() -> !new String(Files.readAllBytes(saved.toPath())).contains("show_HWI_demo"));

        delete(systems, row(list, "Own"));
        assertEquals(-1, row(list, "Own"));
        // Removing a saved system takes one off the count, and the default moves away from it.
        assertEquals(count - 1, SystemManager.getInstance().getSystems().size());
        assertFalse(SystemManager.getInstance().getDefaultSystem().getName().equals("Own"));
    }

    /**
     * onContextItemSelected reads the row from the item's menu info, so the RoboMenuItem is
     * subclassed to return an AdapterContextMenuInfo for the given position.
     */
    private static void delete(GUIEditSystems systems, final int position) {
        systems.onContextItemSelected(new RoboMenuItem(R.id.delete_system) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        // Confirms the delete dialog, then idles so that the list refresh has run before the
        // caller checks the rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Refusal shows the restricted-username message, saves nothing, and keeps the settings screen
     * open for a correction.
     */
    @Test
    public void restrictedUserNamesAreRefused() throws Exception {
        acceptEula();
        GUISystemSettings settings = advancedSettings();
        int count = SystemManager.getInstance().getSystems().size();
        fill(settings, R.id.confirm_settings_name, "Office");
        fill(settings, R.id.confirm_settings_url, "127.0.0.1");
        fill(settings, R.id.confirm_settings_username, "admin");
        clickMenu(settings, R.id.action_save);
        assertEquals(settings.getString(R.string.new_system_using_restricted_username), dialogMessage());
        assertEquals(count, SystemManager.getInstance().getSystems().size());
        assertFalse(settings.isFinishing());
    }
}
