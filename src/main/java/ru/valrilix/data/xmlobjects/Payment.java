/*
 * Holds one payment record mapped from XML attributes and adds two more ways to use it:
 * Externalizable stream writing and lazily built display strings. buildForView formats account,
 * date, amounts with currency names and provider once and keeps them in the public str fields for
 * the view, while getAccount computes the account alone. Payments order by booking date through
 * compareTo.
 */
package ru.valrilix.data.xmlobjects;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import ru.valrilix.data.IDable;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.Summ;
import ru.valrilix.xmla.XmlAttribute;

public class Payment implements Externalizable, IDable, Comparable<Payment> {
		
	@XmlAttribute("id")
	private long id;
	
	@XmlAttribute("uid")
	private long uid;
	
	@XmlAttribute("pay-id")
	private long pay_id;
	
	@XmlAttribute("receipt-id")
	private long receipt_id;
		
	@XmlAttribute("cancel-uid")
	private long cancel_uid;

	@XmlAttribute("from-amount")
	private Summ from_amount;
	
	@XmlAttribute("to-amount")
	private Summ to_amount;
	
	@XmlAttribute("status")
	private int status;
	
	@XmlAttribute("trm-id")
	private int trm_id;
	
	@XmlAttribute("to-agt-id")
	private int to_agt_id;
	
	@XmlAttribute("to-curr")
	private int to_curr;
	
	@XmlAttribute("to-prv-id")
	private int to_prv_id;
	
	@XmlAttribute("error-code")
	private int error_code;
	
	@XmlAttribute("from-agt-id")
	private int from_agt_id;
	
	@XmlAttribute("from-curr")
	private int from_curr;
	
	@XmlAttribute("from-prv-id")
	private int from_prv_id;
	
	@XmlAttribute("operator-id")
	private int operator_id;
	
	@XmlAttribute("txn-type")
	private int txn_type;
	
	@XmlAttribute("booking-date")
	private Date booking_date;
	
	@XmlAttribute("payment-date")
	private Date payment_date;
	
	@XmlAttribute("receipt-date")
	private Date receipt_date;
	
	@XmlAttribute("txn-date")
	private Date txn_date;
		
	@XmlAttribute("serial")
	private String serial;
	
	@XmlAttribute("to-account")
	private String to_account;
	
	@XmlAttribute("to-prv-short-name")
	private String to_prv_short_name;
	
	@XmlAttribute("comment")
	private String comment;
	
	@XmlAttribute("from-account")
	private String from_account;
	
	/**
	 * Display caches; with Externalizable the public no-arg constructor runs on reading, so these
	 * start empty and isBuilded false again after readExternal.
	 */
	private transient String str_acc = "";
	
	private transient boolean isBuilded = false;
	public transient String str_summ = "";
	public transient String str_summ2 = "";
	public transient String str_date = "";
	public transient String str_provider = "";
	public transient String str_provider_small = "";
		
	/**
	 * Returns the same account text that buildForView puts in str_acc, computing and caching it on
	 * first use.
	 */
	public String getAccount() {
		// The cache is checked by emptiness, so a null or empty to_account is recomputed on every
		// call.
		if (TextUtils.isEmpty(str_acc)) {
			// Provider id 7 shows the agent id in brackets instead of an account; to_agt_id 15
			// gives "[15]".
			str_acc = to_prv_id != 7 ? to_account : ("[" + to_agt_id + "]");
		}
		return str_acc;
	}
	
	public Payment buildForView(Context ctx) {
		// Runs once per object; later changes to ctx, locale or fields do not refresh the strings.
		if (!isBuilded) {
			isBuilded = true;
			str_acc = to_prv_id != 7 ? to_account : ("[" + to_agt_id + "]");
			// Date and time use the device formats taken from ctx, joined by a space.
			str_date = 
					DateFormat.getDateFormat(ctx).format(txn_date) + " " + 
					DateFormat.getTimeFormat(ctx).format(txn_date);
			str_summ = from_amount.toString() + " " + Money.getCurrencyName(from_curr);
			str_summ2 = to_amount.toString() + " " + Money.getCurrencyName(to_curr);
			str_provider = to_prv_short_name;
			// Falls back to the provider id in brackets when the short name is null or empty;
			// str_provider_small then holds a lowercase copy.
			if (TextUtils.isEmpty(str_provider)) {
				str_provider = "[" + to_prv_id + "]";
			}
			str_provider_small = str_provider.toLowerCase();
		}
		return this;
	}
	
