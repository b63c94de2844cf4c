/*
 * Holds an operator account mapped from XML, including its roles, and stores it on the device
 * through Safe under a key built from "person" plus an int. Role checks scan the role list for a
 * fixed right id or role id.
 */
package ru.valrilix.data.xmlobjects;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import ru.valrilix.auth.Auth;
import ru.valrilix.utils.Safe;
import ru.valrilix.utils.Utils;
import ru.valrilix.xmla.XmlAttribute;
import ru.valrilix.xmla.XmlList;
import ru.valrilix.xmla.XmlValue;

public class Person implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static class Role {
				
		@XmlAttribute("right_id")
		String mRightId;
		
		@XmlValue("role")
		int mRoleId;
	}
	
	@XmlAttribute("id") 
	private int mId;
	
	@XmlAttribute("agent")
	private int mAgentId;
	
	@XmlAttribute("enabled")
	private boolean isEnabled;
	
	@XmlAttribute("name")
	private String mName;
	
	@XmlAttribute("login")
	private String mLogin;
	
	/**
	 * Transient, so Java serialization through save leaves it out and a Person returned by load
	 * has it null; only XML mapping fills it.
	 */
	@XmlList("role")
	private transient ArrayList<Role> mRoles;
	
	public transient Auth mAuth;
	
	private static final String KEY = "person";
	
	/**
	 * Any exception while reading is logged and turned into null, so callers must handle a missing
	 * entry.
	 */
	public static Person load(Context ctx, int key) {
		try {
            return (Person)Safe.readObject(ctx, KEY + key);
        } catch (Exception e) {
            Utils.log(e);
            return null;
        }
	}
	
	public int getAgentId() {
		return mAgentId;
	}
	
	public boolean save(Context ctx, int key) {
        return Safe.saveObject(ctx, KEY + key, this);
    }
	
	public static void clear(Context ctx, int key) {
		// Removes the entry save wrote under "person" plus the key.
		Safe.removeObject(ctx, KEY + key);
	}
	
	public String toString() {
		return " " + mId + " " + mAgentId + " " + isEnabled + " " + mName + " " + mLogin + " " + mRoles; 
	}
	
	public boolean isRestricted() {
		for (Role r : mRoles) {
			// Matches on a substring of the right id text, so any right id containing 10150
			// counts.
			if (r.mRightId.contains("10150")) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isObserver() {
		for (Role r : mRoles) {
			if (r.mRoleId == 9) { 
				return true;
			}
		}
		return false;
	}
}
