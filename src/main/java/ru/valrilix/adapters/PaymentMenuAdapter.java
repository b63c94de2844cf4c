/*
 * Extends the cashout menu with payment search rows for account phone, transaction number,
 * provider and an only-payments flag. Each row's tag holds the filter value, and its value text
 * shows either that value or an "any" label. saveTo and loadFrom round-trip the four values
 * through a Bundle under "menu." keys. getParams copies them, with the inherited period, terminal
 * and auth, into PaymentSearchParams. toGAString gives a short summary naming which filters are
 * set.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ru.valrilix.R;
import ru.valrilix.data.reqparams.PaymentSearchParams;
import ru.valrilix.data.reqparams.ReqParams;
import ru.valrilix.data.xmlobjects.Provider;
import ru.valrilix.utils.MySafe;

public class PaymentMenuAdapter extends CashoutMenuAdapter {
	/**
	 * Rows are found by id and the first match wins, so these ids must not repeat ids already in
	 * the list.
	 */
	public static final int MENU_PHONE = 20;
	public static final int MENU_TXN = 21;
	public static final int MENU_PROVIDER = 22;
	public static final int MENU_ONLY_PAYMENTS = 23; 
	public PaymentMenuAdapter(Context context) {
		super(context);
		add(MENU_PHONE, mContext.getString(R.string.payments_menu_phone), mContext.getString(R.string.menu_any_phone), null);
		add(MENU_TXN, mContext.getString(R.string.payments_menu_txn), mContext.getString(R.string.menu_any_txn), null);
		// The provider tag starts as Integer 0 and the flag as Boolean false, so getIntTag and
		// getBoolTag can unbox them; phone and txn start as null.
		add(MENU_PROVIDER, mContext.getString(R.string.payments_menu_provider), mContext.getString(R.string.menu_any_provider), 0);
        add(MENU_ONLY_PAYMENTS, mContext.getString(R.string.payments_menu_only_txn0), getOnlyPaymentsName(false), false);
		refresh();
	}

	@Override
	public void saveTo(Bundle bundle) {
		super.saveTo(bundle);
		bundle.putString("menu.phone", getPhone());
		bundle.putString("menu.txn", getTxn());
		bundle.putInt("menu.provider", getProvider());
		bundle.putBoolean("menu.payments", getPayments());
	}
	@Override
	public void loadFrom(Bundle bundle) {
		super.loadFrom(bundle);
		// Missing keys read back as 0, null and false, which the setters turn into the "any"
		// labels and a false flag.
		setProvider(bundle.getInt("menu.provider"));
		setPhone(bundle.getString("menu.phone"));
		setTxn(bundle.getString("menu.txn"));
		setPayments(bundle.getBoolean("menu.payments"));
	}
	@Override
	public ReqParams getParams() {
		PaymentSearchParams psp = new PaymentSearchParams();
		psp.period = getPeriod();
		psp.terminal = getTerminal();
		psp.authId = getAuth().getId();
		psp.account = getPhone();
		psp.txn = getTxn();
		psp.provider = getProvider();
		psp.payments = getPayments();
		return psp;
	}
	@Override
    public String toGAString() {
        StringBuilder sb = new StringBuilder();
        // For example, with a terminal and a transaction number set this gives "period: <type>,
        // trm, txn"; the values themselves are left out.
        sb.append("period: ").append(getPeriod().getPeriodType());
        if (getTerminal() != 0) {
            sb.append(", trm");
        }
        if (!TextUtils.isEmpty(getPhone())) {
            sb.append(", acc");
        }
        if (getProvider() != 0) {
            sb.append(", prv");
        }
        if (!TextUtils.isEmpty(getTxn())) {
            sb.append(", txn");
        }
        return sb.toString();
    }

	public void setTxn(String txn){
		// Empty or null text shows the any-transaction label, but the tag keeps the raw value, so
		// getTxn can return null or "".
		updateMenu(MENU_TXN, TextUtils.isEmpty(txn) ? mContext.getString(R.string.menu_any_txn) : txn, txn);
	}
	public void setPhone(String phone) {
		updateMenu(MENU_PHONE, TextUtils.isEmpty(phone) ? mContext.getString(R.string.menu_any_phone) : phone, phone);
	}
	public void setProvider(int prvId) {
		MySafe.Providers prvs = MySafe.getProviders();
		Provider prv = prvs.get(prvId);
		// An id with no known provider stores 0, which getParams passes on and toGAString reads as
		// no provider filter.
		updateMenu(MENU_PROVIDER, prv==null ? mContext.getString(R.string.menu_any_provider) : prv.getName(), prv==null ? 0 : prv.getId());
	}
	public void setPayments(boolean payments) {
		updateMenu(MENU_ONLY_PAYMENTS, getOnlyPaymentsName(payments), payments);
	}
	public int getProvider() { return getIntTag(MENU_PROVIDER); }
	public String getPhone() { return getStringTag(MENU_PHONE); }
	public String getTxn() { return getStringTag(MENU_TXN); }
	public Boolean getPayments() { return getBoolTag(MENU_ONLY_PAYMENTS); }
	
	private String getOnlyPaymentsName(boolean payments) {
		return mContext.getString(payments ? R.string.dialog_positive_yes : R.string.negative);
	}
}
