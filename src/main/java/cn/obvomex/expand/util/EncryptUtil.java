/*
 * Converts text to and from Base64 as UTF-8 bytes, and hashes text with the algorithm an
 * EncodeType names, returning lowercase hex.
 */
package cn.obvomex.expand.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base64编解码（UTF-8，不换行）与摘要（小写十六进制）
 */
public class EncryptUtil {

	public static String decodeWithBase64(String str) throws IOException {
		try {
			// DEFAULT decoding accepts line breaks. Malformed input's IllegalArgumentException is
			// rethrown as IOException.
			return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	public static String encodeWithBase64(String str) {
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String encodeWithType(EncodeType type, String str) {
		try {
			byte[] digest = MessageDigest.getInstance(type.algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// The & 0xff keeps negative bytes positive, and %02x pads, so 0x0a gives "0a". A SHA-1
			// digest becomes 40 characters.
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// A missing algorithm is turned into an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
