package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * Tests the rules of GeneralHelper: HWI addresses, processor addresses, restricted telnet user
 * names, bit strings and dates.
 */
public class GeneralHelperTestCase extends TestCase {

	/**
	 * Each part of an HWI address gets two digits, and the address gets brackets.
	 */
	public void testPadHwiAddressWithZeros() {
		assertEquals("[01:03:03]", GeneralHelper.padHwiAddressWithZeros("1:3:3"));
		assertEquals("[01:04:12:01]", GeneralHelper.padHwiAddressWithZeros("1:4:12:01"));
		// a part of any length other than two gets one zero
		assertEquals("[0123:05]", GeneralHelper.padHwiAddressWithZeros("123:5"));
	}

	/**
	 * Only an address of four dotted numbers loses its leading zeros.
	 */
	public void testCleanLeadingZeroesFromURL() {
		assertEquals("10.0.0.0", GeneralHelper.cleanLeadingZeroesFromURL("010.000.000.000"));
		assertEquals("192.0.2.10", GeneralHelper.cleanLeadingZeroesFromURL("192.000.002.010"));
		assertEquals("processor.local", GeneralHelper.cleanLeadingZeroesFromURL("processor.local"));
		assertNull(GeneralHelper.cleanLeadingZeroesFromURL(null));
	}

	/**
	 * A restricted user name is refused for every system type, by its exact spelling only.
	 */
	public void testUsesValidTelnetLogin() {
		for (SystemType type : SystemType.values()) {
			assertFalse(type.name(), GeneralHelper.usesValidTelnetLogin("admin", type));
			assertTrue(type.name(), GeneralHelper.usesValidTelnetLogin("Admin", type));
			assertTrue(type.name(), GeneralHelper.usesValidTelnetLogin("homeowner", type));
			assertTrue(type.name(), GeneralHelper.usesValidTelnetLogin((String) null, type));
		}
		ProcessorSystem system = new ProcessorSystem();
		system.setSystemType(SystemType.HWI);
		system.setTelnetUsername("root");
		assertFalse(GeneralHelper.usesValidTelnetLogin(system));
	}

	/**
	 * Positions count from 1 at the last character; one past the start is off.
	 */
	public void testIsBitOn() {
		assertTrue(GeneralHelper.isBitOn("0101", 1));
		assertFalse(GeneralHelper.isBitOn("0101", 2));
		assertTrue(GeneralHelper.isBitOn("0101", 3));
		assertFalse(GeneralHelper.isBitOn("0101", 4));
		assertFalse(GeneralHelper.isBitOn("0101", 5));
	}

	/**
	 * A date in the format given is read; any other text gives null.
	 */
	public void testParseDateString() {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		Date date = GeneralHelper.parseDateString("02/13/2014", format);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		assertEquals(2014, cal.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, cal.get(Calendar.MONTH));
		assertEquals(13, cal.get(Calendar.DAY_OF_MONTH));
		assertNull(GeneralHelper.parseDateString("Christmas", format));
	}
}
