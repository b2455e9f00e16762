package com.lorvatro.jn100.tang.utils;

import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、日期和数字的格式工具
 */
public class StringUtil {
	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	public static boolean isEmpty(String str) {
		// Null counts as empty, and so does text that is only whitespace.
		return str == null || str.trim().length() == 0;
	}

	/** 输入框的文字是否为空 */
	public static boolean isEmpty(TextView view) {
		return isEmpty(view.getText().toString());
	}

	public static boolean isAllNumber(String str) {
		// Needs at least one digit, and the whole string must match, so an empty string or one
		// with a sign gives false.
		return str != null && str.matches("\\d+");
	}

	/** 把服务器返回文字中的\\uXXXX转回汉字 */
	public static String convert(String str) {
		Matcher m = UNICODE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement stops appendReplacement from reading a decoded backslash or dollar
			// sign as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		// Copies the text after the last escape; text without any escapes comes back unchanged.
		m.appendTail(sb);
		return sb.toString();
	}

	/** 当前时间戳（秒） */
	public static long getCurrentTimestamp() {
		// Integer division drops the milliseconds.
		return System.currentTimeMillis() / 1000;
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentDate() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/** yyyy-MM-dd */
	public static String getCalendar2Day(Calendar cal) {
		return format("yyyy-MM-dd", cal.getTime());
	}

	/** yyyy年MM月dd日 */
	public static String getCalendar2DayZh(Calendar cal) {
		return format("yyyy年MM月dd日", cal.getTime());
	}

	/** 毫秒时间 → yyyy-MM-dd */
	public static String getDateStr2Day(long millis) {
		return format("yyyy-MM-dd", new Date(millis));
	}

	/** yyyy-MM-dd → Calendar */
	public static Calendar getCalendarByStr(String str) {
		Calendar cal = Calendar.getInstance();
		try {
			// The day is parsed as midnight local time. If parsing fails, the Calendar keeps the
			// current time.
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	/** 血糖折线图的横轴文字：yyyy-MM-dd → MM-dd */
	public static String getDate4BloodSugarLineChart(String date) {
		// Drops the first five characters, the year and its dash, so the input must be in
		// yyyy-MM-dd form.
		return date.substring(5);
	}

	/** 保留decimals位小数的文字 */
	public static String getNumberStr(float value, int decimals) {
		// Going through String.valueOf uses the float's short decimal form. 2.675f becomes 2.675
		// and rounds half up to 2.68, whereas new BigDecimal(2.675f) would hold 2.67499... and
		// give 2.67. toPlainString avoids exponent notation.
		return new BigDecimal(String.valueOf(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/** 保留digits位小数 */
	public static float getNumberFloat(float value, int digits) {
		// The rounded text is parsed back, so the float holds the nearest value to it, not always
		// that exact decimal.
		return Float.parseFloat(getNumberStr(value, digits));
	}

	private static String format(String pattern, Date date) {
		// A new formatter is built for each call, since SimpleDateFormat keeps state between
		// calls.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
