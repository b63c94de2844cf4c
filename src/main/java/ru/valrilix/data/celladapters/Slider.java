/*
 * Builds the preset sliders. Each factory fills a fresh Slider with an id, a unit type, a title
 * from resources, a storage key, its range, and the current value read from Safe with a default.
 * The private constructor leaves these factories as the only way to create a Slider outside this
 * class. The ids 1 to 7 are distinct so the cells can be told apart, and the key strings are what
 * the stored values are kept under.
 */
package ru.valrilix.data.celladapters;

import android.content.Context;

import ru.valrilix.R;
import ru.valrilix.utils.Safe;

public class Slider extends SeekBarCellData {

	public static final long TIMEOUT_NETWORK_INTERVAL = 1;
	public static final long TIMEOUT_NO_SIGNAL = 2;
	public static final long TIMEOUT_NO_PAYMENTS = 3;
	public static final long TIMEOUT_NETWORK_TIMEOUT = 4;
	public static final long TIMEOUT_NO_SIGNAL_LONGTIME = 5;
	public static final long SLIDER_COUNT = 6;
	public static final long SLIDER_PERCENT = 7;
	
	private Slider() {
	}
	
	public static Slider newCashoutFillCount(Context ctx)
	{
		Slider res = new Slider();
		res.id = SLIDER_COUNT;
		res.type = TYPE_NONE;
		res.title = ctx.getString(R.string.settings_terminals_cashin_count);
		res.KEY = "fillncount";
		// The default of 900 lies inside 50 to 2000. A stored value is used as read, without
		// clamping to that range, so bindView shifts whatever Safe returns by minValue.
		res.value = Safe.getInteger(res.KEY, 900);
		res.minValue = 50;
		res.maxValue = 2000;
		return res;
	}

	public static Slider newCashoutFillPercent(Context ctx)
	{
		Slider res = new Slider();
		res.id = SLIDER_PERCENT;
		res.type = TYPE_PERCENT;
		res.title = ctx.getString(R.string.settings_terminals_cashin_percent);
		res.KEY = "fillpercent";
		// Shown with a "%" suffix. The bar runs from 0 to 90, so the default 80 becomes progress
		// 70.
		res.value = Safe.getInteger(res.KEY, 80);
		res.minValue = 10;
		res.maxValue = 100;
		return res;
	}
	
	public static Slider newNetworkInterval(Context ctx)
	{
		Slider res = new Slider();
		res.id = TIMEOUT_NETWORK_INTERVAL;
		res.type = TYPE_TIME_MINUTES;
		res.title = ctx.getString(R.string.timeout_network_interval);
		res.KEY = "key_timeout_network_interval";
		// Default 6 minutes within 5 to 60, which puts the bar at progress 1 of 55.
		res.value = Safe.getInteger(res.KEY, 6);
		res.minValue = 5;
		res.maxValue = 60;
		return res;
	}

	public static Slider newNoSignalTimeout(Context ctx)
	{
		Slider res = new Slider();
		res.id = TIMEOUT_NO_SIGNAL;
		res.type = TYPE_TIME_MINUTES;
		res.title = ctx.getString(R.string.timeout_no_signal);
		res.KEY = "key_timeout_no_signal";
		// Default 15 minutes within 5 to 30, which gives progress 10 of 25.
		res.value = Safe.getInteger(res.KEY, 15);
		res.minValue = 5;
		res.maxValue = 30;
		return res;
	}

	public static Slider newNoPayments(Context ctx)
	{
		Slider res = new Slider();
		res.id = TIMEOUT_NO_PAYMENTS;
		res.type = TYPE_TIME_MINUTES;
		res.title = ctx.getString(R.string.timeout_no_payments);
		res.KEY = "key_timeout_no_payments";
		// Default 30 minutes within 1 to 120, which gives progress 29 of 119.
		res.value = Safe.getInteger(res.KEY, 30);
		res.minValue = 1;
		res.maxValue = 120;
		return res;
	}

	public static Slider newNetworkTimeout(Context ctx)
	{
		Slider res = new Slider();
		res.id = TIMEOUT_NETWORK_TIMEOUT;
		res.type = TYPE_TIME_SECONDS;
		res.title = ctx.getString(R.string.timeout_network_timeout);
		res.KEY = "key_timeout_network_timeout";
		// Counted in seconds, unlike the other timeouts here, which use minutes or days. The
		// default 180 within 10 to 300 gives progress 170 of 290.
		res.value = Safe.getInteger(res.KEY, 180);
		res.minValue = 10;
		res.maxValue = 300;
		return res;
	}

	public static Slider newUnworking(Context ctx)
	{
		Slider res = new Slider();
		res.id = TIMEOUT_NO_SIGNAL_LONGTIME;
		res.type = TYPE_TIME_DAYS;
		res.title = ctx.getString(R.string.timeout_no_signal_longtime);
		res.KEY = "key_timeout_no_signal_longtime";
		// Counted in days: default 5 within 2 to 30, which gives progress 3 of 28.
		res.value = Safe.getInteger(res.KEY, 5);
		res.minValue = 2;
		res.maxValue = 30;
		return res;
	}

}
