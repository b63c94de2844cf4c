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
	 * передаем в сумму значение l в копейках
	 */
	public Summ(long l) {
		setValue(l);
	}

	/**
	 * конструктор, преобразующий переданную в q сумму в формате String.
	 * сумма в q может быть записана в любом формате, даже с экспонентой.
	 */
	public Summ(String q) {
		this();
		// Upper-case 'E' is looked for first; the exponent branch wins over the decimal one.
		int pos = q.indexOf('E');
		if (pos == -1)
			pos = q.indexOf('e');
		int decPos = q.indexOf('.');
		if (pos > -1) {
			parseExp(q, decPos, pos);
		} else if (decPos > -1) {
			parseDecimal(q);
		} else {
			parseInt(q);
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
		long b = Math.abs(mValue % 100);
		if (b == 0)
			mHashedString = String.format(Locale.getDefault(), "%,d", mValue / 100);
		else
			mHashedString = String.format(Locale.getDefault(), "%s%,d.%02d", mValue < 0 ? "-" : "", Math.abs(mValue / 100), b);
	}

	private void parseInt(String q) {
		try {
			setValue(Long.parseLong(q) * 100);
		} catch (Exception e) {
			Utils.log(e);
		}
	}

	/**
	 * Digits past the second decimal are cut off, not rounded: "12.345" becomes "1234500", then
	 * the first pos + 2 = 4 digits give 1234 kopecks. "12.5" gives 1250.
	 */
	private void parseDecimal(String q) {
		try {
			int pos = q.indexOf('.');
			q = q.replace(".", "") + "00";
			setValue(Long.parseLong(q.substring(0, Math.min(q.length(), pos + 2))));
		} catch (Exception e) {
			Utils.log(e);
		}
	}

	/**
	 * The point is shifted by exp and the result reparsed. For "1.5E2", pos = 3 - 1 - 1 - 2 = -1,
	 * so one zero is appended: "150" becomes 15000 kopecks. For "15E-1", pos = 1, so "1.5" is
	 * parsed as 150.
	 */
	private void parseExp(String q, int decPos, int e) {
		int exp = 0;
		try {
			// An unreadable exponent is logged and treated as 0.
			exp = Integer.parseInt(q.substring(e + 1));
		} catch (Exception z) {
			Utils.log(z);
		}
		q = q.substring(0, e);
		if (decPos == -1) {
			// мантисса без точки: считаем, что точка стоит в конце
			decPos = q.length();
			q += ".";
		}
		int pos = q.length() - decPos - 1 - exp;
		if (pos > 0) {
			q = q.replace(".", "");
			// мантисса короче сдвига: дописываем нули перед первой цифрой
			while (decPos + exp < 0) {
				q = q.replaceFirst("\\d", "0$0");
				decPos++;
			}
			parseDecimal(q.substring(0, decPos + exp) + "." + q.substring(decPos + exp));
		} else {
			try {
				q = q.replace(".", "");
				while (pos < 0) {
					q += "0";
					pos++;
				}
				parseInt(q);
			} catch (Exception z) {
				Utils.log(z);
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
