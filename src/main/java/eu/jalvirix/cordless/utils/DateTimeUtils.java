/*
 * Static helpers that parse and format date-time strings (ISO 8601 variants, compact
 * yyyyMMddHHmmss, slash and dotted display forms) and compare Calendar values by day. Most
 * formatters are shared static SimpleDateFormat instances, reset to the default time zone before
 * use. parseDate instead draws on a per-thread array of patterns. formatTimeString and
 * getTimeDifferenceMillis parse through parseDate, and isWithinLastDays is built on isBefore and
 * isAfter.
 */
package eu.jalvirix.cordless.utils;

import android.content.Context;
import android.text.TextUtils;

import eu.jalvirix.cordless.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeUtils {

	private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //ISO 8601

	private static SimpleDateFormat slashDateFormat = new SimpleDateFormat("dd/MM/yyyy");


	private static SimpleDateFormat isoDateTimeZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ"); //ISO 8601

	static {
		// This formatter works in GMT, while most of the others are switched to the device's
		// default zone when used.
		isoDateTimeZoneFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	private static SimpleDateFormat isoDateTimeOffsetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ"); //ISO 8601

	private static SimpleDateFormat voxDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"); //ISO 8601

	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"); // HH:mm

	private static String TAG = "DateTimeUtils";

	private static SimpleDateFormat displayDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); // dd/MM/yyyy HH:mm:ss

	private static SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss"); // yyyyMMddHHmmss

	/**
	 * Each thread gets its own array of parsers, so parseDate never shares a SimpleDateFormat
	 * instance across threads.
	 */
	private static final ThreadLocal parseFormats = new ThreadLocal()
	{
		protected Object initialValue()
		{
			return createParseFormats();
		}

		protected SimpleDateFormat[] createParseFormats() {
			// Longest patterns come first. parse(String) ignores trailing text, so a shorter
			// pattern tried first would match a longer string and drop its millis or zone.
			return new SimpleDateFormat[] {
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"),
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"),
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"),
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
			};
		}
	};

	private static final Calendar gmtCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));


	public static Date parseDate(String str) {
		// Stays the current time when str is null or no pattern matches, so callers never get
		// null.
		Date parsedDate = new Date();

		if( str != null )
		{
			SimpleDateFormat[] formats = (SimpleDateFormat[]) parseFormats.get();


			for(int index = 0; index < formats.length; index++)
			{
				SimpleDateFormat dateFormat = formats[index];
				try
				{
					// Patterns without a zone read the text as local time. Patterns with Z take
					// the offset from the text.
					dateFormat.setTimeZone(TimeZone.getDefault());
					parsedDate = dateFormat.parse( str );

					break;
				}
				catch (Exception e) {
					SahLog.debug(TAG, e.getMessage() + " " + dateFormat.toPattern());
				}
			}
		}

		return parsedDate;
	}

	/**
	 * Current local time as "dd/MM/yyyy HH:mm:ss".
	 */
	public static String getNowTime() {
		Date curDate = new Date();
		String curDateStr = displayDateTimeFormat.format(curDate);

		return curDateStr;

	}

	public static Date parseShortDateTime(String dateStr) {
		// Returns null if dateStr doesn't start with "dd/MM/yyyy HH:mm".
		Date resultDate = null;

		shortDateTimeFormat.setTimeZone(TimeZone.getDefault());

		try {
			resultDate = shortDateTimeFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return resultDate;
	}

	public static String formatCompactDateTime(String dateStr) {
		Date resultDate = null;
		String resultStr = "";

		compactDateTimeFormat.setTimeZone(TimeZone.getDefault());
		try {
			// For example "20120304101530" becomes "04/03/2012 10:15:30". A parse failure returns
			// "".
			resultDate = compactDateTimeFormat.parse(dateStr);

			// Formatting date
			resultStr = displayDateTimeFormat.format(resultDate.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return resultStr;
	}

	public static String formatCompactTime(String dateStr) {

		Date resultDate = null;
		String resultStr = "";

		try{
			SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
			compactDateTimeFormat.setTimeZone(TimeZone.getDefault());
			// Same compact input, but only the time is kept: "20120304101530" gives "10:15".
			resultDate = compactDateTimeFormat.parse(dateStr);
			resultStr = outputFormat.format(resultDate.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}


		return resultStr;
	}

	public static String getWeekdayLabel( Context ctx, Date d ) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		String dayLabel = "";
		// Uses the default Calendar's zone, so the weekday is that of the device's local date.
		switch ( cal.get( Calendar.DAY_OF_WEEK )){
		case Calendar.MONDAY:
			dayLabel = ctx.getResources().getString(R.string.phone_section_monday_label);
			break;
		case Calendar.TUESDAY:
			dayLabel = ctx.getResources().getString(R.string.phone_section_tuesday_label);
			break;
		case Calendar.WEDNESDAY:
			dayLabel = ctx.getResources().getString(R.string.phone_section_wednesday_label);
			break;
		case Calendar.THURSDAY:
			dayLabel = ctx.getResources().getString(R.string.phone_section_thursday_label);
			break;
		case Calendar.FRIDAY:
			dayLabel = ctx.getResources().getString(R.string.phone_section_friday_label);
			break;
		case Calendar.SATURDAY:
			dayLabel = ctx.getResources().getString(R.string.phone_section_saturday_label);
			break;
		case Calendar.SUNDAY:
			dayLabel = ctx.getResources().getString(R.string.phone_section_sunday_label);
			break;
		}
		return dayLabel;
	}	

	static Calendar firstCalendar =Calendar.getInstance();
	static Calendar secondCalendar =Calendar.getInstance();
	/**
	 * <p>Checks if two dates are on the same day ignoring time.</p>
	 * 
	 * @param date1  the first date, not altered, not null
	 * @param date2  the second date, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException if either date is <code>null</code>
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Overwrites the two shared static calendars on every call before comparing them.
		firstCalendar.setTime(date1);
		secondCalendar.setTime(date2);
		return isSameDay(firstCalendar, secondCalendar);
	}

	/**
	 * <p>Checks if two calendars represent the same day ignoring time.</p>
	 * 
	 * @param cal1  the first calendar, not altered, not null
	 * @param cal2  the second calendar, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException if either calendar is <code>null</code>
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Same era, year and day of year means the same calendar day, whatever the time.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	public static boolean isToday(Date date) {
		Date today = Calendar.getInstance().getTime();
		return isSameDay(date, today);
	}

	/**
	 * Compares era, then year, then month, then day of year. Times within one day are never
	 * treated as before each other.
	 */
	public static boolean isBefore(Calendar date1, Calendar date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}

		if (date1.get(Calendar.ERA) < date2.get(Calendar.ERA)) {
			return true;
		}
		else if (date1.get(Calendar.ERA) > date2.get(Calendar.ERA)) {
			return false;
		}
		if (date1.get(Calendar.YEAR) < date2.get(Calendar.YEAR)) {
			return true;
		}
		else if (date1.get(Calendar.YEAR) > date2.get(Calendar.YEAR)) {
			return false;
		}

		if (date1.get(Calendar.MONTH) < date2.get(Calendar.MONTH)) {
			return true;
		}
		else if (date1.get(Calendar.MONTH) > date2.get(Calendar.MONTH)) {
			return false;
		}
		if (date1.get(Calendar.DAY_OF_YEAR) < date2.get(Calendar.DAY_OF_YEAR)) {
			return true;
		}

		return false;
	}

	/**
	 * Mirrors isBefore: true only when date1 falls on a strictly later day than date2.
	 */
	public static boolean isAfter(Calendar date1, Calendar date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}

		if (date1.get(Calendar.ERA) < date2.get(Calendar.ERA)) {
			return false;
		}
		else if (date1.get(Calendar.ERA) > date2.get(Calendar.ERA)) {
			return true;
		}

		if (date1.get(Calendar.YEAR) < date2.get(Calendar.YEAR)) {
			return false;
		}
		else if (date1.get(Calendar.YEAR) > date2.get(Calendar.YEAR)) {
			return true;
		}

		if (date1.get(Calendar.MONTH) < date2.get(Calendar.MONTH)) {
			return false;
		}
		else if (date1.get(Calendar.MONTH) > date2.get(Calendar.MONTH)) {
			return true;
		}
		if (date1.get(Calendar.DAY_OF_YEAR) > date2.get(Calendar.DAY_OF_YEAR)) {
			return true;
		}
		return false;
	}

	public static boolean isWithinLastDays(Date date, int days) {
		if (date == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return isWithinLastDays(cal, days);
	}

	public static boolean isWithinLastDays(Calendar date, int days) {
		if (date == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar now = Calendar.getInstance();
		Calendar minDate = Calendar.getInstance();
		// With days = 5, only dates 1 to 4 days ago pass. Today fails isBefore, and the day five
		// days back fails isAfter, because both checks are strict by day.
		minDate.add(Calendar.DAY_OF_YEAR, -days);

		return (isBefore(date, now) && isAfter(date, minDate));
	}


	public static String[] splitDateTimeToLocal(String dateTimeStr) {
		String[] resultArray = {"",""};
		if (dateTimeStr == null || dateTimeStr.length() == 0) { 
			return resultArray;
		}

		int timeStart = dateTimeStr.indexOf('T');
		Date iso8601DateUTC;

		if( -1 != timeStart )
		{
			try {

				iso8601DateUTC = isoDateFormat.parse(dateTimeStr.substring(0, timeStart));
				resultArray[0] = slashDateFormat.format(iso8601DateUTC);
				// Keeps the text from after 'T' up to four characters before the end:
				// "2012-03-04T10:15:30.000" yields "10:15:30".
				resultArray[1] = dateTimeStr.substring(timeStart+1, dateTimeStr.length()-4);

				String dateUTC = resultArray[0] + " " + resultArray[1];
				utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				// The slash pattern reads only dd/MM/yyyy HH:mm, so the seconds are ignored.
				// "04/03/2012 10:15:30" is read as 10:15 GMT.
				Date date = utcDateTimeFormat.parse(dateUTC);

				Calendar calendar = Calendar.getInstance();
				TimeZone tz = calendar.getTimeZone();
				localDateTimeFormat.setTimeZone(tz);
				String localDateTime = localDateTimeFormat.format(date);


				resultArray[0] = localDateTime.substring(0, localDateTime.indexOf(" "));
				// In a GMT+1 zone the example gives {"04/03/2012", "11:15"}. A failed parse gives
				// two empty strings.
				resultArray[1] = localDateTime.substring(localDateTime.indexOf(" ") + 1, localDateTime.length());

			} catch (ParseException e) {

				resultArray[0] = "";
				resultArray[1] = "";
				e.printStackTrace();
			}
		}

		return resultArray;
	}

	public static String[] splitIsoDateTime(String dateTimeStr) {
		String[] resultArray = {"",""};
		if (dateTimeStr == null || dateTimeStr.length() == 0) { 
			return resultArray;
		}

		displayDateTimeFormat.setTimeZone(TimeZone.getDefault());

		Date iso8601DateUTC;
		try {
			iso8601DateUTC = isoDateTimeZoneFormat.parse(dateTimeStr);
			String formatted = displayDateTimeFormat.format(iso8601DateUTC);
			resultArray[0] = formatted.substring(0, 10);
			// The display form "dd/MM/yyyy HH:mm:ss" is cut into the date (first ten chars) and
			// HH:mm (chars 11 to 16, without the seconds).
			resultArray[1] = formatted.substring(11, formatted.length() - 3);
		} catch (ParseException e) {
			resultArray[0] = "";
			resultArray[1] = "";
		}

		return resultArray;
	}

	public static String formatTimeString(String dateTimeStr) {

		String timeStr = "";
		// Empty or null input gives "". Unparseable input goes through parseDate and so shows the
		// current time.
		if (!TextUtils.isEmpty(dateTimeStr)) {
			// Parsing date
			Date d = DateTimeUtils.parseDate(dateTimeStr);

			// Formatting date
			timeStr = timeFormat.format(d);
		}

		return timeStr;
	}

	public static String formatVoxDateTime(Date date) {
		String result = "";

		try {
			voxDateTimeFormat.setTimeZone(TimeZone.getDefault());
			result = voxDateTimeFormat.format(date);

			int s = result.length();
			// Puts a colon into the offset, so "...30.000+0100" becomes "...30.000+01:00".
			result = result.substring(0, s-2) + ":" + result.substring(s-2);
		} catch (Exception e) {
			SahLog.error(TAG, "formatVoxDateAndTimeForWifiSched exception " + e.getMessage());
			result = "";
		}

		return result;
	}

	public static Date parseVoxDateTime(String dateTimeStr) {

		Date parsedDate = null;
		try {
			// Returns null if the text doesn't match the pattern.
			parsedDate = voxDateTimeFormat.parse(dateTimeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return parsedDate;
	}

	private static SimpleDateFormat dottedDateFormat = new SimpleDateFormat("dd.MM.yyyy");
	public static String formatDottedDate(Date cal) {
		dottedDateFormat.setTimeZone(TimeZone.getDefault());
		return dottedDateFormat.format(cal);
	}

	private static SimpleDateFormat timeOnlyFormat = new SimpleDateFormat("HH:mm");
	public static CharSequence formatTime(Date date) {
		timeOnlyFormat.setTimeZone(TimeZone.getDefault());

		return timeOnlyFormat.format(date);
	}

	public static String getExpirationNowTimeString() {
		Calendar cal = new GregorianCalendar();
		// Local time as date, time and offset, with any "GMT" text removed from the result.
		String expireTime = isoDateTimeOffsetFormat.format(cal.getTime()).replace("GMT", "");
		return expireTime;
	}

	public static String getExpirationTimeString(int hours) {
		Calendar cal = new GregorianCalendar();
		// Same as getExpirationNowTimeString but moved forward by the given number of hours;
		// negative values move it back.
		cal.add(Calendar.HOUR, hours);
		String expireTime = isoDateTimeOffsetFormat.format(cal.getTime()).replace("GMT", "");
		return expireTime;

	}

	public static long getTimeDifferenceMillis(String notificationDateTime) {
		long diff = 0;
		if( notificationDateTime == null )
			return diff; 

		// Parsing creation date
		Date notificationDate = DateTimeUtils.parseDate(notificationDateTime);

		// Current date
		Date currentTime = new Date();

		// Positive when the given time is in the future. Input that doesn't parse yields roughly
		// 0, because parseDate falls back to the current time.
		diff = notificationDate.getTime() - currentTime.getTime(); 

		return diff;
	}
	
	public static boolean isRecent(Date date) {
		boolean result = false;
		if (date != null) {
			Date now = new Date();
			long diff = now.getTime() - date.getTime();
			// Integer division keeps only whole days, so 9.9 days ago counts as 9 and is recent. A
			// future date gives a negative count and is also recent.
			long days = diff / (24L * 60L * 60L * 1000L);
			if (days < 10) result = true;
		}
		return result;
	}

	
	private static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private static SimpleDateFormat utcDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private static SimpleDateFormat localDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	public static Date maxDate = new Date(Long.MAX_VALUE);
	public static CharSequence todayLabel = "today";
	public static int defaultDays = 5;

}
