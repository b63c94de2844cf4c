/*
 * A period covering the current day from midnight to its last millisecond; refresh rebuilds it for
 * the new day.
 */
package ru.valrilix.utils.periods;

import java.util.Date;

import ru.valrilix.R;

public class TodayPeriod extends Period {
	
	public TodayPeriod() {
		// Flooring the inherited endDate to its day gives today's midnight.
		beginDate = new Date((endDate.getTime() / MILLIS_PER_DAY) * MILLIS_PER_DAY);
	}

	@Override public int getPeriodType() {
		return PERIOD_TODAY;
	}

	@Override public int getPeriodDescriptionResource() {
		return R.string.period_today;
	}

	@Override
	public Period refresh() {
		return new TodayPeriod();
	}

}
