/*
 * Runs remote access end to end against a local StandInAccountServer and StandInBridge. It covers
 * signing in through GuiRemoteAccessLogin and syncing the saved systems with the account's list,
 * and loading a system through the bridge when its local port refuses. It also covers reporting a
 * refused or unreachable sign-in and the framing of BridgeEncryptionStrategy. Each test writes the
 * account's systems as XML into a temp file, starts the server on a free port and points
 * RemoteAccessManager's server-address preference at it. The @After hook stops both servers and
 * clears the manager's singleton state, so nothing carries into the next test.
 */
package com.dradalor.lutronhome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GuiRemoteAccessLogin;
import com.dradalor.lutronhome.common.GUIHelper;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.communication.remoteaccess.BridgeEncryptionStrategy;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhomeplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInAccountServer;
import standin.StandInBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote access account, its systems and the bridge. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest extends AppTest {

    /**
     * Passed both to the account server and to every sign-in, so the two must stay equal.
     */
    private static final String EMAIL = "owner@example.com";
    /**
     * The discovered system carries it lower-cased, yet the account and the added system are
     * checked for this upper-case form.
     */
    private static final String GUID = "5F3A9C21-0B7D-4E6A-9D12-3C4B5A6E7F80";

    /**
     * Stays null in tests that never start it; stopAccount skips a null one.
     */
    private StandInAccountServer mAccount;
    private StandInBridge mBridge;

    /**
     * Takes the manager with this test's application before the tests and stopAccount use the
     * argument-less getInstance.
     */
    @Before
    public void useThisApplication() {
        RemoteAccessManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopAccount() {
        if (mAccount != null) {
            mAccount.stop();
        }
        if (mBridge != null) {
            mBridge.stop();
        }
        // The manager outlives each test, so the bridge info and the system being added are
        // cleared, or they would leak into the next test.
        RemoteAccessManager.getInstance().resetBridgeInfo();
        RemoteAccessManager.getInstance().resetSystemBeingAdded();
    }

    @Test
    public void signingInAddsTheSystemBeingAddedAndSyncsTheSystemsList() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // Old cabin has cloud ids but is not in the account's list, so the sync after sign-in must
        // drop it.
        ProcessorSystem gone = new ProcessorSystem();
        gone.setName("Old cabin");
        gone.setCloudCustomerId(7);
        gone.setCloudDeviceId(99);
        SystemManager.getInstance().addOrEditSystemAndSetAsDefault(gone);
        // The account holds only Lake house, under another GUID, which must show up in the list
        // after sign-in.
        startAccount(item(1, "1A2B", "Lake house", 23));

        ProcessorDiscoveryData found = new ProcessorDiscoveryData();
        found.setName("Home");
        found.setGuid(GUID.toLowerCase());
        found.setIpAddress("127.0.0.1");
        found.setTelnetPort(mProcessor.getTelnetPort());
        found.setProductFamily("RadioRA2");
        found.setMacAddress("00:0F:E7:01:02:03");
        // Makes Home the system being added: the login screen names it in its top text and the
        // sign-in attaches it to the account.
        RemoteAccessManager.getInstance().setSystemBeingAdded(found);
        // As GUIAddSystemStep1's "Allow remote access" does
        ProcessorSystem local = SystemManager.convertDiscoveryDataIntoSystem(found);
        local.setTelnetUsername("itsthebishop");
        SystemManager.getInstance().addOrEditSystemAndSetAsDefault(local);
        Activity list = Robolectric.buildActivity(GUIEditSystems.class).setup().get();
        GUIHelper.startRemoteAccessAddFlow(list);

        GuiRemoteAccessLogin login = launch(shadowOf(list).getNextStartedActivity());
        assertEquals("Sign in to your remote access account to add Home to it.",
                ((TextView) login.findViewById(R.id.remote_access_login_topblurb)).getText().toString());
        Intent next = signIn(login, PASSWORD);
        assertTrue(next.getComponent().getClassName().endsWith("GUISplashScreen"));
        assertTrue(mAccount.holds(GUID));
        ProcessorSystem added = SystemManager.getInstance().getDefaultSystem();
        assertEquals(GUID, added.getGuid());
        assertTrue(added.isRemoteAccessSystem());

        ListView systems = (ListView) launch(new Intent(login, GUIEditSystems.class)).findViewById(R.id.editsystems_systemslist);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < systems.getAdapter().getCount(); i++) {
            names.add(((ProcessorSystem) systems.getAdapter().getItem(i)).getName());
        }
        assertTrue(names.contains("Lake house"));
        assertFalse(names.contains("Old cabin"));
        // Home must appear exactly once, so the locally saved entry and the entry the account now
        // holds end up as one row, not two.
        assertEquals(1, Collections.frequency(names, "Home"));
    }

    @Test
    public void aRemoteSystemLoadsThroughTheBridgeWhenTheLocalConnectionFails() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // The bridge forwards to the processor's telnet port with the test credentials; it must
        // exist before startAccount, which hands mBridge to the account server.
        mBridge = new StandInBridge(0, mProcessor.getTelnetPort(), USER, PASSWORD);
        mBridge.start();
        // Binding port 0 and closing the socket yields a port nobody listens on, so the local
        // connection to Lake house fails and loading has to go through the bridge.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        startAccount(item(1, GUID, "Lake house", closed.getLocalPort()));

        Intent next = signIn(launch(new Intent(RuntimeEnvironment.getApplication(), GuiRemoteAccessLogin.class)), PASSWORD);
        GUIEditSystems list = launch(next);
        ListView systems = (ListView) list.findViewById(R.id.editsystems_systemslist);
        // Finds Lake house's row by name, since the list also holds other entries.
        int row = 0;
        while (!((ProcessorSystem) systems.getAdapter().getItem(row)).getName().equals("Lake house")) {
            row++;
        }
        systems.performItemClick(null, row, 0);
        assertTrue(shadowOf(list).getNextStartedActivity().getComponent().getClassName().endsWith("GUISplashScreen"));

        assertTrue(GeneralHelper.isWifiEnabled()); // so the local connection is tried first
        assertTrue(startApp().getComponent().getClassName().endsWith("GUIAreaMenu"));
        assertTrue(RemoteAccessManager.getInstance().getRemoteAccessBridgeConnected());
        assertTrue(Project.getInstance().isLoaded());
        assertEquals("Lake house", SystemManager.getInstance().getDefaultSystem().getName());
        // The project query reaching the processor shows the traffic went through the bridge to
        // it.
        assertTrue(mProcessor.getReceivedCommands().contains("?SYSTEM,12"));
        waitForCommand("#MONITORING,10,1");
    }

    @Test
    public void aRefusedSignInShowsTheServersRefusalAndStoresNothing() throws Exception {
        startAccount(item(1, GUID, "Lake house", 23));
        GuiRemoteAccessLogin login = launch(new Intent(RuntimeEnvironment.getApplication(), GuiRemoteAccessLogin.class));
        // A wrong password starts no screen, so signIn returns null, and the dialog shows the
        // server's own refusal text.
        assertEquals(null, signIn(login, "wrong"));
        assertEquals("The e-mail address or the password is not correct.", dialogMessage());
        assertTrue(RemoteAccessManager.getInstance().isNewLoginRequired());

        // A server that can't be reached
        mAccount.stop();
        signIn(login, PASSWORD);
        assertEquals(login.getString(R.string.login_failed), dialogMessage());
        // With the server stopped, a bridge request must also report false.
        assertFalse(RemoteAccessManager.getInstance().makeBridgeRequest(7, 1));
    }

    @Test
    public void theBridgeEncryptionRoundTrips() {
        BridgeEncryptionStrategy cipher = BridgeEncryptionStrategy.getInstance();
        // setKey takes Base64 text, so the 16 ASCII key bytes are encoded first.
        cipher.setKey(Base64.encodeToString("0123456789abcdef".getBytes(StandardCharsets.US_ASCII), Base64.DEFAULT));
        byte[] first = cipher.encryptFirst("?SYSTEM,10\r\n");
        // The first 16 bytes of encryptFirst's output are the IV; the reading side takes it with
        // setupIv and decrypts only what follows.
        cipher.setupIv(Arrays.copyOf(first, 16));
        assertEquals("?SYSTEM,10\r\n", cipher.decrypt(Arrays.copyOfRange(first, 16, first.length)));

        // Two chained messages read at once, each padded on its own
        ByteArrayOutputStream two = new ByteArrayOutputStream();
        // Each message is under 32 characters (19 and 18) and is written as 32 bytes, two 16-byte
        // blocks, so the two ciphertexts sit back to back and decrypt must split them on its own.
        two.write(cipher.encrypt("~OUTPUT,1,1,75.00\r\n"), 0, 32);
        two.write(cipher.encrypt("~OUTPUT,2,1,0.00\r\n"), 0, 32);
        assertEquals("~OUTPUT,1,1,75.00\r\n~OUTPUT,2,1,0.00\r\n", cipher.decrypt(two.toByteArray()));

        // XML in messages of 1008 bytes (64 blocks encrypted), the last one shorter, read 4096 bytes at a time
        StringBuilder xml = new StringBuilder("<Project>");
        // The text grows to at least 5000 characters plus the 28-character tail, so it needs about
        // five 1008-character messages.
        while (xml.length() < 5000) {
            xml.append("<Area Name=\"Room ").append(xml.length()).append("\"/>");
        }
        String text = xml.append("</Project>\r\n~SYSTEM,12,END\r\n").toString();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Each 1008-character slice encrypts to 64 blocks of 16, that is 1024 bytes, so a
        // 4096-byte read holds four whole messages and the second read holds the rest, including
        // the shorter last one.
        for (int i = 0; i < text.length(); i += 1008) {
            byte[] message = cipher.encrypt(text.substring(i, Math.min(i + 1008, text.length())));
            stream.write(message, 0, message.length);
        }
        byte[] bytes = stream.toByteArray();
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < bytes.length; i += 4096) {
            read.append(cipher.decryptXml(Arrays.copyOfRange(bytes, i, Math.min(i + 4096, bytes.length))));
        }
        assertEquals(text, read.toString());
    }

    private void startAccount(String items) throws Exception {
        File file = File.createTempFile("account", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), items.getBytes(StandardCharsets.UTF_8));
        mAccount = new StandInAccountServer(0, EMAIL, PASSWORD, 7, file, mBridge);
        mAccount.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RemoteAccessManager.PREF_SERVER_ADDRESS, "127.0.0.1:" + mAccount.getPort()).commit();
    }

    /**
     * Builds one system entry in the XML the account server reads; CustomerId is fixed at 7 to
     * match startAccount, and port becomes the LocalPort the app tries for the local connection.
     */
    private static String item(int deviceId, String guid, String name, int port) {
        return "<DradalorSystemItem><DeviceId>" + deviceId + "</DeviceId><CustomerId>7</CustomerId><Guid>" + guid
                + "</Guid><ProjectName>" + name + "</ProjectName><RepeaterMac>00:0F:E7:0A:0B:0C</RepeaterMac>"
                + "<LocalAddress>127.0.0.1</LocalAddress><LocalPort>" + port + "</LocalPort><SystemTypeId>1</SystemTypeId>"
                + "<DradalorRemoteAccessExpirationDate>12/31/2030</DradalorRemoteAccessExpirationDate>"
                + "<TelnetUser>" + USER + "</TelnetUser></DradalorSystemItem>";
    }

    /** Enters the account's e-mail and the password, signs in and returns the screen started next, if any. */
    private Intent signIn(final GuiRemoteAccessLogin login, String password) {
        ((EditText) login.findViewById(R.id.remote_access_username_box)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.remote_access_password_box)).setText(password);
        // Clearing earlier dialogs lets the wait below see only a dialog raised by this sign-in.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.remote_access_login_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Ends on success (a next screen started) or on a result dialog; a ProgressDialog
                // alone means the sign-in is still running.
                return shadowOf(login).peekNextStartedActivity() != null
                        || !(ShadowAlertDialog.getLatestAlertDialog() == null || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        // Consumes the started intent; returns null when only a dialog appeared.
        return shadowOf(login).getNextStartedActivity();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
