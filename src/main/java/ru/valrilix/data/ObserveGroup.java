/*
 * Defines named filters over terminals and keeps per-group state for them. Each nested subclass
 * supplies a predicate (check), a string-resource id, a settings key from getUID, an analytics
 * label and a filter description. The abstract base holds the current member terminals and two
 * lazily built totals. Membership is judged by checked, which excludes hidden terminals unless
 * overridden, as GroupHidden does. setTerminals replaces the members and drops both caches, so
 * getSumm and getSummaryCash recompute from the new set on their next call. Members and caches are
 * guarded by syncObject.
 */
package ru.valrilix.data;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;

import ru.valrilix.R;
import ru.valrilix.data.celladapters.GroupsSettingsElement;
import ru.valrilix.data.celladapters.ToggleButtonCellData;
import ru.valrilix.data.xmlobjects.Cash;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.utils.DateUtils;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Safe;
import ru.valrilix.utils.Utils;

public abstract class ObserveGroup {

    /**
     * Orders by last activity time: terminals with no time come first, then the rest newest first,
     * because dst is compared to src. For example, src at 10:00 and dst at 9:00 give a negative
     * result, so src sorts first; a null dst with a non-null src gives 1, putting the null one
     * ahead.
     */
    protected static final Comparator<Terminal> DEFAULT_COMPARATOR = new Comparator<Terminal>() {
        @Override
        public int compare(Terminal src, Terminal dst) {
            int result;
            if ((dst.getLastActivityTime() == null) && (src.getLastActivityTime() == null)) {
                result = 0;
            } else if (dst.getLastActivityTime() == null) {
                result = 1;
            } else if (src.getLastActivityTime() == null) {
                result = -1;
            } else {
                result = dst.getLastActivityTime().compareTo(src.getLastActivityTime());
            }
            return result;
        }

        @Override
        public String toString() {
            return "DEFAULT_COMPARATOR";
        }
    };

    /**
     * Same rule as DEFAULT_COMPARATOR, but keyed on last payment time: missing times first, then
     * newest payment first.
     */
    protected static final Comparator<Terminal> PAYMENT_TIME_COMPARATOR = new Comparator<Terminal>() {
        @Override
        public int compare(Terminal src, Terminal dst) {
            int result;
            if ((dst.getLastPaymentTime() == null) && (src.getLastPaymentTime() == null)) {
                result = 0;
            } else if (dst.getLastPaymentTime() == null) {
                result = 1;
            } else if (src.getLastPaymentTime() == null) {
                result = -1;
            } else {
                result = dst.getLastPaymentTime().compareTo(src.getLastPaymentTime());
            }
            return result;
        }

        @Override
        public String toString() {
            return "PAYMENT_TIME_COMPARATOR";
        }
    };

    /**
     * The primary key is getSortId in ascending order; equal ids fall back to the null-first,
     * newest-activity-first rule of DEFAULT_COMPARATOR.
     */
    protected static final Comparator<Terminal> ALL_GROUP_COMPARATOR = new Comparator<Terminal>() {

        // Holds only the operands and result of the latest compare call, for toString; this static
        // instance shares the field across every sort that uses it.
        private String lastOperationDescription;

        @Override
        public int compare(Terminal src, Terminal dst) {
            int result;
            // A fresh instant is taken on each compare call, and both sort ids are computed
            // against that same instant.
            Date now = DateUtils.now();
            int s = src.getSortId(now);
            int d = dst.getSortId(now);
            lastOperationDescription = "s = " + s + ", d = " + d;

            if (s == d) {
                if ((dst.getLastActivityTime() == null) && (src.getLastActivityTime() == null)) {
                    result = 0;
                } else if (dst.getLastActivityTime() == null) {
                    result = 1;
                } else if (src.getLastActivityTime() == null) {
                    result = -1;
                } else {
                    result = dst.getLastActivityTime().compareTo(src.getLastActivityTime());
                    lastOperationDescription += " // " + result;
                }
            } else {
                // The difference of the ids gives the ascending order; for example, s = 1 and d =
                // 3 give -2, so src sorts first.
                result = s - d;
            }
            return result;
        }

        @Override
        public String toString() {
            return "ALL_GROUP_COMPARATOR " + lastOperationDescription;
        }
    };

    /**
     * Case-insensitive through default-locale lower-casing of both names; a null name would throw
     * NullPointerException.
     */
    protected static final Comparator<Terminal> ALPHABET_COMPARATOR = new Comparator<Terminal>() {
        @Override
        public int compare(Terminal src, Terminal dst) {
            return src.getName().toLowerCase().compareTo(dst.getName().toLowerCase());
        }

        @Override
        public String toString() {
            return "ALPHABET_COMPARATOR";
        }
    };

