/*
 * Checks, without any server, the client-side rules the account screens depend on. These are the
 * password length validator, ValidateUtil's phone, ID and card number formats, and how SharedKit
 * stores and reads back the saved password. The validator runs against a real EditText from the
 * Robolectric application, and the password check reads the raw preference to compare it with what
 * SharedKit returns.
 */
package cn.com.evsaria.yun.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.andreabaccega.formedittextvalidator.LZPwdValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.evsaria.yun.util.SharedKit;
import cn.com.evsaria.yun.util.ValidateUtil;

/** The rules the account screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountRulesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void passwordLengthIsSixToSixteen() {
		// The string passed in is only the error text that the validator reports back.
		LZPwdValidator v = new LZPwdValidator("密码长度不合法");
		EditText et = new EditText(ctx);
		// Both bounds are tested from each side: 5 and 17 characters fail, 6 and 16 pass, and the
		// empty string fails too.
		String[] bad = { "", "12345", "12345678901234567" }, good = { "123456", "1234567890123456" };
		for (String s : bad) {
			et.setText(s);
			assertFalse(s, v.isValid(et));
		}
		for (String s : good) {
			et.setText(s);
			assertTrue(s, v.isValid(et));
		}
		assertEquals("密码长度不合法", v.getErrorMessage());
	}

	@Test
	public void phoneIdAndCardFormats() {
		assertTrue(ValidateUtil.phoneValidator("13812345678"));
		// A phone must be exactly 11 digits; a second digit of 2 is refused where 3 passes.
		assertFalse(ValidateUtil.phoneValidator("12812345678"));
		assertFalse(ValidateUtil.phoneValidator("1381234567"));
		assertFalse(ValidateUtil.phoneValidator("138123456789"));
		// The final X is accepted in both upper and lower case.
		assertTrue(ValidateUtil.identityValidator("11010519491231002X"));
		assertTrue(ValidateUtil.identityValidator("11010519491231002x"));
		assertFalse("wrong check character", ValidateUtil.identityValidator("110105194912310021"));
		assertFalse(ValidateUtil.identityValidator("1101051949123100"));
		assertTrue("old 15-digit number", ValidateUtil.identityValidator("110105491231002"));
		// A card number is 12 digits; one with a letter, or with only 10 digits, fails.
		assertTrue(ValidateUtil.cardValidator("330100123456"));
		assertFalse(ValidateUtil.cardValidator("33010012345A"));
		assertFalse(ValidateUtil.cardValidator("3301001234"));
	}

	@Test
	public void storedPasswordIsEncryptedAndReadBack() throws Exception {
		// An unset password reads as an empty string, not null.
		assertEquals("nothing stored yet", "", SharedKit.getPassword(ctx));
		SharedKit.setPassword(ctx, "密码abc123");
		// Reads the raw value from the "statse" preferences to show that what is stored differs
		// from the plain text, while getPassword still returns the plain text.
		String stored = ctx.getSharedPreferences("statse", Context.MODE_PRIVATE).getString("userPassword", null);
		assertNotEquals("密码abc123", stored);
		assertEquals("密码abc123", SharedKit.getPassword(ctx));
		SharedKit.setPassword(ctx, "");
		assertEquals("logout stores the empty password", "", SharedKit.getPassword(ctx));
	}
}
