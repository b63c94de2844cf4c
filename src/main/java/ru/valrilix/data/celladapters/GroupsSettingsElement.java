/*
 * Adds to the checkbox cell a table of ids, each naming one checkbox setting, and the static
 * reader that pairs with CheckboxCellData.setValue. Both sides build the storage key as "CCD" plus
 * the id. An id must therefore be unique among all checkbox settings, or two checkboxes would read
 * and write one stored value.
 */
package ru.valrilix.data.celladapters;

import ru.valrilix.utils.Safe;

public class GroupsSettingsElement extends CheckboxCellData {

	public static final boolean DEFAULT_EMPTY_PRINTER = true;
	public static final boolean DEFAULT_EMPTY_CASHIN = true;
	
	/**
	 * The ids are not in order and leave gaps (7 to 10, 25 to 30, 33 to 40). What matters is that
	 * each is distinct. Renumbering an id moves it to a new storage key, so any value already
	 * stored under the old key is no longer read.
	 */
	public static final int GSE_NO_PAYMENTS = 12;
	public static final int GSE_UNWORKING = 11;
	public static final int GSE_STOPPED = 13;
	public static final int GSE_ALL_TERMINALS = 23;
	public static final int GSE_HIDDEN_TERMINALS = 24;
	public static final int GSE_HIDE_EMPTY = 1;
	public static final int GSE_HIDE_SEARCH = 3;
	public static final int GSE_SEARCH_BY_SUBS = 4;
	public static final int GSE_SORT_BY_ALPHABET = 5;
	public static final int GSE_FULL_INFO = 6;
	public static final int GSE_SPLIT_SUBS = 2;
	public static final int GSE_CASHIN_ERRORS = 15;
	public static final int GSE_PRINTER_ERRORS = 14;
	public static final int GSE_ERRORS = 16;
	public static final int GSE_HDDERRORS = 17;
	public static final int GSE_CASHIN_FILL = 19;
	public static final int GSE_PAPEROUT = 18;
	public static final int GSE_WARNING = 20;
	public static final int GSE_WORKING = 21;	
	public static final int GSE_NO_SIGNAL_LONG_TIME = 22;
	
	public static final int TSE_EMPTY_PRINTER = 31;
	public static final int TSE_EMPTY_CASHIN = 32;
	
	public static final int TSE_SHOW_ERRORS = 41;
	public static final int TSE_SHOW_SUMM  = 42;
	public static final int TSE_SHOW_NOTES  = 43;
	public static final int TSE_SHOW_SIM  = 44;
	public static final int TSE_SHOW_SIGNAL  = 45;
	public static final int TSE_SHOW_WDT = 46;
	
	public GroupsSettingsElement(String name, int id, boolean def) {
		super(name, id, def);
	}

	public static boolean getValue(int key, boolean def) {
		// Example: getValue(GSE_HIDE_EMPTY, false) reads key "CCD1" and yields def, here false,
		// until a value has been stored under that key.
		return Safe.getBoolean("CCD" + key, def);
	}
	
}
