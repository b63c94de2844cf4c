/*
 * Static helpers shared across the app. They read SAX attributes as numbers or strings with
 * fallbacks, and normalise null and empty strings. They check connectivity and build two-button
 * dialogs, including one that opens the wireless settings screen. They choose the Russian plural
 * form of a count, show toasts from any thread, and format time-zone offsets, ISO-style timestamps
 * and whole-unit gaps between dates. Every method is independent and keeps no shared state, except
 * that exceptions are funnelled into the log methods.
 */
package ru.valrilix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.xml.sax.Attributes;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.utils.periods.Period;

public class Utils {
	/**
	 * An attribute missing from attr yields null from getValue, and parseInt turns that into
	 * defValue. The same holds for getLongValue and for notNull, which gives "" instead.
	 */
	public static int getIntValue(Attributes attr, String name, int defValue) {
		return parseInt(attr.getValue(name), defValue);
	}

	public static long getLongValue(Attributes attr, String name, long defValue) {
		return parseLong(attr.getValue(name), defValue);
	}

	public static String notNull(Attributes attr, String name) {
		return notNull(attr.getValue(name));
	}

	/**
	 * Возвращает строку. Если строка - нулевая ссылка, то возвращает
	 * однозначную пустую строку, что бы не обрабатывать наличие ссылки и ее
	 * содержимого на протяжении функции
	 */
	public static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Возвращает значение ссылки или null, если строка - пустая или ссылка -
	 * нулевая. Применятся для записи возможно нулевых значений в базу или
	 * объекты
	 */
	public static String nullIfEmpty(String s) {
		return TextUtils.isEmpty(s) ? null : s;
	}

	/**
	 * The parameter is reused as the result. Any failure, such as a null string, "12.5",
	 * surrounding spaces or a value outside the int range, leaves defValue unchanged. parseLong
	 * below follows the same rule for long.
	 */
	public static int parseInt(String s, int defValue) {
		try {
			defValue = Integer.parseInt(s);
		} catch (Exception z) { // значение по умолчанию
		}
		return defValue;
	}

	public static long parseLong(String s, long defValue) {
		try {
			defValue = Long.parseLong(s);
		} catch (Exception z) { // значение по умолчанию
		}
		return defValue;
	}

