/*
 * A period of the last 7 days before today plus today; refresh builds a new one from the current
 * time.
 */
package ru.valrilix.utils.periods;

import java.util.Date;

import ru.valrilix.R;

public class WeekPeriod extends Period {
	
	public WeekPeriod() {
		super();
		// Midnight 7 days before the start of endDate's day.
		beginDate = new Date(((endDate.getTime() / MILLIS_PER_DAY) - 7) * MILLIS_PER_DAY);
	}

	@Override
	public int getPeriodType() {
		return PERIOD_WEEK;
	}

	@Override
	public int getPeriodDescriptionResource() {
		return R.string.period_week;
	}

	@Override
	public Period refresh() {
		return new WeekPeriod();
	}

}
