/*
 * Checks the support zip that the app attaches to an outgoing mail. The zip can be sent from the
 * options menu, or as diagnostics from a saved system's long-press menu. openSystemsAfterStart
 * points processor discovery at the loopback address and the test processor's discovery port,
 * starts the app and opens the systems screen. sendDiagnostics walks the long-press menu and its
 * confirmation. waitForMail waits for the resulting send intent, and unzip turns its attachment
 * into a map of entry names to text. The diagnostics tests show that processor event and error
 * logs are requested only when a processor answering the search reports the saved system's GUID.
 */
package com.dradalor.lutronhome.support;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dradalor.lutronhome.AppTest;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.communication.ProcessorDiscovery;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhomeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The support file, from the common menu and as the diagnostics of a saved system. StartTest
 * walks the screens that follow the splash screen, so the systems screen is opened here as their
 * menu opens it. The app's own loggers are singletons, made in the first test
 * of the run, so only the files of this test's loggers are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportFileTest extends AppTest {

    /**
     * Set by openSystemsAfterStart; sendDiagnostics and waitForMail read it, so each test calls
     * that first.
     */
    private GUIEditSystems mSystems;

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void supportFileFromTheMenuZipsTheLogsTheSystemDataAndTheXml() throws Exception {
        openSystemsAfterStart();
        shadowOf(mSystems).clickMenuItem(R.id.send_support_file);
        Intent mail = waitForMail();

        // The mail carries the zip as its type, with the support address as the only recipient.
        assertEquals("application/zip", mail.getType());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Map<String, String> zip = unzip(mail);
        // The entry named after the system's file holds the project XML, here recognised by its
        // Living Room area.
        assertTrue(zip.get(mSystem.getFileName()).contains("<Area Name=\"Living Room\""));
        // The menu path does not pull processor logs, yet the app still sends this query to the
        // processor.
        assertFalse(zip.containsKey("RADIORA2EventLog.txt"));
        assertTrue(mProcessor.getReceivedCommands().contains("?system,13"));
    }

    @Test
    public void diagnosticsOfASystemFetchItsProcessorLogs() throws Exception {
        openSystemsAfterStart();
        // Stores the GUID the processor answers discovery with, so the diagnostics search finds a
        // match.
        mSystem.setGuid(discoveredGuid());
        SystemManager.getInstance().updateSystem(mSystem);
        sendDiagnostics();
        // The error log is requested last, so once it arrives the mail should follow.
        waitForCommand("?ERRORLOG");
        Map<String, String> zip = unzip(waitForMail());

        List<String> logCommands = new ArrayList<String>();
        for (String command : mProcessor.getReceivedCommands()) {
            // Keeps only the log requests, in the order received, so the order and the count can
            // be compared exactly.
            if (command.matches("\\?(EVENT|ERROR)LOG.*")) {
                logCommands.add(command);
            }
        }
        // Five event log pages, numbered 1 to 5 in ascending order, then a single error log
        // request.
        assertEquals(Arrays.asList("?EVENTLOG,1", "?EVENTLOG,2", "?EVENTLOG,3", "?EVENTLOG,4", "?EVENTLOG,5",
                "?ERRORLOG"), logCommands);
        // The event log entry must hold page 1's reply, whose expected text includes the first
        // command the processor received.
        assertTrue(zip.get("RADIORA2EventLog.txt").contains("~EVENTLOG,1," + mProcessor.getReceivedCommands().get(0)));
        assertTrue(zip.get("RADIORA2ErrorLog.txt").contains("~ERRORLOG,END"));
        // SystemData.txt records the GUID saved for the system.
        assertTrue(zip.get("SystemData.txt").contains("Guid: " + mSystem.getGuid()));
        assertTrue(zip.containsKey(mSystem.getFileName()));
    }

    @Test
    public void logsComeOnlyFromAProcessorThatAnswersWithTheSystemsGuid() throws Exception {
        openSystemsAfterStart();
        // No processor answers with this GUID, so the mail still goes out but without an event
        // log.
        mSystem.setGuid("another-system");
        SystemManager.getInstance().updateSystem(mSystem);
        sendDiagnostics();
        assertFalse(unzip(waitForMail()).containsKey("RADIORA2EventLog.txt"));

        // No processor answers the search at all.
        mSystem.setGuid(discoveredGuid());
        SystemManager.getInstance().updateSystem(mSystem);
        // Binding a socket picks a free local port; closing it leaves nothing listening there, so
        // the search gets no reply.
        DatagramSocket nobody = new DatagramSocket();
        setDiscoveryPort(nobody.getLocalPort());
        nobody.close();
        sendDiagnostics();
        assertFalse(unzip(waitForMail()).containsKey("RADIORA2EventLog.txt"));
        // In both cases no event log request ever reached the processor.
        for (String command : mProcessor.getReceivedCommands()) {
            assertFalse(command, command.startsWith("?EVENTLOG"));
        }
    }

    /** Starts the app against the stand-in, which is also the processor that answers the search. */
    private void openSystemsAfterStart() throws Exception {
        startProcessor("ra2_demo", SystemType.RADIORA2);
        // Discovery must be pointed at the processor before startApp, and before discoveredGuid
        // runs its search.
        setDiscoveryPort(mProcessor.getDiscoveryPort());
        startApp();
        mSystems = launch(new Intent(RuntimeEnvironment.getApplication(), GUIEditSystems.class));
    }

    private void setDiscoveryPort(int port) {
        // commit writes synchronously, so the new address and port are in place before the next
        // step reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ProcessorDiscovery.DISCOVERY_ADDRESS_KEY, "127.0.0.1")
                .putString(ProcessorDiscovery.DISCOVERY_PORT_KEY, String.valueOf(port)).commit();
    }

    /** The GUID the stand-in answers with, as adding a system by discovery stores it. */
    private String discoveredGuid() {
        // get(0) throws if the search finds no processor, so the discovery port must already be
        // set.
        return new ProcessorDiscovery(null).getProcs(500).get(0).getGuid();
    }

    /** Long-presses the system's row, picks "Send diagnostics" and agrees to fetch the logs. */
    private void sendDiagnostics() {
        ListView list = (ListView) mSystems.findViewById(R.id.editsystems_systemslist);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by system ID rather than by identity.
            if (((ProcessorSystem) list.getItemAtPosition(i)).getID() == mSystem.getID()) {
                list.getChildAt(i).performLongClick();
            }
        }
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Asserting the label first makes a reordered menu fail here instead of clicking the wrong
        // item at position 2.
        assertEquals(mSystems.getString(R.string.send_diagnostics), menu.getListView().getItemAtPosition(2).toString());
        menu.getListView().performItemClick(null, 2, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mSystems.getString(R.string.support_file_pull_proc_log_confirmation), shadowOf(confirm).getMessage());
        // The positive button agrees to fetch the processor's logs.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private Intent waitForMail() {
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then removes
        // it, so a second waitForMail waits for a new mail.
        waitFor(() -> shadowOf(mSystems).peekNextStartedActivity() != null);
        Intent mail = shadowOf(mSystems).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail;
    }

    /** The entries of the attached zip, by name. */
    private static Map<String, String> unzip(Intent mail) throws Exception {
        Map<String, String> entries = new HashMap<String, String>();
        // The attachment's URI path is read as a local file. Each entry is decoded as UTF-8, and
        // an entry with a repeated name replaces the earlier one in the map.
        try (ZipFile zip = new ZipFile(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
            }
        }
        return entries;
    }
}
