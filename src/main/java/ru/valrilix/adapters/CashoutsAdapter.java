/*
 * Shows the cashouts the service fetched last, filtered by terminal name or id. When a cashout's
 * terminal belongs to a subagent other than the searching agent, its row is tinted and labelled
 * instead of showing the cashout number.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Collection;

import ru.valrilix.R;
import ru.valrilix.data.reqparams.CashoutSearchParams;
import ru.valrilix.data.xmlobjects.Cash;
import ru.valrilix.data.xmlobjects.Cashout;
import ru.valrilix.data.xmlobjects.Person;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.service.IService;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.MySafe;

public class CashoutsAdapter extends FilteredAdapterEx<Cashout> {
	
	private DateFormat mDateFormat,mTimeFormat;
	private MySafe.Terminals mTerminals=MySafe.getTerminals();
	/**
	 * Agent of the account used in the last search. It is 0 when there were no params or no
	 * person, and then no row is tinted.
	 */
	private int mAgentId;

	public CashoutsAdapter(Context ctx,IService service){
		super(ctx);
		CashoutSearchParams params = service.getLastCashoutParams();
		if(params!=null){
			Person person = Person.load(ctx, params.authId);
			if(person!=null) mAgentId=person.getAgentId();
		}
		Collection<Cashout> cashouts = service.getLastCashouts();
		if(null!=cashouts) addAll(cashouts);
		refresh();
	}

	@Override
	protected boolean checkObjectForFilter(Cashout object, String compareString) {
		// A null or empty filter keeps every cashout. Otherwise the lowercased terminal name or
		// the id digits must contain the text.
		return compareString==null || 
				compareString.length()==0 || 
				trmName(object).toLowerCase().contains(compareString) ||
				String.valueOf(object.getId()).contains(compareString);
	}

	@Override
	protected int resource() {
		return R.layout.x_two_titles_item;
	}

	@Override
	protected void bindView(int position, View v) {
		Cashout c = getItem(position);
		String date = mDateFormat.format(c.getDate()) + " " + mTimeFormat.format(c.getDate());
		// The amount shown is the one getMaxNotesOrCoins picks, formatted with its own currency.
		Cash.Currency currency = c.getMaxNotesOrCoins();
		String summ = new Money(currency.getCommonSumm(),currency.getCurrency()).toFullString();
		((TextView)v.findViewById(R.id.title)).setText(date);
		((TextView)v.findViewById(R.id.rightTitle)).setText(summ);
		((TextView)v.findViewById(R.id.description)).setText(trmName(c));
		Terminal terminal = mTerminals.get(c.getTerminal());
		int subid = 0;
		if(terminal!=null) subid=terminal.getSubagent();
		// A row is tinted only when both ids are known and differ: agent 5 with subagent 7 tints,
		// but subagent 0 or agent 0 does not.
		if(mAgentId!=0 && subid!=mAgentId && subid!=0){
			// The mask keeps the colour's RGB and caps its alpha at 0x40, so an opaque colour
			// becomes about a quarter opaque.
			v.setBackgroundColor(
					(0x40ffffff & v.getContext().getResources().getColor(R.color.QIWI_ORANGE))
			);
			((TextView)v.findViewById(R.id.rightDesc)).setText(R.string.cashout_of_sub);
		}else{
			// A recycled row may still carry the tint, so it is cleared here.
			v.setBackgroundResource(0);
			((TextView)v.findViewById(R.id.rightDesc)).setText("#"+c.getId());
		}
	}
	
	private String trmName(Cashout c){
		Terminal trm = MySafe.getTerminals().get(c.getTerminal());
		// An unknown terminal shows its id in brackets, so terminal 17 shows as "[17]".
		return trm!=null?trm.getName():
			("["+String.valueOf(c.getTerminal())+"]");
	}

	@Override
	public void refresh(){
		// The formats are re-read from system settings on each refresh. bindView needs them, and
		// the constructor sets them by calling refresh.
		mDateFormat=android.text.format.DateFormat.getDateFormat(mContext);
		mTimeFormat=android.text.format.DateFormat.getTimeFormat(mContext);
		super.refresh();
	}

	@Override
	public long getItemId(int i) {
		return getItem(i).getId();
	}
	
}
