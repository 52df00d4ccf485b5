/*
 * Converts message send times between the fixed Sendtime text pattern, epoch milliseconds and
 * other display patterns, all through SimpleDateFormat with Locale.CHINA. Every method builds a
 * new formatter per call, so no formatter is shared between threads. Formatting and parsing use
 * the default time zone.
 */
package com.telnovik.teacher.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of messages. Sendtime, here, in PublishBiz and on the server, is always
 * yyyy-MM-dd HH:mm:ss.
 */
public class DateUtil {

	private static final String SENDTIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Epoch milliseconds as a decimal string to a Sendtime.
	 */
	public static String getTimeByString(String millis) {
		// Long.parseLong throws NumberFormatException for anything other than an optional sign and
		// decimal digits, e.g. "1.5".
		return GetDateStringMethod(Long.parseLong(millis));
	}

	/**
	 * Epoch milliseconds of a Sendtime, 0 when it cannot be read.
	 */
	public static long getTimeByLong(String sendtime) {
		try {
			return new SimpleDateFormat(SENDTIME_PATTERN, Locale.CHINA).parse(sendtime).getTime();
		} catch (ParseException e) {
			// Unreadable text gives 0, the epoch itself, so callers get 0 both for a failure and
			// for the epoch.
			return 0;
		}
	}

	/**
	 * A Sendtime in another pattern; the Sendtime as it is when it cannot be read.
	 */
	public static String getStrByPattern(String sendtime, String pattern) {
		try {
			Date date = new SimpleDateFormat(SENDTIME_PATTERN, Locale.CHINA).parse(sendtime);
			return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return sendtime;
		}
	}

	/**
	 * Epoch milliseconds in the Sendtime pattern.
	 */
	public static String GetDateStringMethod(long millis) {
		return new SimpleDateFormat(SENDTIME_PATTERN, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String getYearMonthDay() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}
}
