/*
 * Models a cash amount split by currency, each currency holding a list of note nominals and a list
 * of coin nominals, where a nominal is a value with a count. Objects are filled from XML through
 * the annotations or from database rows by load, and written back by save as one ContentValues row
 * per nominal with mCurrency, mType (1 for notes, 2 for coins), mValue and mCount. Totals are
 * cached at two levels: each NominalList keeps its sum and count, and Cash keeps per-currency
 * totals in a SparseArray that addCurrency and copyFrom clear.
 */
package ru.valrilix.data.xmlobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.valrilix.utils.Money;
import ru.valrilix.utils.Summ;
import ru.valrilix.xmla.XmlAttribute;
import ru.valrilix.xmla.XmlList;
import ru.valrilix.xmla.XmlObject;

public class Cash implements Serializable {
	
	public static class Nominal implements Serializable {
		
		@XmlAttribute("value")
		private Summ mValue;
		
		@XmlAttribute("count")
		private int mCount;
		
		public String toString() {
			return String.format("{ %s %d } ", mValue, mCount);
		}
		
		public int getCount() {
			return mCount;
		}
		
		public Summ getValue() {
			return mValue;
		}
		
		public long value() {
			return mValue.getValue();
		}
		
		/**
		 * Builds a new Summ from the source value so the two nominals share no Summ object.
		 */
		public void copyFrom(Nominal nominal) {
			mCount = nominal.mCount;
			mValue = Summ.from(nominal.mValue.getValue());
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof Nominal) {
				return mCount == ((Nominal)o).mCount && value() == ((Nominal)o).value();
			}
			return false;
		}
	}	
	
	public static class NominalList implements Serializable {
		@XmlList("nominal")
		private ArrayList<Nominal> mList;
		
		/**
		 * Cached totals; zero means not computed, and addNominals and set reset both to zero after
		 * changing the list.
		 */
		private transient long hashCommonSumm = 0;
		private transient int hashCommonCount = 0;
		
		/**
		 * Creates the list lazily, since XML mapping or deserialization can leave it null, so
		 * absent nominals act as an empty list.
		 */
		private ArrayList<Nominal> list() {
			if (mList == null) {
				mList = new ArrayList<Nominal>();
			}
			return mList;
		}
		
		@Override
		public boolean equals(Object o) {
			return (o instanceof NominalList) ? list().equals(((NominalList)o).list()) : false;
		}
		
		@Override
		public String toString() {
			return list().toString();
		}
		
		/*
		 * sorts nominals by value in ascending order
		 */
		public void sort() {
			// Sorts a copy and then refills the same list, so existing references to mList stay
			// valid and end up ordered by value.
			Nominal[] ns = list().toArray(new Nominal[list().size()]);
			Arrays.sort(ns, new Comparator<Nominal>() {
				@Override
				public int compare(Nominal lhs, Nominal rhs) {
					return (int)(lhs.mValue.getValue() - rhs.mValue.getValue());
				}
			});
			list().clear();
			Collections.addAll(list(), ns);
		}	
		
		public Summ getCommonSumm() {
			Summ commonSumm;
			// A cached sum of zero can't be told apart from not computed, so an empty or all-zero
			// list is summed again on every call.
			if (this.hashCommonSumm > 0) {
				commonSumm = Summ.from(this.hashCommonSumm);
			} else {
				commonSumm = new Summ(0);
				// Example: nominals 100×3 and 50×2 give 300 + 100 = 400, which is cached and
				// returned as a new Summ on each later call.
				for (Nominal n : list()) {
					commonSumm.add(n.getValue().getValue() * n.getCount());
				}			
				this.hashCommonSumm = commonSumm.getValue();
			}
			return commonSumm;
		}
				
		public int getCommonCount() {
			int count;
			if (this.hashCommonCount > 0) {
				count = hashCommonCount;
			} else {
				count = 0;
				for (Nominal n : list()) {
					count += n.getCount();
				}
				hashCommonCount = count;
			}
			return count;
		}
		
		/*
		 * edits 'mList' content, invalidate all cached values
		 */
		public void addNominals(NominalList nominals) {
			this.hashCommonCount = 0;
			this.hashCommonSumm = 0;
			// Merges by value: with 100×3 here and incoming 100×2 and 500×1, the result is 100×5
			// and 500×1. Counts are added onto every existing nominal with the same value,
			// unmatched ones are appended as copies, and the list is not re-sorted.
			for (Nominal n : nominals.list()) {
				boolean handled = false;
				for (Nominal nx : list()) {
					if (n.getValue().getValue() == nx.getValue().getValue()) {
						nx.mCount += n.mCount;
						handled = true;
					}
				}
				if (!handled) {
					Nominal nominal = new Nominal();
					nominal.copyFrom(n);
					list().add(nominal);
				}
			}
		}
		
		/**
		 * Produces one row per nominal with only mCount and mValue; Currency.save adds the
		 * currency and type columns.
		 */
		private List<ContentValues> save() {
			ArrayList<ContentValues> list = new ArrayList<ContentValues>();
			for (Nominal n : list()) {
				ContentValues cv = new ContentValues();
				cv.put("mCount", n.mCount);
				cv.put("mValue", n.mValue.getValue());
				list.add(cv);
			}
			return list;
		}
				
		/*
		 * edits 'mList' content, invalidate all cached values
		 */
		private void set(long value, int count) {
			this.hashCommonCount = 0;
			this.hashCommonSumm = 0;
			Nominal n = new Nominal();
			n.mValue = Summ.from(value);
			n.mCount = count;
			list().add(n);
			sort();
		}
	}
	
	public static class Currency implements Serializable {
		@XmlAttribute("id")
		int mCurrency;
		
		@XmlObject("notes")
		private NominalList mNotes;
		
		@XmlObject("coins")
		private NominalList mCoins;
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof Currency) {
				// Missing notes or coins compare as empty lists.
				return mCurrency == ((Currency)o).mCurrency && 
					   notes().equals(((Currency)o).notes()) && 
					   coins().equals(((Currency)o).coins());
			}
			return false;
		}
		
		private NominalList notes() {
			if (mNotes == null) {
				mNotes = new NominalList();
			}
			return mNotes;
		}
		
		private NominalList coins() {
			if (mCoins == null) {
				mCoins = new NominalList();
			}
			return mCoins;
		}
		
		public int getCurrency() {
			return mCurrency;
		}
		
		public Money getCoinsSumm() {
			return new Money(coins().getCommonSumm(), mCurrency);
		}
		
		public Money getNotesSumm() {
			return new Money(notes().getCommonSumm(), mCurrency);
		}
		
		public int getCoinsCount() {
			return coins().getCommonCount();
		}
		
		public int getNotesCount() {
			return notes().getCommonCount();
		}
		
		public Nominal getCoinsNominal(int index) {
			return coins().list().get(index);
		}
		
		public Nominal getNotesNominal(int index) {
			return notes().list().get(index);
		}
		
		public int getCoinsNominals() {
			return coins().list().size();
		}
		
		public int getNotesNominals() {
			return notes().list().size();
		}
		
		public String getName() {
			return Money.getCurrencyName(mCurrency);
		}
		
		public void addCurrency(Currency currency) {
			if (currency.mCurrency == this.mCurrency) {
				notes().addNominals(currency.notes());
				coins().addNominals(currency.coins());
			}
		}
		
		/**
		 * Note rows come before coin rows; mType 1 marks notes and 2 marks coins, the same codes
		 * set reads back, and it drops any other type.
		 */
		public List<ContentValues> save() {
			ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
			List<ContentValues> notesValues = notes().save();
			for (ContentValues cv : notesValues) {
				cv.put("mCurrency", mCurrency);
				cv.put("mType", 1);
			}
			List<ContentValues> coinsValues = coins().save();
			for (ContentValues cv : coinsValues) {
				cv.put("mCurrency", mCurrency);
				cv.put("mType", 2);
			}
			cvs.addAll(notesValues);
			cvs.addAll(coinsValues);
			return cvs;
		}
		
		public void set(int type, long value, int count) {
			if (type == 1) {
				notes().set(value, count);
			} else if (type == 2) {
				coins().set(value, count);
			}
		}
		
		public Money getCommonSumm() {
			return new Money(notes().getCommonSumm().getValue() + coins().getCommonSumm().getValue(), mCurrency);
		}
		
		public String toString() {
			return String.format("{ id: %d, notes: \n%s, coins: \n%s }\n", mCurrency, notes(), coins());
		}
		
		/**
		 * Copies through set, so each nominal gets a fresh object and both lists come out sorted;
		 * nominals already in this currency are kept and the copies are appended.
		 */
		private void copyFrom(Currency c) {
			mCurrency = c.mCurrency;
			
			for (Nominal n : c.notes().list()) {
				notes().set(n.mValue.getValue(), n.mCount);
			}
			for (Nominal n : c.coins().list()) {
				coins().set(n.mValue.getValue(), n.mCount);
			}
		}
		
		public void sort() {
			notes().sort();
			coins().sort();
		}
	}
	
	@XmlList("currency")
	protected ArrayList<Currency> mCurrencies;
	
	/**
	 * Per-currency totals keyed by currency id; transient, so after deserialization it is null and
	 * hash() recreates it.
	 */
	private transient SparseArray<Long> mHashMap = new SparseArray<Long>();
	
	private SparseArray<Long> hash() {
		if (mHashMap == null) {
			mHashMap = new SparseArray<Long>();
		}
		return mHashMap;
	}
	
	private void invalidate() {
		hash().clear();
	}
	
	private ArrayList<Currency> currencies() {
			if (mCurrencies == null) {
				mCurrencies = new ArrayList<Currency>();
			}
		return mCurrencies;
	}
	
	public List<ContentValues> save() {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		for (Currency c : currencies()) {
			list.addAll(c.save());
		}
		return list;
	}
	
	/**
	 * Each row is routed to its currency by id, creating the currency the first time that id
	 * appears, then added as a note or coin by its mType. Rows are read from the first one
	 * regardless of the cursor's current position.
	 */
	public void load(Cursor cursor) {
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int currencyId = cursor.getInt(cursor.getColumnIndex("mCurrency"));
			int type = cursor.getInt(cursor.getColumnIndex("mType"));
			long value = cursor.getLong(cursor.getColumnIndex("mValue"));
			int count = cursor.getInt(cursor.getColumnIndex("mCount"));
						
			Currency currency = addCurrency(currencyId);
			currency.set(type, value, count);
			
			cursor.moveToNext();
		}
	}
	
	/**
	 * Returns the existing currency with this id or appends a new one; the sum cache is cleared
	 * either way, since the callers then change that currency.
	 */
	private Currency addCurrency(int currency) {
		for (Currency c : currencies()) {
			if (c.getCurrency() == currency) {
				invalidate();
				return c;
			}
		}
		Currency c = new Currency();
		c.mCurrency = currency;
		currencies().add(c);
		invalidate();
		return c;
	}
	
	public Currency getCurrencyAt(int index) {
		return currencies().size() > index && index >= 0 ? currencies().get(index) : null;
	}
	
	public Currency getCurrency(int currency) {
		for (Currency c : currencies()) {
			if (c.getCurrency() == currency) {
				return c;
			}
		}
		return null;
	}
	
	public int getCurrenciesSize() {
		return currencies().size();
	}
	
	/**
	 * Appends a copy of every source currency without merging with currencies already here, so a
	 * currency id present in both ends up listed twice.
	 */
	public void copyFrom(Cash source) {
		for (Cash.Currency c : source.currencies()) {
			Cash.Currency cr = new Cash.Currency();
			cr.copyFrom(c);
			currencies().add(cr);
			invalidate();
		}
	}
	
	/**
	 * Unlike copyFrom, merges by currency id: addCurrency finds or creates the target and clears
	 * the totals cache, then nominal counts are summed per value.
	 */
	public void addCash(Cash cash) {
		for (Currency c : cash.currencies()) {
			Currency cr = addCurrency(c.mCurrency); // "cr" is inside "currencies"
			cr.addCurrency(c);
		}		
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Cash) {
			return ((Cash)o).currencies().equals(currencies());
		}
		return false;
	}
		
	@Override
	public String toString() {
		return currencies().toString();
	}
	
	
	/**
	 * SparseArray keeps keys in ascending order, so the array is ordered by currency id: currency
	 * 2 with total 500 and currency 1 with total 1000 give [1000 of 1, 500 of 2].
	 */
	public Money[] getCommonSumms() {
		getSummMap();
		Money[] result = new Money[hash().size()];
		for (int i = 0; i < result.length; i++) {
			int key = hash().keyAt(i);
			long value = hash().valueAt(i);
			result[i] = new Money(value, key);
		}
		return result;
	}
	
	public SparseArray<Long> getSummMap() {
        // Filled only when empty; the cache is cleared just by addCurrency and copyFrom, so
        // changes made directly through a returned Currency are not seen until then.
        if (hash().size() == 0) {
			for (int i = 0; i < currencies().size(); i++) {
				hash().append(currencies().get(i).getCurrency(), currencies().get(i).getCommonSumm().getValue());
			}
		}
		return hash();
	}
	
	public int getNotesCount() {
		int res = 0;
		for (Currency c : currencies()) {
			res += c.getNotesCount();
		}
		return res;
	}
	
	public int getCoinsCount() {
		int res = 0;
		for (Currency c: currencies()) {
			res += c.getCoinsCount();
		}
		return res;
	}

	
}
