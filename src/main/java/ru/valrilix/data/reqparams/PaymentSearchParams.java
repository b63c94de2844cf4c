/*
 * Payment search parameters that extend the cashout search with transaction id, provider, account
 * number and a payments-only flag. The summary and request node follow the parent's pattern and
 * add the extra fields. Empty strings and zero ids count as no filter.
 */
package ru.valrilix.data.reqparams;

import android.content.Context;
import android.text.TextUtils;

import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Node;
import ru.valrilix.utils.Utils;
import ru.valrilix.utils.periods.TodayPeriod;

public class PaymentSearchParams extends CashoutSearchParams {

	private static final long serialVersionUID = 1L;

	// search fields
	public String txn; // ""
	public int provider; // 0
	public String account; // ""
	public boolean payments;

	/**
	 * Sets the strings to "" rather than null, so that TextUtils.isEmpty treats them as absent
	 * filters.
	 */
	public static PaymentSearchParams createDefault(Auth auth) {
		PaymentSearchParams psp = new PaymentSearchParams();
		psp.txn = "";
		psp.period = new TodayPeriod();
		psp.terminal = 0;
		psp.account = "";
		psp.provider = 0;
		psp.authId = auth.getId();
		psp.payments = false;
		return psp;
	}

	@Override
	public String createTextHolder(Context ctx) {
		String textHolder = period.getDescription(ctx);
		if (terminal != 0) {
			Terminal trm = MySafe.getTerminals().get(terminal);
			if (trm != null)
				textHolder += ",  " + trm.getName();
			else
				textHolder += ",  " + terminal;
		}
		// For example, account "123" with an empty txn appends only ",  123" after the period and
		// terminal parts.
		if (!TextUtils.isEmpty(account))
			textHolder += ",  " + account;
		if (!TextUtils.isEmpty(txn))
			textHolder += ",  " + txn;

		Auth[] array = AuthManager.asArray(ctx);
		if (array.length > 1) {
			for (Auth a : array) {
				if (a.getId() == authId) {
					textHolder += ",  " + a.getName(ctx);
				}
			}
		}
		return textHolder;
	}

	@Override
	public void fillNode(Node node) {
		if (period != null) {
			node.addNode("date-from",
					Utils.datetimeToIsoString(period.getBeginDate().getTime()));
			node.addNode("date-to",
					Utils.datetimeToIsoString(period.getEndDate().getTime()));
		}
		// Here the terminal element is "terminal", unlike the parent's "terminal-id".
		if (terminal > 0)
			node.addNode("terminal", terminal);
		if (!TextUtils.isEmpty(account))
			node.addNode("account-number", account);
		if (!TextUtils.isEmpty(txn))
			node.addNode("trm-txn-id", txn);
		// A provider of 0 or below is not sent.
		if (provider > 0) {
			node.addNode("provider", provider);
		}

		// When the flag is set, the element txn-type is sent with "0"; when it is false, no
		// txn-type is sent at all.
		if (payments) {
			node.addNode("txn-type", "0");
		}
	}

}
