/*
 * Static helpers for hashing text, reading a value from a URL, and parsing JSON and HTML.
 */
package com.alsario.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DataUtils {

 /***
  * 生成MD5码
  */
 public static String md5(String text) {
  MessageDigest md = null;
  String md5Text = "";
  try {
   md = MessageDigest.getInstance("MD5");
   // The text is turned into bytes with the platform's default charset, so the hash depends on
   // that charset for non-ASCII text.
   md.update(text.getBytes());
   // The digest is written as signed decimals with no separator, so the result is not hex and its
   // length varies. For example, bytes 0x0F and 0xF0 give "15-16".
   md5Text = toDecimalString(md.digest());
  } catch (NoSuchAlgorithmException e) {
    e.printStackTrace();
  }
  return md5Text;
 }

 /***
  * 提取URL中参数 key的value值
  */
 public static String extractParamValue(String url, String key) {
  String result = null;
  if (url != null) {
   // The key is used as a regular expression, and the value runs from just after its first match
   // to the next "&". With the url "a?id=7&x=1" and the key "id=", the result is "7". With the key
   // "id" alone, the result is "=7".
   String[] keys = url.split(key);
   if (keys != null && keys.length > 1) {
    String[] values = keys[1].split("&");
    result = values[0];
   }
  }
  return result;
 }

 // Appends each byte as a signed decimal number
 private static String toDecimalString(byte[] b) {
  StringBuffer buffer = new StringBuffer();
  for (int i = 0; i < b.length; ++i) {
   buffer.append(b[i]);
  }
  return buffer.toString();
 }

 /***
  * 构建JSON对象
  */
 public static JSONObject parseJson(String data) throws JSONException {
  return data == null ? null : new JSONObject(data);
 }
 
 /***
  * 解析HTML
  */
 public static Document parseHtml(String html){
  
  return Jsoup.parse(html);
 }

}
