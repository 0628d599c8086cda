/*
 * Shared helpers: building image URLs on App.ipOfIMG, and turning an order's time text into a
 * month-day label through one precompiled pattern.
 */
package com.ry.tlogistics.app.utils;

import com.ry.tlogistics.app.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class Utils {

	/**
	 * Year, separators and spaces are matched but not captured; only month and day are kept, as
	 * groups 1 and 2.
	 */
	private static final Pattern DATE = Pattern
			.compile("\\d{4}\\s*[-/.年]\\s*(\\d{1,2})\\s*[-/.月]\\s*(\\d{1,2})");

	/**
	 * 图片地址：the server answers image paths relative to App.ipOfIMG, such as
	 * "upload/3.png".
	 */
	public static String getimgurl(String path) {
		return App.ipOfIMG + path;
	}

	/**
	 * 月日：the month and day of an order's time text, without leading zeros, for example
	 * "2026-12-15 08:30" gives "12月15日" and "2024-05-20 08:30:00" gives "5月20日". Null gives "";
	 * text without a year-month-day date is returned unchanged.
	 */
	public static String getMonthAndDay(String time) {
		if (time == null) {
			return "";
		}
		Matcher m = DATE.matcher(time);
		if (!m.find()) {
			return time;
		}
		return Integer.parseInt(m.group(1)) + "月" + Integer.parseInt(m.group(2)) + "日";
	}

}
