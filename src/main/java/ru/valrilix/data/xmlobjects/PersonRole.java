/*
 * Holds one role number with its set of right numbers, parsed from strings by create and queried
 * by hasRight.
 */
package ru.valrilix.data.xmlobjects;

import java.io.Serializable;
import java.util.HashSet;

import ru.valrilix.utils.Logs;
import ru.valrilix.utils.Utils;

public class PersonRole implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int mRole;
	
	private HashSet<Integer> mRights;	
	
	public int getRole() {
		return mRole;
	}
	
	public boolean hasRight(int right) {
		return mRights.contains(right);
	}
	
	@Override
	public String toString() {
		return mRole + " " + mRights;
	}	
	
	/**
	 * Example: create(" 3 ", "1, 2,5") gives role 3 with rights {1, 2, 5}; any part that fails to
	 * parse, including an empty rights string, is logged and yields null.
	 */
	public static PersonRole create(String role, String rights) {
		try {
			PersonRole ret = new PersonRole();
			ret.mRole = Integer.parseInt(role.trim());
			ret.mRights = new HashSet<Integer>();
			String[] ints = rights.split(",");
			for (int i = 0; i < ints.length; i++) {
				ret.mRights.add(Integer.valueOf((ints[i].trim())));
			}
			return ret;
		} catch (Exception e) {
			Logs.e(null, e);
			Utils.log(e);
		}
		return null;
	}	
}
