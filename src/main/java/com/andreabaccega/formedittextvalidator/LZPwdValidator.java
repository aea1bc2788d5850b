package com.andreabaccega.formedittextvalidator;

import android.widget.EditText;

/**
 * The app's password rule: 6 to 16 characters (a WiFi account's default password is the last 6
 * digits of the phone).
 */
public class LZPwdValidator extends Validator {

	public static final int MIN = 6;
	public static final int MAX = 16;

	public LZPwdValidator(String errorMessage) {
		super(errorMessage);
	}

	@Override
	public boolean isValid(EditText et) {
		int len = et.getText().length();
		return len >= MIN && len <= MAX;
	}
}
