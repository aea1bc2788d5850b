package cn.com.evsaria.yun.util;

/**
 * Format checks of the real-name form: mobile number, ID number (GB 11643) and citizen-card
 * number.
 */
public class ValidateUtil {

	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECKS = "10X98765432";

	/** An 11-digit mainland mobile number. */
	public static boolean phoneValidator(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * An 18-character ID number whose last character is the check character of the first 17
	 * digits, or an old 15-digit one.
	 */
	public static boolean identityValidator(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(id.charAt(17)) == ID_CHECKS.charAt(sum % 11);
	}

	/** A citizen-card number: 12 digits (the replacement server applies the same rule). */
	public static boolean cardValidator(String card) {
		return card != null && card.matches("\\d{12}");
	}
}
