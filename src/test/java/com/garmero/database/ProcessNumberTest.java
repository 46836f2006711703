/*
 * Pins ContactAPI.processNumber. An input with at least ten digits returns "+91" followed by its
 * last ten characters, once spaces and one leading zero or "+91" are dropped. Shorter input
 * returns null.
 */
package com.garmero.database;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ProcessNumberTest {

	@Test
	public void keepsTheLastTenDigitsBehindTheCountryCode() {
		// Trace: "0 98765 43210" loses its spaces to become "09876543210", then its zero to become
		// "9876543210", and the prefix gives "+919876543210".
		assertEquals("+919876543210", ContactAPI.processNumber("0 98765 43210"));
		assertEquals("+919876543210", ContactAPI.processNumber("+91 98765 43210"));
		assertEquals("+919876543210", ContactAPI.processNumber("9876543210"));
		// only one leading zero is dropped, and the last ten characters are kept
		assertEquals("+919876543210", ContactAPI.processNumber("009876543210"));
	}

	@Test
	public void refusesFewerThanTenDigits() {
		assertNull(ContactAPI.processNumber("987654321"));
		// After the leading zero is dropped only nine digits remain, so the result is null.
		assertNull(ContactAPI.processNumber("0987654321"));
		assertNull(ContactAPI.processNumber(" "));
	}
}
