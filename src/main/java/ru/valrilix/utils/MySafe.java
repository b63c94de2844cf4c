/*
 * Keeps one in-memory copy of each of six data sets (balances, sub-agents, result texts,
 * terminals, providers and per-terminal user strings) in static fields. It reads them from
 * app-private files through Safe.readObject and writes them back through Safe.saveObject under
 * fixed names. init must run before the getters, which return null until then. Terminals and
 * Agents let only one holder work on their map at a time, using a flag plus wait/notify on a
 * private monitor. Collections that implement Externalizable write a count and then each entry's
 * own external form.
 */
package ru.valrilix.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.valrilix.R;
import ru.valrilix.data.ObserveGroup;
import ru.valrilix.data.Subagent;
import ru.valrilix.data.xmlobjects.Balance;
import ru.valrilix.data.xmlobjects.Provider;
import ru.valrilix.data.xmlobjects.Terminal;

public class MySafe extends Safe {
	/**
	 * Process-wide caches that only the loaders below assign; each stays null until init or its
	 * loader has run.
	 */
	private static Balances tmpBalances;
	private static Terminals tmpTerminals;
	private static Results tmpResults;
	private static Agents tmpAgents;
	private static Providers tmpProviders;
	private static TerminalsUserData tmpTerminalsUserData;

	/**
	 * Names of the files in app storage; renaming one orphans the data already saved, and the
	 * loader then starts from an empty instance.
	 */
	private static final String _KEY_BALANCE = "_key_balance";
	private static final String _KEY_AGENTS = "_key_agents";
	private static final String _KEY_PROVIDERS = "_key_providers";
	private static final String _KEY_RESULTS = "_key_results";
	private static final String _KEY_TERMINALS = "_key_terminals";
	private static final String _KEY_TERMINALS_USER_DATA = "_key_terminals_user_data";

	/**
	 * Also loads Safe's temp map. Loaders skip fields already set, so repeat calls do no file
	 * reads, except for terminals while that set is empty.
	 */
	public static void init(Context ctx) {
		loadAgents(ctx);
		loadResults(ctx);
		loadTerminals(ctx);
		loadProviders(ctx);
		loadBalances(ctx);
		loadTemp(ctx);
		loadTerminalsUserData(ctx);
	}

	public static void saveBalances(Context ctx) {
		saveObject(ctx, _KEY_BALANCE, tmpBalances);
	}

	public static Balances getBalances() {
		return tmpBalances;
	}

	/**
	 * A missing file, a read or class error, or a stored null all reach here as null. That null is
	 * replaced by an empty map, so getBalances is non-null after init.
	 */
	private static Balances loadBalances(Context ctx) {
		if (tmpBalances == null) {
			tmpBalances = (Balances) readObject(ctx, _KEY_BALANCE);
			if (tmpBalances == null)
				tmpBalances = new Balances();
		}
		return tmpBalances;
	}

	public static void saveAgents(Context ctx) {
		saveObject(ctx, _KEY_AGENTS, tmpAgents);
	}

	public static Agents getAgents() {
		return tmpAgents;
	}

	private static Agents loadAgents(Context ctx) {
		if (tmpAgents == null) {
			tmpAgents = (Agents) readObject(ctx, _KEY_AGENTS);
			if (tmpAgents == null)
				tmpAgents = new Agents();
		}
		return tmpAgents;
	}

	public static void saveResults(Context ctx) {
		saveObject(ctx, _KEY_RESULTS, tmpResults);
	}

	public static Results getResults() {
		return tmpResults;
	}

	private static Results loadResults(Context ctx) {
		if (tmpResults == null) {
			tmpResults = (Results) readObject(ctx, _KEY_RESULTS);
			if (tmpResults == null)
				tmpResults = new Results();
		}
		return tmpResults;
	}

	// ///////////////////////////////////////////////////////////////////
	public static void saveTerminals(Context ctx) {
		saveObject(ctx, _KEY_TERMINALS, tmpTerminals);
	}

