package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.TelnetReconnectHelper;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.manager.XMLManager;
import com.dradalor.lutronhome.model.ProcessorSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Tests that the app notices a new DB timestamp of the processor's XML: asked for it, and told of
 * it unasked once XML monitoring is on. The processor is given as for LoginTestCase; its XML file,
 * which a new export replaces, by testpackage.processor.xmlfile.
 */
public class XMLMonitoringTestCase extends TestCase {

	private static final int WAIT = 10000;

	private ProcessorSystem testSystem;
	private volatile boolean testMonitoringOn;
	private final TelnetManager.SystemEventLogReceiver testReplies = new TelnetManager.SystemEventLogReceiver() {
		@Override
		public void systemEventLogReceived(String reply) {
			if (reply.contains("~MONITORING,10,1")) {
				testMonitoringOn = true;
			}
		}
	};

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// A processor's system, logged in, with the timestamp of the XML it has, as after a download
		testSystem = LoginTestCase.makeProcessorSystem(LoginTestCase.getProcessorPassword());
		SystemManager.getInstance().addOrEditSystemAndSetAsDefault(testSystem);
		GUIManager.getInstance().setDemoMode(false);
		assertTrue(TelnetManager.getInstance().reconnectTelnet(null));
		testSystem.setExportDateAndTime(TelnetManager.getInstance().getSystemXMLTimestamp());
		TelnetReconnectHelper.getXMLUpdatePostponed();
	}

	@Override
	protected void tearDown() throws Exception {
		TelnetManager.getInstance().removeSystemEventLogReceiver(testReplies);
		TelnetManager.getInstance().disconnectFromSocket();
		super.tearDown();
	}

	/**
	 * The processor replaces its XML with one of this export date and time.
	 */
	private void exportNewXml(String date, String time) throws Exception {
		File file = new File(System.getProperty("testpackage.processor.xmlfile"));
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replaceFirst("<DbExportDate>[^<]*<", "<DbExportDate>" + date + "<")
				.replaceFirst("<DbExportTime>[^<]*<", "<DbExportTime>" + time + "<");
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	/**
	 * While the processor's timestamp is the saved one, no update is needed.
	 */
	public void testSameTimestamp() {
		assertNotNull(testSystem.getExportDateAndTime());
		assertFalse(XMLManager.isInterimXMLUpdateRequired());
	}

	/**
	 * A new export is reported unasked and kept as a postponed update; asked, the processor gives
	 * the new timestamp too.
	 */
	public void testNewTimestampNoticed() throws Exception {
		TelnetManager.getInstance().addSystemEventLogReceiver(testReplies);
		XMLManager.enableXMLMonitoring();
		long end = System.currentTimeMillis() + WAIT;
		while (!testMonitoringOn && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue("monitoring not acknowledged", testMonitoringOn);

		exportNewXml("02/20/2025", "18:45");
		while (!TelnetReconnectHelper.checkXMLUpdatePostponed() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue("no update notice", TelnetReconnectHelper.getXMLUpdatePostponed());
		assertTrue(XMLManager.isInterimXMLUpdateRequired());
		assertEquals("02/20/2025,18:45", TelnetManager.getInstance().getSystemXMLTimestamp());
	}
}
