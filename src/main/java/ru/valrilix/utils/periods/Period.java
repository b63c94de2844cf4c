/*
 * Abstract date range whose subclasses fill the bounds in their constructors. The endDate
 * initializer runs before any subclass constructor body, so subclasses can derive beginDate from
 * it or replace it. Day boundaries come from dividing epoch millis by MILLIS_PER_DAY, which gives
 * UTC midnights, so every formatter here uses the UTC zone to show them as 00:00. refresh lets
 * relative periods be rebuilt against the current time, and getDescription picks between a fixed
 * label and the actual range.
 */
package ru.valrilix.utils.periods;

import android.content.Context;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.valrilix.utils.DateUtils;

public abstract class Period implements Serializable {
	
	public static final int PERIOD_TODAY=1;
	public static final int PERIOD_YESTERDAY=2;
	public static final int PERIOD_WEEK=3;
	public static final int PERIOD_MONTH=4;
	public static final int PERIOD_CUSTOM=5;
	/**
	 * Divisor used across the periods to floor epoch millis to a UTC day.
	 */
	public static final long MILLIS_PER_DAY = 86400000L; 
	public static final long MILLIS_PER_HOUR = 3600000L;
	
	// Last millisecond of the current day
	protected Date endDate = new Date(((DateUtils.now().getTime() / MILLIS_PER_DAY) + 1) * MILLIS_PER_DAY - 1);
	protected Date beginDate; 
	/**
	 * Whether custom ranges are shown with times as well as dates; only CustomPeriod sets it.
	 */
	protected boolean showTime;
	
	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	protected Period() {}
	
	@Override
	public String toString() {
		return "begin date: " + beginDate.toString() + ", end date: " + endDate.toString();
	}
	
	public Date getBeginDate() {
		return beginDate;
	}
	
	public Date getEndDate() {
		return endDate;
	}
	
	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}
	
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	public String beginDate(Context ctx) {
		DateFormat df = android.text.format.DateFormat.getDateFormat(ctx);
		// UTC matches how the bounds were rounded; the local zone would shift midnight to another
		// hour or day.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(beginDate);
	}
	
	public String beginTime(Context ctx) {
		DateFormat tf = android.text.format.DateFormat.getTimeFormat(ctx);
		tf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return tf.format(beginDate);
	}
	
	public String endDate(Context ctx) {
		DateFormat df = android.text.format.DateFormat.getDateFormat(ctx);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(endDate);
	}
	
	public String endTime(Context ctx) {
		DateFormat tf = android.text.format.DateFormat.getTimeFormat(ctx);
		tf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return tf.format(endDate);
	}
	
	public boolean getShowTime() {
		return showTime;
	}
	
	/**
	 * Custom periods show their actual dates; the others show their string resource.
	 */
	public String getDescription(Context ctx) {
		if (getPeriodType() == PERIOD_CUSTOM)
			return getPeriodNative(ctx);
		else
			return ctx.getString(getPeriodDescriptionResource());
	}
	
	/**
	 * Joins the formatted begin and end with " - ", adding times only when showTime is set.
	 */
	public String getPeriodNative(Context ctx) {
		String bDate, eDate;
		DateFormat df = android.text.format.DateFormat.getDateFormat(ctx);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (showTime) {
			DateFormat tf = android.text.format.DateFormat.getTimeFormat(ctx);
			tf.setTimeZone(TimeZone.getTimeZone("UTC"));
			bDate = df.format(beginDate) + " " + tf.format(beginDate);
			eDate = df.format(endDate) + " " + tf.format(endDate);
		} else {
			bDate = df.format(beginDate);
			eDate = df.format(endDate);
		}
		return bDate + " - " + eDate;
	}
	
	public abstract int getPeriodType();
	
	public abstract int getPeriodDescriptionResource();
	
	public abstract Period refresh();
	
	/**
	 * Equal begin and end dates still count as correct.
	 */
	public boolean isCorrect() {
		return !endDate.before(beginDate);
	}
	
}