	public static Terminals getTerminals() {
		return tmpTerminals;
	}

	private static Terminals loadTerminals(Context ctx) {
		// Unlike the other loaders, this one re-reads while the cached set is empty and treats an
		// empty stored set like a missing file.
		if (tmpTerminals == null || tmpTerminals.mTerminals.size() == 0) {
			tmpTerminals = (Terminals) readObject(ctx, _KEY_TERMINALS);
			if (tmpTerminals == null || tmpTerminals.mTerminals.size() == 0)
				tmpTerminals = new Terminals();
		}
		return tmpTerminals;
	}

	// ///////////////////////////////////////////////////////////////////
	public static void saveProviders(Context ctx) {
		saveObject(ctx, _KEY_PROVIDERS, tmpProviders);
	}

	public static Providers getProviders() {
		return tmpProviders;
	}

	private static Providers loadProviders(Context ctx) {
		if (tmpProviders == null) {
			tmpProviders = (Providers) readObject(ctx, _KEY_PROVIDERS);
			if (tmpProviders == null)
				tmpProviders = new Providers();
		}
		return tmpProviders;
	}

	// ///////////////////////////////////////////////////////////////////
	public static void saveTerminalsUserData(Context ctx) {
		saveObject(ctx, _KEY_TERMINALS_USER_DATA, tmpTerminalsUserData);
	}

	public static TerminalsUserData getTerminalsUserData() {
		return tmpTerminalsUserData;
	}

	private static TerminalsUserData loadTerminalsUserData(Context ctx) {
		if (tmpTerminalsUserData == null) {
			tmpTerminalsUserData = (TerminalsUserData) readObject(ctx,
					_KEY_TERMINALS_USER_DATA);
			if (tmpTerminalsUserData == null)
				tmpTerminalsUserData = new TerminalsUserData();
		}
		return tmpTerminalsUserData;
	}

	// ===================================================================
	public static class Balances extends HashMap<Integer, Balance> {

		/**
		 * Looks up by the sub-agent's id and writes its name into the stored Balance itself, so
		 * the change stays in the map and is saved with it. Returns null when no balance is stored
		 * for that id.
		 */
		public Balance getBalance(Subagent key) {
			Balance res = super.get(key.getId());
			if (res != null)
				res.setAgent_name(key.getName());

			return res;
		}
	}

