package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;

import junit.framework.TestCase;

/**
 * JUnit Test Cases for ProcessorSystem as SystemManager saves it: a discovered processor turned
 * into a system, saved, edited, made the default and deleted. A reload reads the saved systems
 * back from the database.
 */
public class ProcessorSystemTestCase extends TestCase {

	private static final String GUID = "0B3C5D7E-1111-4222-8333-944455556666";

	private SystemManager testManager;
	private ProcessorSystem testSystem;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		testManager = SystemManager.getInstance();
		testSystem = SystemManager.convertDiscoveryDataIntoSystem(
				ProcessorDiscoveryDataTestCase.makeDiscoveredData("Main House", "RadioRA2", GUID));
		testSystem.setTelnetUsername("homeowner");
		testSystem.setTelnetPassword("secret");
	}

	/**
	 * A new system gets its ID from the database, becomes the default, and is read back as saved.
	 */
	public void testNewSystemIsSaved() {
		int count = testManager.getSystems().size();
		testManager.addOrEditSystemAndSetAsDefault(testSystem);
		assertTrue(testSystem.getID() > 0);
		assertEquals(count + 1, testManager.getSystems().size());

		testManager.initializeSystems();
		ProcessorSystem saved = testManager.getSystemById(testSystem.getID());
		assertNotSame(testSystem, saved);
		assertEquals("Main House", saved.getName());
		assertEquals("192.0.2.10", saved.getUrl());
		assertEquals(23, saved.getTelnetPort());
		assertEquals(80, saved.getXMLDownloadPort());
		assertEquals("homeowner", saved.getTelnetUsername());
		assertEquals("secret", saved.getTelnetPassword());
		assertEquals(SystemType.RADIORA2, saved.getSystemType());
		assertEquals("0123ABCD", saved.getSerialNumber());
		assertEquals(GUID, saved.getGuid());
		assertTrue(testManager.isDefaultSystem(saved));
		assertFalse(testManager.isDemoSystem(saved));
	}

	/**
	 * Saving a system with a known ID edits it: the name and connection change, the type and GUID
	 * stay.
	 */
	public void testEditedSystem() {
		testManager.addOrEditSystemAndSetAsDefault(testSystem);
		int count = testManager.getSystems().size();
		ProcessorSystem edit = new ProcessorSystem();
		edit.setID(testSystem.getID());
		edit.setName("Guest House");
		edit.setUrl("192.0.2.20");
		edit.setTelnetPort(2323);
		edit.setXMLDownloadPort(8080);
		edit.setTelnetUsername("guest");
		edit.setTelnetPassword("visitor");
		edit.setSystemType(SystemType.HWI);
		testManager.addOrEditSystemAndSetAsDefault(edit);
		assertEquals(count, testManager.getSystems().size());

		testManager.initializeSystems();
		ProcessorSystem saved = testManager.getSystemById(testSystem.getID());
		assertEquals("Guest House", saved.getName());
		assertEquals("192.0.2.20", saved.getUrl());
		assertEquals(2323, saved.getTelnetPort());
		assertEquals(8080, saved.getXMLDownloadPort());
		assertEquals("guest", saved.getTelnetUsername());
		assertEquals("visitor", saved.getTelnetPassword());
		assertEquals(SystemType.RADIORA2, saved.getSystemType());
		assertEquals(GUID, saved.getGuid());
	}

	/**
	 * The default can be chosen by GUID, in any case; an unknown GUID changes nothing.
	 */
	public void testDefaultByGuid() throws Exception {
		testManager.addOrEditSystemAndSetAsDefault(testSystem);
		ProcessorSystem other = SystemManager.convertDiscoveryDataIntoSystem(
				ProcessorDiscoveryDataTestCase.makeDiscoveredData("Guest House", "Gulliver", "7E5D3C0B-2222-4333-8444-655566667777"));
		testManager.addOrEditSystemAndSetAsDefault(other);
		assertSame(other, testManager.getDefaultSystem());

		assertTrue(testManager.setDefaultSystemByGuid(GUID.toLowerCase()));
		assertSame(testSystem, testManager.getDefaultSystem());
		assertFalse(testManager.setDefaultSystemByGuid("no-such-guid"));
		assertSame(testSystem, testManager.getDefaultSystem());
	}

	/**
	 * A deleted system is gone, also after a reload, and the default moves to another system.
	 */
	public void testDeletedSystem() throws Exception {
		testManager.addOrEditSystemAndSetAsDefault(testSystem);
		int id = testSystem.getID();
		assertTrue(testManager.deleteSystem(id, GUIGlobalSettings.getContext()));
		assertNull(testManager.getSystemById(id));
		assertTrue(testManager.getDefaultSystem().getID() != id);

		testManager.initializeSystems();
		assertNull(testManager.getSystemById(id));
	}
}
