/*
 * A Summ tagged with a numeric currency code. A static table maps known codes to the three-letter
 * names used when the amount is displayed.
 */
package ru.valrilix.utils;

import android.text.TextUtils;

import java.util.HashMap;

public class Money extends Summ {

	private static HashMap<Integer, String> currs;
	private int						mCurrency;

	static {
		currs = new HashMap<Integer, String>();
		currs.put(643, "RUR");
		currs.put(840, "USD");
		currs.put(980, "UAH");
		currs.put(978, "EUR");
		currs.put(981, "GEL");
		currs.put(972, "TJS");
		currs.put(398, "KZT");
		currs.put(974, "BYR");
		currs.put(498, "MDL");
		currs.put(946, "RON");
		currs.put(997, "USN");
		currs.put(998, "USS");
		currs.put(986, "BRL");
		currs.put(428, "LVL");
		currs.put(971, "RSD");
	}

	public int getCurrency() {
		return mCurrency;
	}

	public Money(final Summ summ, final int currency) {
		super(summ.getValue());
		mCurrency = currency;
	}

	public Money(final long summ, final int currency) {
		super(summ);
		mCurrency = currency;
	}

	@Override
	public String toFullString() {
		// A known code appends its name, so 840 gives the amount followed by " USD"; an unknown
		// code leaves Summ's text unchanged.
		final String currencyCode = currs.get(this.mCurrency);
		return TextUtils.isEmpty(currencyCode)
				? super.toFullString()
				: String.format("%s %s", super.toFullString(), currencyCode);
	}

	public String getCurrencyName() {
		// Returns null for a code that is not in the table.
		return currs.get(mCurrency);
	}

	public static String getCurrencyName(final int currency) {
		return currs.get(currency);
	}

}
