/*
 * Serializes an object to JSON with a new Gson instance per call, using field names as the keys.
 */
package cn.com.evsaria.common.util;

import com.google.gson.Gson;

/**
 * 对象转JSON
 */
public class JsonUtil<T> {
	public String generateJson(T t) {
		return new Gson().toJson(t);
	}
}
