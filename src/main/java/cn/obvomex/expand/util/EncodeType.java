/*
 * Names a MessageDigest algorithm, which EncryptUtil reads through the algorithm field.
 */
package cn.obvomex.expand.util;

/**
 * 摘要算法
 */
public enum EncodeType {
	ENCODE_TYPE_SHA1("SHA-1");

	final String algorithm;

	EncodeType(String algorithm) {
		this.algorithm = algorithm;
	}
}
