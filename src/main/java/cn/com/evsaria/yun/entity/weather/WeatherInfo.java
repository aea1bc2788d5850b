/*
 * Read-only wrapper whose results list holds the WeatherItem entries.
 */
package cn.com.evsaria.yun.entity.weather;

import java.util.List;

/**
 * 天气应答：{"results":[WeatherItem...]}
 */
public class WeatherInfo {
	private List<WeatherItem> results;

	public List<WeatherItem> getResults() {
		return results;
	}
}
