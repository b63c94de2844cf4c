/*
 * A period covering all of the previous day; refresh rebuilds it against the current time.
 */
package ru.valrilix.utils.periods;

import java.util.Date;

import ru.valrilix.R;
import ru.valrilix.utils.Utils;

public class YesterdayPeriod extends Period {
	
	public YesterdayPeriod() {		
		// One millisecond before today's midnight, which is the end of yesterday; begin then
		// floors it to yesterday's midnight.
		endDate = new Date((Utils.now() / MILLIS_PER_DAY) * MILLIS_PER_DAY - 1);
		beginDate = new Date((endDate.getTime() / MILLIS_PER_DAY) * MILLIS_PER_DAY);
	}

	@Override
	public int getPeriodType() {
		return PERIOD_YESTERDAY;
	}

	@Override
	public int getPeriodDescriptionResource() {
		return R.string.period_yesterday;
	}

	@Override
	public Period refresh() {
		return new YesterdayPeriod();
	}

}
