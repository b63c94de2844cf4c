/*
 * Process request parameters with an added period held in date.
 */
package ru.valrilix.data.reqparams;

import ru.valrilix.utils.periods.Period;

public class ReqLog extends ReqProcess {

	private static final long serialVersionUID = 1L;

	public Period date;

}
