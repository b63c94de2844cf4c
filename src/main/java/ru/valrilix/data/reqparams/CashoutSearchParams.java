/*
 * Search parameters for cashout queries: a period plus the inherited terminal filter and account
 * id. createTextHolder builds a comma-separated summary for display, and fillNode writes the
 * period and terminal as request elements.
 */
package ru.valrilix.data.reqparams;

import android.content.Context;

import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Node;
import ru.valrilix.utils.Utils;
import ru.valrilix.utils.periods.Period;
import ru.valrilix.utils.periods.TodayPeriod;

public class CashoutSearchParams extends ReqParams {

	private static final long serialVersionUID = 1L;

	public Period period;

	@Override
	public String createTextHolder(Context ctx) {
		String textHolder = period.getDescription(ctx);
		// Terminal 0 means no filter; an id missing from the cached terminals is shown as the bare
		// number.
		if (terminal != 0) {
			Terminal trm = MySafe.getTerminals().get(terminal);
			if (trm != null)
				textHolder += ",  " + trm.getName();
			else
				textHolder += ",  " + terminal;
		}
		Auth[] array = AuthManager.asArray(ctx);
		// The account name is added only when more than one account exists, because with a single
		// account it tells the user nothing.
		if (array.length > 1) {
			for (Auth a : array) {
				if (a.getId() == authId) {
					textHolder += ",  " + a.getName(ctx);
				}
			}
		}
		return textHolder;
	}

	/**
	 * Defaults to today, all terminals and the given account.
	 */
	public static CashoutSearchParams createDefault(Auth auth) {
		CashoutSearchParams csp = new CashoutSearchParams();
		csp.period = new TodayPeriod();
		csp.terminal = 0;
		csp.authId = auth.getId();
		return csp;
	}

	public void fillNode(Node node) {
		if (period != null) {
			node.addNode("date-from",
					Utils.datetimeToIsoString(period.getBeginDate().getTime()));
			node.addNode("date-to",
					Utils.datetimeToIsoString(period.getEndDate().getTime()));
		}
		// Only positive ids are sent, under "terminal-id".
		if (terminal > 0)
			node.addNode("terminal-id", terminal);
	}
}
