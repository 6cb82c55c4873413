/*
 * Small text helpers: URL-decoding strings from the server, naming a date's weekday in Chinese,
 * and cutting a decimal string down to its integer part.
 */
package com.peldevo.baseapp.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtil {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * 解码服务器返回的URL编码(UTF-8)字符串
	 */
	public static String getUtf8String(String str) {
		try {
			// '+' decodes to a space and %XX sequences decode as UTF-8. A malformed escape such as
			// "%zz" throws IllegalArgumentException, and the input is then returned unchanged.
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 日期对应的星期，如"星期一"
	 */
	public static String DateToWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the
		// Sunday-first array.
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 取小数字符串的整数部分，如"72.8"返回"72"；空返回"--"，非数字原样返回
	 */
	public static String getIntByFloat(String str) {
		if (str.trim().length() == 0) {
			return "--";
		}
		try {
			// toBigInteger truncates toward zero: "72.8" gives "72" and "-3.9" gives "-3".
			// Trimming lets " 72.8 " parse, while "abc" falls to the catch.
			return new BigDecimal(str.trim()).toBigInteger().toString();
		} catch (NumberFormatException e) {
			return str;
		}
	}
}
