/*
 * Date helpers that all work in the device's default time zone. They build calendars, truncate
 * dates, count whole days or hours between two dates and read fixed-position date-time strings.
 */
package ru.valrilix.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

	private static TimeZone timezone() {
		return TimeZone.getDefault();
	}

	public static Calendar calendar() {
		return Calendar.getInstance(timezone());
	}

	public static Date now() {
		return calendar().getTime();
	}

	public static Date beginOf(final Date date) {
		final Calendar c = calendar();
		c.setTime(date);
		c.setTimeZone(timezone());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTime();
	}

	public static Date parseDateTime(final String dateTime) {
		// Null or empty input yields the epoch instead of failing.
		if (TextUtils.isEmpty(dateTime)) {
			return new Date(0);
		} else {
			return datetimeFromIsoString(dateTime);
		}
	}

	public static int dayFrom(final Date fromDate, final Date checkDate) {
		final Calendar from = calendar();
		final Calendar check = calendar();
		from.setTime(fromDate);
		check.setTime(checkDate);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		check.set(Calendar.HOUR_OF_DAY, 0);
		check.set(Calendar.MINUTE, 0);
		check.set(Calendar.SECOND, 0);
		check.set(Calendar.MILLISECOND, 0);
		// Both dates are cut to midnight first. Rounding instead of truncating absorbs 23- or
		// 25-hour days, so a time late one evening to just after midnight two days later gives 2.
		return (int) Math.round((check.getTimeInMillis() - from.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
	}

	public static int hourFrom(final Date fromDate, final Date checkDate){
		final Calendar from = calendar();
		final Calendar check = calendar();
		from.setTime(fromDate);
		check.setTime(checkDate);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		check.set(Calendar.MINUTE, 0);
		check.set(Calendar.SECOND, 0);
		check.set(Calendar.MILLISECOND, 0);
		// Both dates are cut to the whole hour and integer division truncates, so 10:59 to 12:01
		// gives 2. An earlier checkDate gives a negative count.
		return  (int) ((check.getTimeInMillis() - from.getTimeInMillis()) / (1000 * 60 * 60));
	}

	@NonNull private static Date datetimeFromIsoString(final String datetime) {
		if (datetime == null || datetime.length() == 0) return new Date(0);

		// 1234567890123456789
		// YYYY-MM-DDTHH:MM:SS
		final Calendar cl = calendar();
		// Fixed offsets read the year, month, day, hour, minute and second. Separator characters
		// are not checked and text past index 19, such as a zone suffix, is ignored. A shorter
		// string or a non-digit field throws.
		final int year = Integer.parseInt(datetime.substring(0, 4));
		final int month = Integer.parseInt(datetime.substring(5, 7));
		final int day = Integer.parseInt(datetime.substring(8, 10));
		final int hour = Integer.parseInt(datetime.substring(11, 13));
		final int minute = Integer.parseInt(datetime.substring(14, 16));
		final int second = Integer.parseInt(datetime.substring(17, 19));
		cl.set(Calendar.YEAR, year);
		cl.set(Calendar.MONTH, month - 1); // [0,11] range
		cl.set(Calendar.DAY_OF_MONTH, day);
		cl.set(Calendar.HOUR_OF_DAY, hour);
		cl.set(Calendar.MINUTE, minute);
		cl.set(Calendar.SECOND, second);
		return cl.getTime();
	}
}
