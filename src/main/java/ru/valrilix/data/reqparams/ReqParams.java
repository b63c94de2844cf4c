/*
 * Serializable base for request parameters: account id, terminal id (0 for none) and an empty
 * summary.
 */
package ru.valrilix.data.reqparams;

import android.content.Context;

import java.io.Serializable;

public class ReqParams implements Serializable {

	private static final long serialVersionUID = 1L;
	public int authId;
	public int terminal; // 0

	public String createTextHolder(Context ctx) {
		return "";
	}

}
