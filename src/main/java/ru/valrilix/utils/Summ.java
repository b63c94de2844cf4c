package ru.valrilix.utils;

import java.io.Serializable;
import java.util.Locale;

/**
 * класс для работы с суммами
 * Сумма хранится в копейках
 */
public class Summ implements Serializable {
	/**
	 * A zero amount. notNull and from give a new zero for absent values, since add changes a Summ.
	 */
	public static final Summ ZERO = new Summ(0);
	/**
	 * Amount in kopecks; 100 is one ruble.
	 */
	private long mValue;
	/**
	 * Formatted text, rebuilt by setValue on every change; a failed parse leaves it at "0".
	 */
	private String mHashedString;

	/**
	 * конструктор, создающий нулевую сумму long
	 */
	public Summ() {
		setValue(0);
	}

	/**
	 * передаем в сумму значение value в копейках
	 */
	public Summ(long value) {
		setValue(value);
	}

	/**
	 * конструктор, преобразующий переданную в text сумму в формате String.
	 * сумма в text может быть записана в любом формате, даже с экспонентой.
	 */
	public Summ(String text) {
		this();
		// Upper-case 'E' is looked for first; the exponent branch wins over the decimal one.
		int expPos = text.indexOf('E');
		if (expPos == -1)
			expPos = text.indexOf('e');
		int decPos = text.indexOf('.');
		if (expPos > -1) {
			parseExp(text, decPos, expPos);
		} else if (decPos > -1) {
			parseDecimal(text);
		} else {
			parseInt(text);
		}
	}

	/**
	 * Возвращаем данный Summ или его ненулевая ипостась. Суммы могут и не
	 * существовать
	 */
	public static Summ notNull(Summ s) {
		return s == null ? new Summ(0) : s;
	}

	/**
	 * Создание суммы по (возможно нулевой) ссылке на Long
	 */
	public static Summ from(Long value) {
		return value == null ? new Summ(0) : new Summ(value);
	}

	/**
	 * добавляем к сумме value копеек
	 */
	public void add(long value) {
		setValue(mValue + value);
	}

	/**
	 * добавляем к сумме value другой Summ
	 */
	public void add(Summ value) {
		setValue(mValue + notNull(value).getValue());
	}

	/**
	 * возвращаем значение суммы в копейках long
	 */
	public long getValue() {
		return mValue;
	}

	/**
	 * Every change of mValue goes through here so the cached text always matches. With US
	 * grouping, 123456 gives "1,234.56" and 120000 gives "1,200".
	 */
	private void setValue(long value) {
		mValue = value;
		long kopecks = Math.abs(mValue % 100);
		if (kopecks == 0)
			mHashedString = String.format(Locale.getDefault(), "%,d", mValue / 100);
		else
			mHashedString = String.format(Locale.getDefault(), "%s%,d.%02d", mValue < 0 ? "-" : "", Math.abs(mValue / 100), kopecks);
	}

	private void parseInt(String text) {
		try {
			setValue(Long.parseLong(text) * 100);
		} catch (Exception e) {
			Utils.log(e);
		}
	}

	/**
	 * Digits past the second decimal are cut off, not rounded: "12.345" becomes "1234500", then
	 * the first pos + 2 = 4 digits give 1234 kopecks. "12.5" gives 1250.
	 */
	private void parseDecimal(String text) {
		try {
			int pos = text.indexOf('.');
			text = text.replace(".", "") + "00";
			setValue(Long.parseLong(text.substring(0, Math.min(text.length(), pos + 2))));
		} catch (Exception e) {
			Utils.log(e);
		}
	}

	/**
	 * The point is shifted by exp and the result reparsed. For "1.5E2", pos = 3 - 1 - 1 - 2 = -1,
	 * so one zero is appended: "150" becomes 15000 kopecks. For "15E-1", pos = 1, so "1.5" is
	 * parsed as 150.
	 */
	private void parseExp(String text, int decPos, int expPos) {
		int exp = 0;
		try {
			// An unreadable exponent is logged and treated as 0.
			exp = Integer.parseInt(text.substring(expPos + 1));
		} catch (Exception e) {
			Utils.log(e);
		}
		text = text.substring(0, expPos);
		if (decPos == -1) {
			// мантисса без точки: считаем, что точка стоит в конце
			decPos = text.length();
			text += ".";
		}
		int pos = text.length() - decPos - 1 - exp;
		if (pos > 0) {
			text = text.replace(".", "");
			// мантисса короче сдвига: дописываем нули перед первой цифрой
			while (decPos + exp < 0) {
				text = text.replaceFirst("\\d", "0$0");
				decPos++;
			}
			parseDecimal(text.substring(0, decPos + exp) + "." + text.substring(decPos + exp));
		} else {
			try {
				text = text.replace(".", "");
				while (pos < 0) {
					text += "0";
					pos++;
				}
				parseInt(text);
			} catch (Exception e) {
				Utils.log(e);
			}
		}
	}

	/**
	 * переопределяем equals, чтобы он проверял контент
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Summ && ((Summ) o).mValue == mValue;
	}

	/**
	 * возвращаем содержимое
	 */
	@Override
	public String toString() {
		return mHashedString;
	}

	/**
	 * Always shows two decimals: 120000 gives "1,200.00".
	 */
	public String toFullString() {
		return mValue % 100 == 0 ? mHashedString + ".00" : mHashedString;
	}
}
