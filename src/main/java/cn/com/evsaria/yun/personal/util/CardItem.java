package cn.com.evsaria.yun.personal.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The look of one kind of bill card: title, deep and light colour, title-strip drawable and the
 * labels of key1..keyN in order, each label and value with its own text style.
 */
public class CardItem {

	private static final float SIZE = 14;

	private String title;
	private String colorDeep;
	private String colorLight;
	private int resId;
	private Map<String, String> keys = new LinkedHashMap<String, String>();
	private List<TextStyle> styleList = new ArrayList<TextStyle>();

	public CardItem(String title, String colorDeep, String colorLight, int resId, String... labels) {
		this.title = title;
		this.colorDeep = colorDeep;
		this.colorLight = colorLight;
		this.resId = resId;
		for (int i = 0; i < labels.length; i++) {
			keys.put("key" + (i + 1), labels[i] + "：");
			styleList.add(new TextStyle("#666666", SIZE));
			styleList.add(new TextStyle(colorDeep, SIZE));
		}
	}

	public String getTitle() {
		return title;
	}

	public String getColorDeep() {
		return colorDeep;
	}

	public String getColorLight() {
		return colorLight;
	}

	public int getResId() {
		return resId;
	}

	public Map<String, String> getKeys() {
		return keys;
	}

	public List<TextStyle> getStyleList() {
		return styleList;
	}
}