	public int getProvider() {
		return to_prv_id;
	}

	public long getId() {
		return id;
	}
	
	public int getStatus() {
		return status;
	}

	public int getTerminalId() {
		return trm_id;
	}
	
	public Date getBookingDate() {
		return booking_date;
	}
	
	public Date getPaymentDate() {
		return payment_date;
	}
	
	public Date getReceiptDate() {
		return receipt_date;
	}
	
	public Date getTxnDate() {
		return txn_date;
	}
	
	public long getFromAmount() {
		return Summ.notNull(from_amount).getValue();
	}
	
	public long getToAmount() {
		return Summ.notNull(to_amount).getValue();
	}
	
	public long getReceiptId() {
		return receipt_id;
	}
	
	public int getToCurrency() {
		return to_curr;
	}
	
	public int getFromCurrency() {
		return from_curr;
	}
	
	public int getErrorCode() {
		return error_code;
	}
	
	public String getComment() {
		return comment;
	}	
	
	public int getTxnType() {
		return txn_type;
	}

	@Override
	public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
		id = objectInput.readLong();
		uid = objectInput.readLong();
		pay_id = objectInput.readLong();
		receipt_id = objectInput.readLong();
		cancel_uid = objectInput.readLong();
		// Amounts travel as their raw long values and are rebuilt with Summ.from.
		from_amount = Summ.from(objectInput.readLong());
		to_amount = Summ.from(objectInput.readLong());
		status = objectInput.readInt();
		trm_id = objectInput.readInt();
		to_agt_id = objectInput.readInt();
		to_curr = objectInput.readInt();
		to_prv_id = objectInput.readInt();
		error_code = objectInput.readInt();		
		from_agt_id = objectInput.readInt();
		from_curr = objectInput.readInt();
		from_prv_id = objectInput.readInt();
		operator_id = objectInput.readInt();
		txn_type = objectInput.readInt();
		booking_date = (Date) objectInput.readObject();
		payment_date = (Date) objectInput.readObject();
		receipt_date = (Date) objectInput.readObject();
		txn_date = (Date) objectInput.readObject();
		serial = (String) objectInput.readObject();
		to_account = (String) objectInput.readObject();
		to_prv_short_name = (String) objectInput.readObject();
		comment = (String) objectInput.readObject();
		from_account = (String) objectInput.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput objectOutput) throws IOException {
		objectOutput.writeLong(id);
		objectOutput.writeLong(uid);
		objectOutput.writeLong(pay_id);
		objectOutput.writeLong(receipt_id);
		objectOutput.writeLong(cancel_uid);
		// Amounts go through Summ.notNull before getValue, the counterpart of the Summ.from calls
		// in readExternal.
		objectOutput.writeLong(Summ.notNull(from_amount).getValue());
		objectOutput.writeLong(Summ.notNull(to_amount).getValue());
		objectOutput.writeInt(status);
		objectOutput.writeInt(trm_id);
		objectOutput.writeInt(to_agt_id);
		objectOutput.writeInt(to_curr);
		objectOutput.writeInt(to_prv_id);
		objectOutput.writeInt(error_code);		
		objectOutput.writeInt(from_agt_id);
		objectOutput.writeInt(from_curr);
		objectOutput.writeInt(from_prv_id);
		objectOutput.writeInt(operator_id);
		objectOutput.writeInt(txn_type);
		objectOutput.writeObject(booking_date);
		objectOutput.writeObject(payment_date);
		objectOutput.writeObject(receipt_date);
		objectOutput.writeObject(txn_date);
		objectOutput.writeObject(serial);
		objectOutput.writeObject(to_account);
		objectOutput.writeObject(to_prv_short_name);
		objectOutput.writeObject(comment);
		objectOutput.writeObject(from_account);
		
	}

	/**
	 * Orders by booking date ascending, so sorting a list of payments puts the oldest booking
	 * first.
	 */
	public int compareTo(Payment payment) {
		return this.booking_date.compareTo(payment.booking_date);
	}


}
