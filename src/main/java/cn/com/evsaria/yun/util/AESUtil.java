package cn.com.evsaria.yun.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES-128/CBC of short texts (the stored password). The key is the MD5 of the seed, so any seed
 * works and the same seed always gives the same key; the random IV is put before the cipher text
 * and the whole is Base64. An empty cipher text decrypts to "".
 */
public class AESUtil {

	private static final String MODE = "AES/CBC/PKCS5Padding";

	private static SecretKeySpec key(String seed) throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8")), "AES");
	}

	public static String encrypt(String seed, String clear) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(MODE);
		cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(clear.getBytes("UTF-8"));
		byte[] all = new byte[16 + enc.length];
		System.arraycopy(iv, 0, all, 0, 16);
		System.arraycopy(enc, 0, all, 16, enc.length);
		return Base64.encodeToString(all, Base64.NO_WRAP);
	}

	public static String decrypt(String seed, String cipherText) throws Exception {
		if (cipherText == null || cipherText.length() == 0) {
			return "";
		}
		byte[] all = Base64.decode(cipherText, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(MODE);
		cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(all, 0, 16));
		return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
	}
}