	/**
	 * проверяем доступность интернета
	 */
	public static boolean checkNetwork(Context context) {
		// No active network gives a null NetworkInfo and so false. A network that is still
		// connecting already counts as available.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * диалог с типа искомым действием
	 */
	public static void showDialog(final Context context, String title, String msg, String yes, String cancel, final View.OnClickListener yesButtonClickListener) {
		// Both buttons share one listener that dismisses the dialog first. Only the positive
		// button then calls yesButtonClickListener, and it passes a null View, so that listener
		// must not use its argument. The negative button only closes the dialog.
		AlertDialog pd = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).create();
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_POSITIVE)
					yesButtonClickListener.onClick(null);
			}
		};
		pd.setButton(DialogInterface.BUTTON_POSITIVE, yes, ocl);
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, ocl);
		pd.show();
	}

	/**
	 * диалог с типа искомым действием
	 */
	public static void showDialog(final Context context, String msg, final View.OnClickListener yesButtonClickListener) {
		// Same flow as the overload above, but the title and both button captions come from string
		// resources instead of parameters.
		AlertDialog pd = new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_title).setMessage(msg).create();
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_POSITIVE)
					yesButtonClickListener.onClick(null);
			}
		};
		pd.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.dialog_positive_action),
				ocl);
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), ocl);
		pd.show();
	}

	/**
	 * Возвращает строку с количеством терминалов с учетом склонения
	 * (один, два или много)
	 */
	public static String formatTerminalsCount(int count, Context context) {
		String one;
		String two;
		String many;
		// Each plural word is taken from its own resource and then inserted into the shared
		// count_format_terminals pattern, so one, two and many are full phrases before formatCount
		// picks one. formatDaysCount builds its forms the same way with the days pattern.
		one = context.getString(R.string.count_format_one);
		one = context.getString(R.string.count_format_terminals, one);
		two = context.getString(R.string.count_format_two);
		two = context.getString(R.string.count_format_terminals, two);
		many = context.getString(R.string.count_format_many);
		many = context.getString(R.string.count_format_terminals, many);
		return formatCount(count, one, two, many);
	}

	public static String formatDaysCount(int count, Context context) {
		String one;
		String two;
		String many;
		one = context.getString(R.string.days_format_one);
		one = context.getString(R.string.days, one);
		two = context.getString(R.string.days_format_two);
		two = context.getString(R.string.days, two);
		many = context.getString(R.string.days_format_many);
		many = context.getString(R.string.days, many);
		return formatCount(count, one, two, many);
	}

	public static String formatCount(int count, String one, String two, String many) {
		// Picks the Russian plural form from the last one or two digits. Tracing a few counts: 21
		// ends in 1 but not 11, so it gives one. 11 ends in 1 but is excluded and falls through to
		// many. 22 has a remainder of 22 mod 100, above 20, so it gives two. 12 has a remainder of
		// 12, inside 10..20, so it stays many. 5 and 0 also stay many.
		int i = 2;
		if (count % 10 == 1 && count % 100 != 11) i = 0;     // 1, 21, 31, 41,..., 101,...
		else if (count % 10 == 0) i = 2;                   // 10, 20, 30,..., 100...
		else if (count % 10 < 5 && (count % 100 < 10 || count % 100 > 20))    // 2, 3, 4, 22, 23, 24,..., 102, 103, 104
			i = 1;
		switch (i) {
			case 0:
				return one;
			case 1:
				return two;
			case 2:
				return many;
		}
		// i is always 0, 1 or 2, so one of the cases returns. This line only satisfies the
		// compiler, because the switch does not cover every int.
		return "";
	}

	/**
	 * выдает оповещение о недоступности сети и предлагает настроить сеть
	 */
	public static boolean checkNetworkAndMessage(final Context context) {
		// Returns false right after showing the dialog, without waiting for the user's answer. A
		// caller should treat false as "no network now" and not as the user's choice.
		if (Utils.checkNetwork(context)) return true;
		AlertDialog pd = new AlertDialog.Builder(context).setTitle(context.getString(R.string.utils_network_settings))
				.setMessage(context.getString(R.string.utils_network_disabled)).create();
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
								int which) {
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_POSITIVE) showSettings(context);
			}
		};
		pd.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.utils_set_network), ocl);
		pd.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.utils_set_network_cancel), ocl);
		pd.show();
		return false;
	}

	private static void showSettings(Context context) {
		try {
			// Failures to start the settings screen, for example when no activity handles this
			// action, are caught and passed to log.
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		} catch (Exception e) {
			log(e);
		}
	}

	/**
	 * Выдает сообщение с тостом length = Toast.LENGTH_LONG или
	 * Toast.LENGTH_SHORT
	 */
	public static void toast(final Context context, int textId, final int length) {
		toast(context, context.getString(textId), length);
	}

	/**
	 * Выдает сообщение с тостом length = Toast.LENGTH_LONG или
	 * Toast.LENGTH_SHORT
	 */
	public static void toast(final Context context,
							 final String string,
							 final int length) {
		// Off the main thread, an Activity context lets the toast be posted to the UI thread. Any
		// other context shows the toast directly, and any exception raised on that path is caught
		// here and passed to log.
		try {
			// тост показываем в UI-потоке, если вызов пришел из другого потока
			if (Thread.currentThread() != Looper.getMainLooper().getThread()
					&& context instanceof Activity)
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, string, length).show();
					}
				});
			else
				Toast.makeText(context, string, length).show();
		} catch (Exception e) {
			Utils.log(e);
		}
	}

	/**
	 * возвращает число миллисекунд от начала эпохи
	 */
	public static long now() {
		// Milliseconds since the epoch of the Date that DateUtils.now returns, not of
		// System.currentTimeMillis directly.
		return DateUtils.now().getTime();
	}

	public static int gmtOffset(long time) {
		TimeZone tz = TimeZone.getDefault();
		// Offset of the default zone from UTC in milliseconds at the given instant, so it includes
		// daylight saving when that applies on that date.
		return tz.getOffset(time);
	}


	public static String GMT() {
		// The current offset is converted from milliseconds to seconds, which is the unit GMT(int)
		// expects.
		return GMT(gmtOffset(System.currentTimeMillis()) / 1000);
	}

	public static String GMT(int seconds) {
		// Example: 19800 seconds gives hours 5 and minutes 330 % 60 = 30, so the result is
		// "+05:30". For -12600, seconds / 60 is -210 and -210 % 60 is -30, so abs gives 30
		// minutes, and hours are abs(-3) = 3, giving "-03:30". Zero gives "+00:00".
		StringBuilder sb = new StringBuilder(seconds >= 0 ? "+" : "-");
		int minutes = Math.abs((seconds / 60) % 60);
		int hours = Math.abs(seconds / 3600);
		if (hours < 10)
			sb.append('0');
		sb.append(hours).append(':');
		if (minutes < 10)
			sb.append('0');
		return sb.append(minutes).toString();
	}

	/**
	 * Выводит дату в зависимости от того, сегодняшая дата или другая
	 */
	public static String smartDateOrTimeToString(Context context,
												 Date datetime) {
		if (datetime == null) return "...";
		// Anything before the start of today prints as a date. Today's times, and future ones,
		// print as a time only, both in the device's locale format.
		Date today = DateUtils.beginOf(DateUtils.now());
		return datetime.before(today) ? DateFormat.getDateFormat(context)
				.format(datetime) : DateFormat.getTimeFormat(context).format(datetime);
	}

	public static String timeToString(Context context, Date time) {
		return DateFormat.getTimeFormat(context).format(time);
	}

	/**
	 * Заглушка для логирования исключений, ничего не делает
	 */
	public static void log(Throwable t) {
	}

	public static void log(@NonNull Context context, Exception e) {
		// Only a QiwiActivity context hands the exception to trackException. Any other context
		// goes to log(Throwable).
		if (context instanceof QiwiActivity)
			((QiwiActivity) context).trackException(e);
		else
			log(e);
	}


	/**
	 * возвращает строку даты для заданных миллисекунд
	 */
	public static String datetimeToIsoString(long time, boolean needGmt) {
		// Fields are read in UTC. Calendar months are zero-based, hence the increment below. For
		// example, time 0 gives "1970-01-01T00:00:00" before the suffix.
		Calendar cl = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cl.setTimeInMillis(time);
		StringBuilder sb = new StringBuilder();
		sb.append(cl.get(Calendar.YEAR)).append('-');
		int month = cl.get(Calendar.MONTH);
		month++;
		int day = cl.get(Calendar.DATE);
		int hour = cl.get(Calendar.HOUR_OF_DAY);
		int minute = cl.get(Calendar.MINUTE);
		int second = cl.get(Calendar.SECOND);
		if (month < 10)
			sb.append('0');
		sb.append(month).append('-');
		if (day < 10)
			sb.append('0');
		sb.append(day).append('T');
		if (hour < 10)
			sb.append('0');
		sb.append(hour).append(':');
		if (minute < 10)
			sb.append('0');
		sb.append(minute).append(':');
		if (second < 10)
			sb.append('0');
		sb.append(second);

		// The suffix comes from GMT(), which is the default zone's offset at the moment of the
		// call, not at time.
		if (needGmt)
			sb.append(GMT());
		return sb.toString();
	}

	public static String datetimeToIsoString(long time) {
		return datetimeToIsoString(time, true);
	}

	public static long getDifferentInMinutes(Date date1, Date date2) {
		// Integer division truncates toward zero, so 119999 ms gives 1 and -90000 ms gives -1. The
		// result is negative when date1 is earlier than date2, and the hours and days variants
		// behave the same way.
		return (date1.getTime() - date2.getTime()) / 60000;
	}

	public static long getDifferentInHours(Date date1, Date date2) {
		return (date1.getTime() - date2.getTime()) / Period.MILLIS_PER_HOUR;
	}

	public static long getDifferentInDays(Date date1, Date date2) {
		return (date1.getTime() - date2.getTime()) / Period.MILLIS_PER_DAY;
	}
}
