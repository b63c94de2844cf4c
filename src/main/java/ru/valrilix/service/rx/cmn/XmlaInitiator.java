/*
 * Registers how the XML parser turns reply text into objects. It adds string converters for Summ
 * and Date attributes and maps each element path, such as getPayments.row, to a class. Parsing
 * these replies depends on init having run first.
 */
package ru.valrilix.service.rx.cmn;

import java.util.Date;

import ru.valrilix.data.Subagent;
import ru.valrilix.data.xmlobjects.Balance;
import ru.valrilix.data.xmlobjects.Cashout;
import ru.valrilix.data.xmlobjects.Payment;
import ru.valrilix.data.xmlobjects.Person;
import ru.valrilix.data.xmlobjects.Provider;
import ru.valrilix.data.xmlobjects.ResultCode;
import ru.valrilix.data.xmlobjects.TerminalCash;
import ru.valrilix.data.xmlobjects.TerminalInfo;
import ru.valrilix.data.xmlobjects.TerminalSettings;
import ru.valrilix.data.xmlobjects.TerminalStatisticalData;
import ru.valrilix.data.xmlobjects.TerminalStatus;
import ru.valrilix.utils.DateUtils;
import ru.valrilix.utils.Summ;
import ru.valrilix.xmla.ReflectionUtils;
import ru.valrilix.xmla.XmlParser;

import rx.functions.Func1;

public class XmlaInitiator {

	public static void init() {
		// register xmla handlers
		ReflectionUtils.setClassHandler(Summ.class, new Func1<String, Summ>() {
			@Override
			public Summ call(final String s) {
				return new Summ(s);
			}
		});

		// Empty attribute text becomes the epoch Date(0), through parseDateTime.
		ReflectionUtils.setClassHandler(Date.class, new Func1<String, Date>() {
			@Override
			public Date call(final String s) {
				return DateUtils.parseDateTime(s);
			}
		});

		// register simple types
		XmlParser.add("getBalance", Balance.class);
		XmlParser.add("getAgents.row", Subagent.class);
		XmlParser.add("getProviders.row", Provider.class);
		XmlParser.add("person", Person.class);
		XmlParser.add("cashout", Cashout.class);
		// Rows of a getPayments reply become Payment objects, while the getPayments element itself
		// becomes an AsyncResult (registered below). AsyncRequest needs both from the same reply:
		// the Payments to emit and the AsyncResult to track progress.
		XmlParser.add("getPayments.row", Payment.class);
		XmlParser.add("getTerminalsStatus.row", TerminalStatus.class);
		XmlParser.add("getTerminalsCash.terminal", TerminalCash.class);
		XmlParser.add("getTerminals.row", TerminalInfo.class);
		XmlParser.add("getTerminalsSettings.row", TerminalSettings.class);
		XmlParser.add("getTerminalsStatisticalData.row", TerminalStatisticalData.class);
		XmlParser.add("getPayments", AsyncResult.class);
		XmlParser.add("getResultCodes.row", ResultCode.class);
	}
}
