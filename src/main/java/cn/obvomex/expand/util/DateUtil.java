/*
 * Static date helpers: pattern formatting in the Chinese locale, coarse elapsed-time labels, a
 * same-day check, parsing that returns null on failure, and turning a count of seconds into a
 * clock string with an optional day count.
 */
package cn.obvomex.expand.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 
	 * @Title: formatDate
	 * @Description: 日期格式化
	 * @param pattern
	 *            yyyy-MM-dd HH:mm:ss
	 * @param date
	 *            任意Date类型
	 */
	public static String formatDate(String pattern, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		return sdf.format(date);
	}

	/**
	 * 
	 * @Title: getTime
	 * @Description: 用于列表显示时间格式(根据时间差计算,time1和time2只要是long型均可)
	 * @return String
	 */
	public static String getTime(long time1, long time2) {
		// abs makes the argument order irrelevant; every threshold is in milliseconds and compared
		// with strict greater-than, so exactly 7,200,000 ms is not over two hours and falls into
		// the one-hour band.
		long timeSpan = Math.abs(time2 - time1);
		String timeStr = "";
		if (timeSpan > 172800000) {
			timeStr = "两天以前";
		} else if (timeSpan > 86400000) {
			timeStr = "一天以前";
		} else if (timeSpan > 43200000) {
			timeStr = "十二小时以前";
		} else if (timeSpan > 28800000) {
			timeStr = "八小时以前";
		} else if (timeSpan > 14400000) {
			timeStr = "四小时以前";
		} else if (timeSpan > 7200000) {
			timeStr = "两小时以前";
		} else if (timeSpan > 3600000) {
			timeStr = "一小时以前";
		} else if (timeSpan > 1800000) {
			timeStr = "半小时以前";
		} else if (timeSpan > 900000) {
			timeStr = "15分钟以前";
		} else if (timeSpan > 600000) {
			timeStr = "10分钟以前";
		} else if (timeSpan > 300000) {
			timeStr = "5分钟以前";
		} else if (timeSpan > 180000) {
			timeStr = "2分钟以前";
		} else if (timeSpan > 120000) {
			// Spans from 120,001 through 180,000 ms, such as 150,000, land here; anything up to
			// 120,000 ms gets the last label.
			timeStr = "1分钟以前";
		} else {
			timeStr = "刚刚";
		}
		return timeStr;
	}

	/**
	 * 
	 * @Title: isToday
	 * @Description: 判定日期是否为今天
	 * @param date
	 *            任意Date类型
	 */
	public static boolean isToday(Date date) {
		// Both calendars use the default time zone, so the result depends on the device's zone;
		// matching day-of-year and year means the same calendar day.
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(new Date());

		return cal1.get(Calendar.DAY_OF_YEAR) == cal2
				.get(Calendar.DAY_OF_YEAR)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
	}

	/**
	 * @param pattern
	 *            时间格式
	 * @param timeStr
	 *            时间字符串
	 * @return 解析得到的Date对象，解析失败返回null
	 */
	public static Date parseDateString(String pattern, String timeStr) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		try {
			// A ParseException is printed and swallowed, so callers must check for null.
			date = sdf.parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * <br>
	 * 功能简述: 时间戳格式
	 * <p>
	 * 功能详细描述: 时间戳格式
	 * 
	 * @param time 总秒数
	 * @return 时间点 HH:mm:ss/ DD HH:mm:ss
	 */
	public static String parseDateWithLong(long time) {
		String timeStr = "";
		if (time < 60) {
			if (time < 10) {
				timeStr = "00:00" + ":0" + time;
			} else {
				timeStr = "00:00" + ":" + time;
			}
		} else if (time >= 60 && time < 3600) {
			long second = time % 60;
			// For 125 seconds: minutes 2, second 5, giving "00:02:05".
			long minutes = time / 60;
			String secondStr = "";
			String minutesStr = "";
			if (second < 10) {
				secondStr = "0" + second;
			} else {
				secondStr = second + "";
			}
			if (minutes < 10) {
				minutesStr = "0" + minutes;
			} else {
				minutesStr = minutes + "";
			}
			timeStr = "00" + ":" + minutesStr + ":" + secondStr;
		} else if (time >= 3600 && time < 86400) {
			// For 3725 seconds: hourly 1, minutes 2, second 5, giving "01:02:05".
			long hourly = time / 3600;
			long minutes = time % 3600 / 60;
			long second = time % 3600 % 60;

			String hourlyStr = "";
			String secondStr = "";
			String minutesStr = "";
			if (hourly < 10) {
				hourlyStr = "0" + hourly;
			} else {
				hourlyStr = hourly + "";
			}
			if (minutes < 10) {
				minutesStr = "0" + minutes;
			} else {
				minutesStr = minutes + "";
			}
			if (second < 10) {
				secondStr = "0" + second;
			} else {
				secondStr = second + "";
			}
			timeStr = hourlyStr + ":" + minutesStr + ":" + secondStr;
		} else {
			// For 90061 seconds: day 1 and 3661 seconds left, giving hourly 1, minutes 1, second 1
			// and "1天 01:01:01"; the day count is not zero-padded.
			long day = time / 3600 / 24;
			long hourly = time % 86400 / 3600;
			long minutes = time % 86400 % 3600 / 60;
			long second = time % 86400 % 3600 % 60;

			String hourlyStr = "";
			String secondStr = "";
			String minutesStr = "";

			if (hourly < 10) {
				hourlyStr = "0" + hourly;
			} else {
				hourlyStr = hourly + "";
			}
			if (minutes < 10) {
				minutesStr = "0" + minutes;
			} else {
				minutesStr = minutes + "";
			}
			if (second < 10) {
				secondStr = "0" + second;
			} else {
				secondStr = second + "";
			}

			timeStr = day + "天 " + hourlyStr + ":" + minutesStr + ":"
					+ secondStr;
		}
		return timeStr;
	}
}
