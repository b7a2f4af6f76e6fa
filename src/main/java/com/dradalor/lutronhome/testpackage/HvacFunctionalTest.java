/*
 * Checks HVACHelper's temperature conversions on fixed values. convertFromFToCIfNeeded turns
 * Fahrenheit into whole degrees Celsius unless its first argument marks Fahrenheit units, and the
 * plus-one and minus-one helpers shift a temperature by an amount that depends on the units flag.
 */
package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.HVACHelper;

import junit.framework.TestCase;

public class HvacFunctionalTest extends TestCase {
	
	/**
	 * Units flag for the non-Fahrenheit case; the tests pass 1 to mean Fahrenheit.
	 */
	private static final int NOT_FAHRENHEIT = -1;

	public void testFToCConversion() {

		// in comments below, round to 1/10th of a degree C
		
		int tempInF = 32;
		int tempInC = HVACHelper.convertFromFToCIfNeeded(NOT_FAHRENHEIT,
				tempInF);
		// 32 F is freezing, exactly 0 C, so no rounding is involved.
		assertEquals(0, tempInC);

		// -5.6 rounds to -6
		tempInF = 22;
		tempInC = HVACHelper.convertFromFToCIfNeeded(NOT_FAHRENHEIT, tempInF);
		// The result is negative, so rounding must go away from zero here; truncation would give
		// -5.
		assertEquals(-6, tempInC);

		// 30.55 rounds to 31
		tempInF = 87;
		tempInC = HVACHelper.convertFromFToCIfNeeded(NOT_FAHRENHEIT, tempInF);
		assertEquals(31, tempInC);

		// Fahrenheit units, so the value stays unchanged
		tempInF = 56;
		assertEquals(tempInF, 
				HVACHelper.convertFromFToCIfNeeded(1, tempInF));	

	}
	

	public void testOffsetConversion() {
		// The argument order here is temperature then units flag, the reverse of
		// convertFromFToCIfNeeded. With the Fahrenheit flag the value moves by one, so 32 gives 31
		// here and 33 with the plus-one helper.
		int tempInF = HVACHelper.getConvertedTempMinusOne(32,
				1);

		assertEquals(31, tempInF);

		tempInF = HVACHelper.getConvertedTempMinusOne(87,
				NOT_FAHRENHEIT);

		// With the non-Fahrenheit flag the expected shift is two, so 87 gives 85 here and 89 with
		// the plus-one helper.
		assertEquals(85, tempInF);

		tempInF = HVACHelper.getConvertedTempPlusOne(32,
				1);

		assertEquals(33, tempInF);

		tempInF = HVACHelper.getConvertedTempPlusOne(87,
				NOT_FAHRENHEIT);

		assertEquals(89, tempInF);
	}
}
