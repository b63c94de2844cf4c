/*
 * A period of the last 30 days before today plus today itself; refresh builds a new one from the
 * current time.
 */
package ru.valrilix.utils.periods;

import java.util.Date;

import ru.valrilix.R;

public class MonthPeriod extends Period {
	
	public MonthPeriod() {
		super();
		// Midnight 30 days before the start of endDate's day.
		beginDate = new Date(((endDate.getTime() / MILLIS_PER_DAY) - 30) * MILLIS_PER_DAY);
	}

	@Override
	public int getPeriodType() {
		return PERIOD_MONTH;
	}

	@Override
	public int getPeriodDescriptionResource() {
		return R.string.period_month;
	}

	@Override
	public Period refresh() {
		return new MonthPeriod();
	}

}
