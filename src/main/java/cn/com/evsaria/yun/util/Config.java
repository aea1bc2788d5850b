/*
 * Holds app-wide shared values: a lazily created singleton, a mutable VERSION code, named version
 * codes, and static category lists plus a string-to-int map that any code can fill and read.
 */
package cn.com.evsaria.yun.util;

import cn.com.evsaria.yun.entity.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config {
	// 单例
	private static Config instance;
	public final static String SHARED_KEY_URL = "netValue";
	public static int VERSION = 1;

	public static Config getInstance() {
		// Created on the first call only; later calls return the same object.
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	/**
	 * 版本编号
	 * 
	 */
	public class Version {
		public static final int GDS = 1;

		public static final int SD = 2;

		public static final int lz = 3;

		public static final int PY = 4;
	};

	public static class Catogory {
		public static List<Category> bmfw_azt_categories = new ArrayList<Category>();

		public static List<Category> qybs_azt_categories = new ArrayList<Category>();
		public static List<Category> grbs_azt_categories = new ArrayList<Category>();
		public static Map<String, Integer> map = new HashMap<String, Integer>();
	}

}
