/*
 * Request parameters extended with an email address.
 */
package ru.valrilix.data.reqparams;

public class ReqProcess extends ReqParams {

	private static final long serialVersionUID = 1L;

	public String email;

}
