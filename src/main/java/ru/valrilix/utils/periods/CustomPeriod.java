/*
 * A period whose bounds come from the caller and never move, so refresh returns the same object;
 * without time display the bounds widen to whole days.
 */
package ru.valrilix.utils.periods;

import java.util.Date;

import ru.valrilix.R;

public class CustomPeriod extends Period {
	
	public CustomPeriod(Date begin, Date end, boolean showTime) {
		setShowTime(showTime);
		if (showTime) {
			endDate = end;
			beginDate = begin;
		} else {
			// End goes up to the last millisecond of its day and begin down to midnight, both
			// counted by whole days of epoch millis.
			endDate = new Date((1 + end.getTime() / MILLIS_PER_DAY) * MILLIS_PER_DAY - 1);
			beginDate = new Date((begin.getTime() / MILLIS_PER_DAY) * MILLIS_PER_DAY);
		}
	}
	
	/**
	 * Same whole-day widening; showTime stays false.
	 */
	public CustomPeriod(Date begin, Date end) {
		endDate = new Date((1 + end.getTime() / MILLIS_PER_DAY) * MILLIS_PER_DAY - 1);
		beginDate = new Date((begin.getTime() / MILLIS_PER_DAY) * MILLIS_PER_DAY);
	}

	@Override
	public int getPeriodType() {
		return PERIOD_CUSTOM;
	}

	@Override
	public int getPeriodDescriptionResource() {
		return R.string.period_custom;
	}

	@Override
	public Period refresh() {
		return this;
	}

}
