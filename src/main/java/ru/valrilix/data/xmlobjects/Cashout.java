/*
 * Extends Cash with the id, status, date and terminal of one cashout read from XML attributes, and
 * picks the currency that dominates it.
 */
package ru.valrilix.data.xmlobjects;

import java.io.Serializable;
import java.util.Date;

import ru.valrilix.data.IDable;
import ru.valrilix.xmla.XmlAttribute;

public class Cashout extends Cash implements  Serializable, IDable {

	@XmlAttribute("id")
	private long mId;
	
	@XmlAttribute("status")
	private int mStatus;
	
	@XmlAttribute("date")
	private Date mDate;
	
	@XmlAttribute("terminal")
	private int mTerminal;
	
	@Override
	public long getId() {
		return mId;
	}
	
	public Date getDate() {
		return mDate;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	public int getTerminal() {
		return mTerminal;
	}
	
	/*
	 * currency with the most notes, or with the most coins if there are no notes
	 */
	public Currency getMaxNotesOrCoins() {
		// Strict comparisons keep the first index on ties, so note counts 0, 4, 4 pick index 1.
		// With no notes anywhere the coin maximum is used, and with no currencies getCurrencyAt(0)
		// returns null.
		int maxNotesIndex = 0, maxNotes = 0;
		int index = 0, maxCoinsIndex = 0, maxCoins = 0;
		while (index < getCurrenciesSize()) {
			int notesCount = getCurrencyAt(index).getNotesCount();
			int coinsCount = getCurrencyAt(index).getCoinsCount();
			if (notesCount > maxNotes) {
				maxNotes = notesCount;
				maxNotesIndex = index;
			}
			if (coinsCount > maxCoins){
				maxCoins = coinsCount;
				maxCoinsIndex = index;
			}
			index++;
		}
		return getCurrencyAt(maxNotes > 0 ? maxNotesIndex : maxCoinsIndex);
	}
}