    /**
     * LinkedHashSet keeps the order in which setTerminals added the terminals and drops duplicates
     * according to Terminal's equals and hashCode.
     */
    private final Collection<Terminal> terms = new LinkedHashSet<Terminal>();
    /**
     * A single lock guards terms and both caches.
     */
    private final Object syncObject = new Object();

    /**
     * Both caches are built lazily: a null mCachedCash and an empty mCachedSumms each mean not yet
     * built.
     */
    private Cash mCachedCash = null;
    private SparseArray<Long> mCachedSumms = new SparseArray<Long>();

    /**
     * Iterator сам по себе не потокобезопасный так как не содержит все объекты вне синхронизации
     * Для использования нужно или синхронизировать все действия связанные с Iterator
     * или использовать iterator от результата iterableCopy(), который не может изменить внутренний массив
     *
     * @return коллекцию терминалов входящих в группу
     */
    public Collection<Terminal> iterableCopy() {
        // The copy is taken under the lock, so later setTerminals calls leave it unchanged; the
        // Terminal objects themselves are the same references, not copies.
        Collection<Terminal> result = new ArrayList<Terminal>();
        synchronized (syncObject) {
            result.addAll(terms);
        }
        return result;
    }

    /**
     * Получить список терминалов отсортированный по агентам
     *
     * @return список {@link HashMap} <{@link Subagent}, {@link ArrayList}<{@link Terminal}>>
     */
    public HashMap<Subagent, ArrayList<Terminal>> getTerminalsSortedBySubagent() {
        // Terminals whose subagent id has no entry in the agent map are left out of the result
        // entirely.
        HashMap<Subagent, ArrayList<Terminal>> bySubs = new HashMap<Subagent, ArrayList<Terminal>>();
        synchronized (syncObject) {
            final MySafe.Agents agents = MySafe.getAgents();
            // The agents lock is taken while syncObject is held, so this method always acquires
            // syncObject first and the agents lock second.
            final HashMap<Integer, Subagent> agts = agents.lock();
            try {
                for (Terminal terminal : terms) {
                    Subagent sa = agts.get(terminal.getSubagent());
                    if (sa != null) {
                        ArrayList<Terminal> subagentTerminals = bySubs.get(sa);
                        if (subagentTerminals == null) {
                            subagentTerminals = new ArrayList<Terminal>();
                            bySubs.put(sa, subagentTerminals);
                        }
                        subagentTerminals.add(terminal);
                    }
                }
            } finally {
                // The unlock sits in finally, so the agent map is released even if the loop
                // throws.
                agents.unlock();
            }
        }
        return bySubs;
    }

    public void setTerminals(Collection<Terminal> terminals) {
        synchronized (syncObject) {
            terms.clear();
            terms.addAll(terminals);
            // Clearing both caches here is what makes the lazy builders in getSumm and
            // getSummaryCash see the new members.
            mCachedCash = null;
            mCachedSumms.clear();
        }
    }

    public int size() {
        // Reads the size without syncObject, unlike the other accessors of terms.
        return terms.size();
    }

    public boolean isEmpty() {
        return (size() == 0);
    }

    public abstract boolean check(Terminal trm, Date now);

    /**
     * Default membership: hidden terminals never pass, and for the rest the subclass's check
     * decides.
     */
    public boolean checked(Terminal t, Date now) {
        return !t.isHidden() && check(t, now);
    }

    public abstract int getId();

    /**
     * Key for the stored visibility state read by getVisibilityState; each subclass here returns a
     * distinct constant.
     */
    public abstract int getUID();

    /**
     * Defaults to the resource id as text, and every nested subclass shown here overrides it with
     * a fixed English label.
     */
    public String getGroupIDForGA() {
        return String.valueOf(getId());
    }

    public int getVisibilityState() {
        return ToggleButtonCellData.getState(getUID());
    }

    public abstract String getFilteredDesc(Context ctx);

