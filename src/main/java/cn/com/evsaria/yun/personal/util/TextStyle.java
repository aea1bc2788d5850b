package cn.com.evsaria.yun.personal.util;

/**
 * Colour ("#RRGGBB") and size (sp) of one text of a bill card.
 */
public class TextStyle {

	private String colorStr;
	private float textSize;

	public TextStyle(String colorStr, float textSize) {
		this.colorStr = colorStr;
		this.textSize = textSize;
	}

	public String getColorStr() {
		return colorStr;
	}

	public float getTextSize() {
		return textSize;
	}
}
