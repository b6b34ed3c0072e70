/*
 * All helpers are static. Formatting goes through one private helper that builds a new
 * SimpleDateFormat with Locale.US on every call, so digits stay ASCII whatever the device language
 * and no formatter is shared between threads. getID keeps its last value in a static field guarded
 * by the class lock.
 */
package com.talnelio.watch.child.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Packet ids and the time texts the protocol and the screens use.
 */
public class DateUtil {
	private static long lastID;

	/**
	 * A packet id: the current time in milliseconds, raised when needed so that every call
	 * returns a larger value than the one before.
	 */
	public static synchronized long getID() {
		long id = System.currentTimeMillis();
		// Two calls in the same millisecond T return T and T + 1; if the clock is set back, ids
		// keep counting up from lastID.
		if (id <= lastID) {
			id = lastID + 1;
		}
		lastID = id;
		return id;
	}

	/**
	 * The current time as yyyyMMddHHmmss, digits only.
	 */
	public static String getTimeId() {
		return format("yyyyMMddHHmmss", new Date());
	}

	/**
	 * "HH:mm", zero-padded: 7 and 5 give "07:05".
	 */
	public static String getFormatTime(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/**
	 * The start of the given day as yyyyMMdd000000.
	 */
	public static String getTimeFromTo(Date date) {
		// The date fields come from the default time zone.
		return format("yyyyMMdd", date) + "000000";
	}

	public static Date getDateBefore(Date date) {
		return addDays(date, -1);
	}

	public static Date getDateAfter(Date date) {
		return addDays(date, 1);
	}

	/**
	 * The date written out in Chinese, e.g. 2016年05月28日.
	 */
	public static String getCNDate(Date date) {
		return format("yyyy年MM月dd日", date);
	}

	private static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// add carries into the month and year: one day after the 31st of a 31-day month is the 1st
		// of the next month.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
