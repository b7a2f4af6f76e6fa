package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;

import junit.framework.TestCase;

/**
 * Tests the telnet login to a processor, a good one and a refused one, as TelnetManager makes it
 * for the default system. The processor and its login are given by the system properties
 * testpackage.processor.address, .telnetport, .xmlport, .user and .password.
 */
public class LoginTestCase extends TestCase {

	/**
	 * A RadioRA 2 system for the test processor, logging in with this password.
	 */
	static ProcessorSystem makeProcessorSystem(String password) {
		ProcessorSystem system = new ProcessorSystem();
		system.setName("Test Processor");
		system.setUrl(System.getProperty("testpackage.processor.address"));
		system.setTelnetPort(Integer.getInteger("testpackage.processor.telnetport", 23));
		system.setXMLDownloadPort(Integer.getInteger("testpackage.processor.xmlport", 80));
		system.setTelnetUsername(System.getProperty("testpackage.processor.user"));
		system.setTelnetPassword(password);
		system.setSystemType(SystemType.RADIORA2);
		return system;
	}

	static String getProcessorPassword() {
		return System.getProperty("testpackage.processor.password", "");
	}

	@Override
	protected void tearDown() throws Exception {
		TelnetManager.getInstance().disconnectFromSocket();
		super.tearDown();
	}

	/**
	 * With the right user and password the manager is connected and the processor answers it.
	 */
	public void testGoodLogin() {
		SystemManager.getInstance().addOrEditSystemAndSetAsDefault(makeProcessorSystem(getProcessorPassword()));
		TelnetManager telnet = TelnetManager.getInstance();
		assertTrue(telnet.reconnectTelnet(null));
		assertTrue(telnet.isConnected());
		assertFalse(telnet.wasBadLogin());
		assertNotNull(telnet.getSystemXMLTimestamp());
	}

	/**
	 * A wrong password is refused: the manager is not connected and knows the login was bad.
	 */
	public void testRefusedLogin() {
		SystemManager.getInstance().addOrEditSystemAndSetAsDefault(makeProcessorSystem(getProcessorPassword() + "x"));
		TelnetManager telnet = TelnetManager.getInstance();
		assertFalse(telnet.reconnectTelnet(null));
		assertFalse(telnet.isConnected());
		assertTrue(telnet.wasBadLogin());
	}
}
