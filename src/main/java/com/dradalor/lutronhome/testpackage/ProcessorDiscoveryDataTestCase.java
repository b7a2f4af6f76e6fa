package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;

import junit.framework.TestCase;

/**
 * JUnit Test Cases for ProcessorDiscoveryData: what a discovered processor reports, and the
 * system that SystemManager makes of it.
 */
public class ProcessorDiscoveryDataTestCase extends TestCase {

	private ProcessorDiscoveryData testDiscoveredData;

	/**
	 * A processor as a discovery answer describes it.
	 */
	static ProcessorDiscoveryData makeDiscoveredData(String name, String family, String guid) {
		ProcessorDiscoveryData data = new ProcessorDiscoveryData();
		data.setName(name);
		data.setIpAddress("192.0.2.10");
		data.setMacAddress("02:00:5E:10:00:01");
		data.setProductType("Main Repeater");
		data.setProductFamily(family);
		data.setSerialNumber("0123ABCD");
		data.setGuid(guid);
		data.setTelnetPort(23);
		data.setCommMode(1);
		data.setCodeVersion("7.9.111");
		return data;
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testDiscoveredData = makeDiscoveredData("Main House", "RadioRA2", "0B3C5D7E-1111-4222-8333-944455556666");
	}

	/**
	 * A processor that reports no comm mode is a legacy one, -1.
	 */
	public void testLegacyCommMode() {
		assertEquals(-1, new ProcessorDiscoveryData().getCommMode());
		assertEquals(1, testDiscoveredData.getCommMode());
	}

	/**
	 * The system takes the processor's name, address, port, serial number and GUID; its type comes
	 * from the family, and the XML is fetched over HTTP on port 80.
	 */
	public void testConvertedIntoSystem() {
		ProcessorSystem system = SystemManager.convertDiscoveryDataIntoSystem(testDiscoveredData);
		assertEquals("Main House", system.getName());
		assertEquals("192.0.2.10", system.getUrl());
		assertEquals(23, system.getTelnetPort());
		assertEquals(80, system.getXMLDownloadPort());
		assertEquals("0123ABCD", system.getSerialNumber());
		assertEquals("0B3C5D7E-1111-4222-8333-944455556666", system.getGuid());
		assertEquals(SystemType.RADIORA2, system.getSystemType());
	}

	/**
	 * Each product family gives its system type; a Homeworks processor serves its XML over FTP,
	 * port 21. An unknown family gives no type.
	 */
	public void testProductFamilies() {
		String[] families = { "Homeworks", "Gulliver", "CCT", "RadioRA2" };
		SystemType[] types = { SystemType.HWI, SystemType.HWQS, SystemType.CCT, SystemType.RADIORA2 };
		for (int i = 0; i < families.length; i++) {
			testDiscoveredData.setProductFamily(families[i]);
			assertEquals(types[i], SystemManager.convertDiscoveryDataIntoSystem(testDiscoveredData).getSystemType());
			assertEquals(i == 0 ? 21 : 80, GeneralHelper.getXMLDownloadPortForFamily(families[i]));
			assertEquals(i == 0 ? 21 : 80, GeneralHelper.getXMLDownloadPortForFamily(types[i]));
		}
		testDiscoveredData.setProductFamily("Lamp");
		assertNull(SystemManager.convertDiscoveryDataIntoSystem(testDiscoveredData).getSystemType());
	}
}
