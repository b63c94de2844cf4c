/*
 * Shows the payment list from the service's last search as rows with a status icon, account,
 * provider and amounts. The constructor reads, once, the agent id of the person stored for that
 * search's auth id. When a row is bound, a payment made at a terminal with a different, non-zero
 * subagent is tinted and labelled instead of showing the second amount. Filtering matches the text
 * against the short provider name or the account.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;

import ru.valrilix.R;
import ru.valrilix.data.reqparams.PaymentSearchParams;
import ru.valrilix.data.xmlobjects.Payment;
import ru.valrilix.data.xmlobjects.Person;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.service.IService;
import ru.valrilix.utils.MySafe;

public class PaymentsAdapter extends FilteredAdapterEx<Payment> {

	private int mAgentId;
	/**
	 * The terminal store is fetched once, when the adapter is created.
	 */
	private MySafe.Terminals mTerminals = MySafe.getTerminals();
	/**
	 * mAgentId stays 0 without a search yet or when no person is stored for the auth id, and 0
	 * turns off the sub-agent highlight below.
	 */
	public PaymentsAdapter(Context context, IService service) {
		super(context);
		PaymentSearchParams params = service.getLastPaymentParams();
		if (params != null) {
			Person p = Person.load(context, params.authId);
			if (p != null) {
				mAgentId = p.getAgentId();
			}
		}
		Collection<Payment> payments = service.getLastPayments();
		if (payments != null) addAll(payments);
		refresh();
	}

	@Override
	protected int resource() {
		return R.layout.x_two_titles_item;
	}

	/**
	 * Status 0, 1 and 2 map to error, wait and ok icons; any other value gets the auth icon.
	 */
	public static int getImageResourceByStatus(int paymentStatus) {
		int imageRes = 0;
		switch(paymentStatus) {
		case 0:
			imageRes = R.drawable.payment_error;
			break;
		case 1:
			imageRes = R.drawable.payment_wait;
			break;
		case 2:
			imageRes = R.drawable.payment_ok;
			break;
		default:
			imageRes = R.drawable.payment_auth;
		}
		return imageRes;
	}
	/**
	 * Opaque ARGB colors following the same status mapping as the icons.
	 */
	public static int getColorByStatus(int paymentStatus) {
		switch(paymentStatus) {
		case 0:
			return 0xFFFF0000;
		case 1:
			return 0xFF7F7F00;
		case 2:
			return 0xFF007F00;
		default:
			return 0xFFFF7F00;
		}
	}
	@Override
	protected void bindView(int pos, View view) {
		Payment p = getItem(pos);
		// Fills the str_ fields that the following lines read, so it has to come first.
		p.buildForView(mContext);
		((ImageView)view.findViewById(R.id.imageView)).setImageResource(getImageResourceByStatus(p.getStatus()));
		((TextView)view.findViewById(R.id.title)).setText(p.getAccount());
		((TextView)view.findViewById(R.id.rightTitle)).setText(p.str_summ);
		((TextView)view.findViewById(R.id.description)).setText(p.str_provider);
		int subid = 0;
        Terminal terminal = mTerminals.get(p.getTerminalId());
        if (terminal != null) {
			subid = terminal.getSubagent();
		}
        // Example: with mAgentId 5, a terminal with subagent 7 is highlighted, while subagent 5,
        // subagent 0 or an unknown terminal shows normally.
        if (mAgentId != 0 && subid != mAgentId && subid != 0) {
			// The mask keeps the color's RGB and, for an opaque color, lowers alpha from 0xFF to
			// 0x40, a light tint.
			view.setBackgroundColor(view.getContext().getResources().getColor(R.color.QIWI_ORANGE) & 0x40FFFFFF);
			((TextView)view.findViewById(R.id.rightDesc)).setText(R.string.cashout_of_sub);
		}else {
			// Both branches set background and label, so a recycled row never keeps the highlight.
			view.setBackgroundResource(0);
			((TextView)view.findViewById(R.id.rightDesc)).setText(p.str_summ2);
		}
	}

	@Override
	public long getItemId(int i) {
		return getItem(i).getId();
	}

	@Override
	protected boolean checkObjectForFilter(Payment object, String filter) {
		// A null or empty filter matches every payment; otherwise the test is a case-sensitive
		// substring match.
		return filter == null || filter.length() == 0 ? true 
				: object.buildForView(mContext).str_provider_small.contains(filter) || object.getAccount().contains(filter); 
	}

}