    public Comparator<Terminal> comparator() {
        // The alphabet setting defaults to false, so without it the group's own getComparator
        // ordering applies.
        return GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_SORT_BY_ALPHABET, false) ? ALPHABET_COMPARATOR : getComparator();
    }

    protected Comparator<Terminal> getComparator() {
        return DEFAULT_COMPARATOR;
    }

    /**
     * Sums each member's per-currency amounts into one map keyed by currency. For example,
     * {643:100} and {643:50, 840:5} give {643:150, 840:5}. The cached array itself is returned, so
     * every caller shares it.
     */
    public SparseArray<Long> getSumm() {
        synchronized (syncObject) {
            // If no member has any sums the cache stays empty, and the loop runs again on every
            // call.
            if (mCachedSumms.size() == 0) {
                // iterableCopy takes syncObject again; Java monitors are reentrant, so the same
                // thread does not block itself here.
                final Collection<Terminal> trms = iterableCopy();
                for (Terminal t : trms) {
                    SparseArray<Long> map = t.getSummMap();
                    for (int i = 0; i < map.size(); i++) {
                        int currency = map.keyAt(i);
                        long sum = map.get(currency);
                        Long cachedSumm = mCachedSumms.get(currency);
                        if (cachedSumm == null) {
                            cachedSumm = 0L;
                        }
                        sum += cachedSumm.longValue();
                        mCachedSumms.put(currency, sum);
                    }
                }
            }
            return mCachedSumms;
        }
    }

    /**
     * Merges each member's Cash into one new Cash through addCash, skipping members that return
     * null; the result is kept until setTerminals clears it.
     */
    public Cash getSummaryCash() {
        synchronized (syncObject) {
            if (mCachedCash == null) {
                final Collection<Terminal> trms = iterableCopy();
                mCachedCash = new Cash();
                for (Terminal t : trms) {
                    Cash cash = t.getCash();
                    if (cash != null) {
                        mCachedCash.addCash(cash);
                    }
                }
            }
            return mCachedCash;
        }
    }

    /**
     * Lets callers tell whether getSummaryCash would rebuild; the read is done without taking
     * syncObject.
     */
    public boolean isCashCached() {
        return (mCachedCash != null);
    }

    /**
     * Accepts every non-hidden terminal, since check is always true and the base checked removes
     * hidden ones; sorts by ALL_GROUP_COMPARATOR.
     */
    static public class GroupAllTerminals extends ObserveGroup {

        public int getId() {
            return R.string.groups_all_terminals;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_ALL_TERMINALS;
        }

        public boolean check(Terminal trm, Date now) {
            return true;
        }

        @Override
        public Comparator<Terminal> getComparator() {
            return ALL_GROUP_COMPARATOR;
        }

        @Override
        public String getGroupIDForGA() {
            return "All";
        }

        public String getFilteredDesc(Context ctx) {
            return ctx.getString(getId());
        }
    }

    /**
     * Overrides checked so that membership is exactly the hidden terminals; checked never consults
     * check here.
     */
    static public class GroupHidden extends ObserveGroup {

        @Override
        public boolean checked(Terminal t, Date now) {
            return t.isHidden();
        }

        public int getId() {
            return R.string.groups_hidden_terminals;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_HIDDEN_TERMINALS;
        }

        public boolean check(Terminal trm, Date now) {
            return true;
        }

        @Override
        public String getGroupIDForGA() {
            return "Hidden";
        }

        public String getFilteredDesc(Context ctx) {
            return ctx.getString(getId());
        }
    }

    /**
     * Membership comes from Terminal.isInGroupWarning at the given instant.
     */
    static public class GroupWarning extends ObserveGroup {

        public int getId() {
            return R.string.groups_warning;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_WARNING;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isInGroupWarning(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "Warning";
        }

        public String getFilteredDesc(Context ctx) {
            return ctx.getString(getId());
        }
    }

    /**
     * Membership comes from Terminal.isInGroupStopped at the given instant.
     */
    static public class GroupStopped extends ObserveGroup {

        public int getId() {
            return R.string.groups_stopped;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_STOPPED;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isInGroupStopped(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "Do not work";
        }

        public String getFilteredDesc(Context ctx) {
            return ctx.getString(getId());
        }
    }

    static public class GroupErrors extends ObserveGroup {
        public int getId() {
            return R.string.groups_errors;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_ERRORS;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isInGroupError(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "Errors";
        }

        public String getFilteredDesc(Context ctx) {
            // Both settings default to true. Both on give "<name>: <printer>, <cashin>", only
            // cash-in gives "<name>: <cashin>", and both off give the bare name.
            boolean showPrinterErrors = GroupsSettingsElement.getValue(GroupsSettingsElement.TSE_EMPTY_PRINTER, true);
            boolean showCashinErrors = GroupsSettingsElement.getValue(GroupsSettingsElement.TSE_EMPTY_CASHIN, true);
            return ctx.getString(getId())
                    + (showPrinterErrors ? ": " + ctx.getString(R.string.settings_terminals_empty_printer) : "")
                    + (showCashinErrors ? (showPrinterErrors ? ", " : ": ") + ctx.getString(R.string.settings_terminals_empty_cashin) : "");
        }
    }

    static public class GroupHDDErrors extends ObserveGroup {
        public int getId() {
            return R.string.groups_hdderrors;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_HDDERRORS;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isInGroupHDDError(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "HDD Error";
        }

        public String getFilteredDesc(Context ctx) {
            return ctx.getString(getId());
        }
    }

    static public class GroupCashinError extends ObserveGroup {
        public int getId() {
            return R.string.groups_cashin_errors;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_CASHIN_ERRORS;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isInGroupCashinError(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "Acceptor error";
        }

        public String getFilteredDesc(Context ctx) {
            return ctx.getString(getId());
        }
    }

    static public class GroupPrinterError extends ObserveGroup {
        public int getId() {
            return R.string.groups_printer_errors;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_PRINTER_ERRORS;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isInGroupPrinterError(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "Printer error";
        }

        public String getFilteredDesc(Context ctx) {
            return ctx.getString(getId());
        }
    }

    static public class GroupPaperOut extends ObserveGroup {
        public int getId() {
            return R.string.groups_paperout;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_PAPEROUT;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isInGroupPaperOut(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "Paper out";
        }

        public String getFilteredDesc(Context ctx) {
            return ctx.getString(getId());
        }
    }

    /**
     * The only group here that sorts by last payment time rather than activity time.
     */
    static public class GroupNoPayments extends ObserveGroup {
        public int getId() {
            return R.string.groups_no_payments;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_NO_PAYMENTS;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isInGroupNoPayments(now);
        }

        @Override
        public Comparator<Terminal> getComparator() {
            return PAYMENT_TIME_COMPARATOR;
        }

        @Override
        public String getGroupIDForGA() {
            return "No payments";
        }

        public String getFilteredDesc(Context context) {
            // The minute count comes from key_timeout_no_payments, or 30 when unset, and is
            // followed directly by the minutes label with no space.
            return context.getString(getId()) + ": " + Safe.getInteger("key_timeout_no_payments", 30) + context.getString(R.string.mins);
        }
    }

    static public class GroupWorking extends ObserveGroup {
        public int getId() {
            return R.string.groups_working;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_WORKING;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isInGroupWorking(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "Work";
        }

        public String getFilteredDesc(Context ctx) {
            return ctx.getString(getId());
        }
    }

    /**
     * Membership comes from Terminal.isSignalLost at the given instant.
     */
    static public class GroupWorkOut extends ObserveGroup {
        public int getId() {
            return R.string.groups_no_signal_long_time;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_NO_SIGNAL_LONG_TIME;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isSignalLost(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "Do not work long time";
        }

        public String getFilteredDesc(Context ctx) {
            // Hour count from "key_timeout_no_signal_longtime", 5 when unset;
            // Utils.formatDaysCount supplies the unit word for that number.
            return ctx.getString(getId()) + ": " + Safe.getInteger("key_timeout_no_signal_longtime", 5) + Utils.formatDaysCount(Safe.getInteger("key_timeout_no_signal_longtime", 5), ctx);
        }
    }

    /**
     * Membership comes from Terminal.isSignalWas at the given instant.
     */
    static public class GroupNoSignal extends ObserveGroup {
        public int getId() {
            return R.string.groups_unworking;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_UNWORKING;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isSignalWas(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "No connection";
        }

        public String getFilteredDesc(Context context) {
            // The minute count comes from key_timeout_no_signal, or 15 when unset.
            return context.getString(getId()) + ": " + Safe.getInteger("key_timeout_no_signal", 15) + context.getString(R.string.mins);
        }
    }

    public static class GroupCashinFull extends ObserveGroup {
        public int getId() {
            return R.string.groups_cashin_full;
        }

        public int getUID() {
            return GroupsSettingsElement.GSE_CASHIN_FILL;
        }

        public boolean check(Terminal trm, Date now) {
            return trm.isInGroupCashinFill(now);
        }

        @Override
        public String getGroupIDForGA() {
            return "Cashin is fill";
        }

        public String getFilteredDesc(Context ctx) {
            // Lists both fill thresholds: the note count from fillncount (950 when unset) and the
            // percentage from fillpercent (80 when unset).
            return ctx.getString(getId())
                    + ": " + Safe.getInteger("fillncount", 950) + " " + ctx.getString(R.string.settings_terminals_cashin_count)
                    + ", " + Safe.getInteger("fillpercent", 80) + " " + ctx.getString(R.string.settings_terminals_cashin_percent);
        }
    }

}