	// ===================================================================
	public static class TerminalsUserData extends HashMap<String, String>
			implements Externalizable {

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Layout is an int count, then key and value objects alternating; readExternal reads
			// in the same order, so the two must change together.
			out.writeInt(size());
			for (String key : keySet()) {
				out.writeObject(key);
				out.writeObject(get(key));
			}
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				String key = (String) in.readObject();
				String val = (String) in.readObject();
				put(key, val);
			}
		}
	}

	// ===================================================================
	public static class Providers extends HashMap<Integer, Provider> implements
			Externalizable {

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Providers are written without their map keys; on read each entry is re-keyed by its
			// own getId().
			out.writeInt(size());
			for (Externalizable entry : values())
				entry.writeExternal(out);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			final int count = in.readInt();
			for (int i = 0; i < count; i++) {
				Provider entry = new Provider();
				entry.readExternal(in);
				put(entry.getId(), entry);
			}
		}

	}

	// ===================================================================
	public static class Terminals implements Externalizable {

		private final LockedTerminals mTerminals = new LockedTerminals();
		/**
		 * mLocked is true from lock() until LockedTerminals.unlock(). It is read and written only
		 * while holding syncObject, and the accessors below wait on that monitor until it clears.
		 */
		private final Object syncObject = new Object();
		private boolean mLocked = false;

		/**
		 * Merges fetched terminals into the map under the lock. It returns true when the map
		 * started empty or a new terminal was added; updates alone give false. Known terminals get
		 * the new fields copied into the existing object, so references held elsewhere see them.
		 */
		public boolean syncSetTerminals(Collection<Terminal> values) {
			boolean res = false;
			LockedTerminals terminals = lock();
			try {
				// Inside the lock the map is used directly, because the public get, isEmpty and
				// size would wait on mLocked, which this thread holds, and never return.
				Logs.i(this, "syncSetTerminals");
				// If the collection is empty then we had not terminals yet
				res = mTerminals.isEmpty();

				// Example: map {5}; list [5, 7 with a time set, 9 with time 0] gives 5 updated, 7
				// added and 9 dropped, and the method returns true.
				for (Terminal terminal : values) {
					Terminal known = terminals.get(terminal.getTerminalId());
					// terminal was presented in our collection - just update
					// it!
					if (known != null) {
						known.copyFrom(terminal);
					} else {
						// This terminal was not presented and its last activity time is set
						if (terminal.getLastActivityTime() != null
								&& terminal.getLastActivityTime().getTime() != 0) {
							mTerminals.put(terminal.getTerminalId(), terminal);
							res = true;
						}
					}
				}
			} finally {
				// Released in finally so an exception in the loop does not leave every other
				// accessor waiting forever.
				terminals.unlock();
			}
			return res;
		}

		/**
		 * Filters by group.checked(terminal, now), sorts the matches with the group's comparator
		 * and passes the list to the group, all under the lock so the map cannot change during the
		 * scan.
		 */
		public void refreshGroup(ObserveGroup group, Date now) {
			LockedTerminals terminals = lock();
			try {
				List<Terminal> accepted = new ArrayList<Terminal>();
				for (Terminal terminal : terminals.values()) {
					if (group.checked(terminal, now))
						accepted.add(terminal);
				}

				// If the comparator throws, its description and the exception are logged, and the
				// list is still handed to the group.
				try {
					Collections.sort(accepted, group.comparator());
				} catch (Exception e) {
					Logs.i(this, "comparator: " + group.comparator());
					Utils.log(e);
				}

				group.setTerminals(accepted);
			} finally {
				terminals.unlock();
			}
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(mTerminals.size());
			for (Externalizable entry : mTerminals.values())
				entry.writeExternal(out);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			final int count = in.readInt();
			for (int i = 0; i < count; i++) {
				Terminal entry = new Terminal();
				entry.readExternal(in);
				mTerminals.put(entry.getTerminalId(), entry);
			}
		}

		/**
		 * These accessors wait in one-second slices until no holder has the lock, then act while
		 * holding syncObject; the timeout only makes the flag be re-checked.
		 */
		public void clear() {
			synchronized (syncObject) {
				while (mLocked) {
					try {
						syncObject.wait(1000);
					} catch (Exception e) {
						Utils.log(e);
					}
				}
				mTerminals.clear();
			}
		}

		public Terminal get(Integer key) {
			synchronized (syncObject) {
				while (mLocked) {
					try {
						syncObject.wait(1000);
					} catch (Exception e) {
						Utils.log(e);
					}
				}
				return mTerminals.get(key);
			}
		}

		public boolean isEmpty() {
			synchronized (syncObject) {
				while (mLocked) {
					try {
						syncObject.wait(1000);
					} catch (Exception e) {
						Utils.log(e);
					}
				}
				return mTerminals.isEmpty();
			}
		}

		public int size() {
			synchronized (syncObject) {
				while (mLocked) {
					try {
						syncObject.wait(1000);
					} catch (Exception e) {
						Utils.log(e);
					}
				}
				return mTerminals.size();
			}
		}

		/**
		 * Returns the live map, not a copy, and the caller owns it until unlock, normally called
		 * in finally. The flag is not tied to a thread, so calling lock again before unlock, even
		 * from the same thread, never returns.
		 */
		public LockedTerminals lock() {
			synchronized (syncObject) {
				while (mLocked) {
					try {
						syncObject.wait(1000);
					} catch (Exception e) {
						Utils.log(e);
					}
				}
				mLocked = true;
				syncObject.notifyAll();
			}
			return mTerminals;
		}

		/**
		 * As an inner class, each map is bound to its Terminals instance, so unlock clears that
		 * instance's flag and wakes its waiters.
		 */
		public class LockedTerminals extends HashMap<Integer, Terminal> {
			public void unlock() {
				synchronized (syncObject) {
					mLocked = false;
					syncObject.notifyAll();
				}
			}
		}
	}

	// ===================================================================
	public static class Results extends HashMap<Integer, String> {

		/**
		 * Stored text for the code wins. A missing or empty entry falls back to a string resource
		 * for a fixed set of codes, and any other code returns what the map held (null or empty).
		 * Example: code 11 with nothing stored gives err_11, while code 0 shares err_202's text.
		 */
		public String getResult(Context ctx, int code) {
			String result = get(code);
			if(TextUtils.isEmpty(result)){
				// TODO make the list of errors
				switch (code) {
					case 0: result = ctx.getString(R.string.err_202); break;
					case 11: result = ctx.getString(R.string.err_11); break;
					case 133: result = ctx.getString(R.string.err_133); break;
					case 150: result = ctx.getString(R.string.err_150); break;
					case 151: result = ctx.getString(R.string.err_151); break;
					case 153: result = ctx.getString(R.string.err_153); break;
					case 202: result = ctx.getString(R.string.err_202); break;
					case 245: result = ctx.getString(R.string.err_245); break;
					case 246: result = ctx.getString(R.string.err_246); break;
					case 300: result = ctx.getString(R.string.err_300); break;
					case 1001: result = ctx.getString(R.string.err_1001); break;
					case 1002: result = ctx.getString(R.string.err_1002); break;
					case 1003: result = ctx.getString(R.string.err_1003); break;
					case 1004: result = ctx.getString(R.string.err_1004); break;
					
				}
			}
			return result;
		}
	}

	// ===================================================================
	public static class Agents implements Externalizable {
		/**
		 * Same flag-and-monitor scheme as Terminals, but lock() hands out the raw map and unlock
		 * lives on Agents; only unlock notifies waiters.
		 */
		private final Object mSync = new Object();
		private HashMap<Integer, Subagent> mSubs = new HashMap<Integer, Subagent>();
		private boolean mLocked = false;

		public HashMap<Integer, Subagent> lock() {
			synchronized (mSync) {
				while (mLocked) {
					try {
						mSync.wait(1000);
					} catch (Exception e) {
						Utils.log(e);
					}
				}
				mLocked = true;
			}
			return mSubs;
		}

		public void unlock() {
			synchronized (mSync) {
				mLocked = false;
				mSync.notifyAll();
			}
		}

		/**
		 * clear and isEmpty take the lock themselves, so calling them while already holding it
		 * blocks forever.
		 */
		public void clear() {
			lock();
			try {
				mSubs.clear();
			} finally {
				unlock();
			}
		}

		public boolean isEmpty() {
			lock();
			try {
				return mSubs.isEmpty();
			} finally {
				unlock();
			}
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(mSubs.size());
			for (Externalizable entry : mSubs.values())
				entry.writeExternal(out);
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			final int count = in.readInt();
			for (int i = 0; i < count; i++) {
				Subagent entry = new Subagent();
				entry.readExternal(in);
				mSubs.put(entry.getId(), entry);
			}
		}

		/**
		 * Attaches each sub-agent to the parent found by its parent id unless getParent is already
		 * set, then returns the ids whose parent id is not a key. Example: 1 (parent 0), 2 and 3
		 * (parent 1), no 0: 2 and 3 go under 1, and the result is [1].
		 */
		public List<Integer> findRoots() {
			ArrayList<Integer> list = new ArrayList<Integer>();
			lock();
			try {
				for (Subagent sa : mSubs.values()) {
					Subagent parent = mSubs.get(sa.getParentId());
					if (parent != null && sa.getParent() == null) {
						// set sub agent to parent
						parent.add(sa);
					}
				}

				for (Subagent sa : mSubs.values()) {
					if (!mSubs.containsKey(sa.getParentId()))
						list.add(sa.getId());
				}
			} finally {
				unlock();
			}

			return list;
		}
	}

}
