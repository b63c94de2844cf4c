/*
 * Process request parameters carrying an extra long id.
 */
package ru.valrilix.data.reqparams;

public class ZReportParams extends ReqProcess {

	private static final long serialVersionUID = 1L;

	public long id;

}
