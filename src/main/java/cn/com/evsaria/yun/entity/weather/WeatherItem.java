/*
 * All three values stay strings, so their units and wording are whatever the reply contains.
 */
package cn.com.evsaria.yun.entity.weather;

/**
 * 一条天气：天气、风、气温。
 */
public class WeatherItem {
	private String weather;
	private String wind;
	private String temperature;

	public String getWeather() {
		return weather;
	}

	public String getWind() {
		return wind;
	}

	public String getTemperature() {
		return temperature;
	}
}
