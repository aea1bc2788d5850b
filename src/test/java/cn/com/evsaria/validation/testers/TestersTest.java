/*
 * Checks BankCardTester on separators, digit count and the Luhn checksum, and checks
 * NotEqualsToTester against a string value and a numeric value.
 */
package cn.com.evsaria.validation.testers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Bank-card numbers (characters, length, Luhn) and the not-equals rule. */
public class TestersTest {

	@Test
	public void bankCardNeedsDigitsSeparatorsLengthAndLuhn() {
		BankCardTester t = new BankCardTester();
		assertTrue(t.test("4111 1111 1111 1111"));
		// Dashes work like spaces, and 19 digits pass.
		assertTrue(t.test("6222-0200-0000-0000-000"));
		assertFalse(t.test("4111 1111 1111 1112"));
		assertFalse(t.test("4111x1111 1111 1111"));
		// Inputs of 12 digits and of 20 digits are both rejected.
		assertFalse(t.test("411111111111"));
		assertFalse(t.test("41111111111111111115"));
	}

	@Test
	public void notEqualsComparesTheValueSet() {
		NotEqualsToTester t = new NotEqualsToTester();
		t.setStringValue("abc");
		assertFalse(t.test("abc"));
		assertTrue(t.test("abd"));
		// A long value set with setIntValue is compared with the numeric text.
		t.setIntValue(5L);
		assertFalse(t.test("5"));
		assertTrue(t.test("6"));
	}
}
