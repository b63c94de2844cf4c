/*
 * Exercises the observer's payment and cash-out searches, their result lists, details and
 * statistics, under Robolectric through the SignedIn helpers. set and choose tap numbered rows of
 * the search form and act in the picker each row opens. search presses the button and collects the
 * sorted ids of the result list, and idsOf computes the expected ids from the records
 * host.service() last served. mObserver holds the ObserverActivity that every helper drives, so
 * each test assigns it first. uncrashed turns an exception that escapes to the thread's handler
 * into a test failure, and forget removes a stored terminal so that a detail's link has to load
 * it.
 */
package ru.valrilix.fragments.payments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.jjoe64.graphview.GraphView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.*;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ru.valrilix.AppHost;
import ru.valrilix.R;
import ru.valrilix.activities.ObserverActivity;
import ru.valrilix.activities.utils.PeriodSelectorActivity;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.xmlobjects.*;
import ru.valrilix.fragments.ProvidersFragment;
import ru.valrilix.fragments.cmn.QiwiAdaptedListFragment;
import ru.valrilix.fragments.observer.QiwiTerminalFragment;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.periods.MonthPeriod;
import ru.valrilix.utils.periods.Period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.valrilix.SignedIn.*;

/** Payment and cash-out searches, their lists, details and statistics, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * A day in milliseconds; dividing and then multiplying by it truncates a time to the start of
     * its UTC day.
     */
    private static final long DAY = Period.MILLIS_PER_DAY;

    @Rule
    public AppHost host = new AppHost(true);

    /**
     * Assigned at the start of each test; the helpers read it, so calling them before that fails.
     */
    private ObserverActivity mObserver;

    /** Taps a row of the search form, and does act in the picker it opens. */
    private void set(long row, Consumer<Activity> act) {
        // row is matched as the form list's item id. Judging by the tests, 1 selects the account,
        // 2 the period and 3 the terminal.
        clickId(list(shown(mObserver)), row);
        pick(mObserver, act);
    }

    /** Taps a row of the search form and picks the row id of its picker's list. */
    private void choose(long row, long id) {
        set(row, p -> clickId(list(p), id));
    }

    /** Searches as the form is set: the sorted ids the result list shows, none when nothing is found. */
    private List<Long> search() {
        // Clearing old toasts first keeps an earlier search's message from ending the wait at
        // once.
        ShadowToast.reset();
        shown(mObserver).getView().findViewById(R.id.button).performClick();
        // payments: not ready once, then a window of 100 every three seconds
        waitLong(() -> shown(mObserver) instanceof QiwiAdaptedListFragment || ShadowToast.getLatestToast() != null, 40);
        // When only a toast appears, nothing was found, and the result is an empty list.
        List<Long> ids = shown(mObserver) instanceof QiwiAdaptedListFragment ? ids(list(shown(mObserver))) : new ArrayList<>();
        // Going back returns to the search form, so the next set or choose acts on the form again.
        if (!ids.isEmpty())
            mObserver.onBackPressed();
        // Sorting in natural order makes the result comparable with idsOf's sorted lists.
        ids.sort(null);
        return ids;
    }

    /**
     * Serves payments and cash-outs alike. Any element that is not a Payment is cast to Cashout.
     * Ids are sorted, and duplicates are kept.
     */
    private static <T> List<Long> idsOf(Collection<T> all, Predicate<T> match) {
        return all.stream().filter(match).map(x -> x instanceof Payment ? ((Payment) x).getId() : ((Cashout) x).getId()).sorted().collect(Collectors.toList());
    }

    private static boolean restricted(int terminal) {
        // A terminal counts as restricted when its stored subagent is 101 or 103; the searches of
        // the second, restricted account are expected to return exactly these.
        return Arrays.asList(101, 103).contains(MySafe.getTerminals().get(terminal).getSubagent());
    }

    /** Drops a terminal from the stored ones, as before the first terminal update. */
    private static void forget(int terminal) {
        // The stored terminals are changed only between lock and unlock.
        MySafe.Terminals.LockedTerminals stored = MySafe.getTerminals().lock();
        stored.remove(terminal);
        stored.unlock();
    }

    /** Runs steps as on a phone, where an exception that reaches the main thread's top ends the app: here the test. */
    private static void uncrashed(Runnable steps) {
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            // Rethrowing as AssertionError makes an exception that the app lets escape fail the
            // test.
            throw new AssertionError(e);
        });
        try {
            steps.run();
        } finally {
            // Removing the handler in finally keeps it from affecting later steps on the same
            // thread.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }

    /** In a detail, taps the link to a terminal not stored and goes back before it arrives. */
    private void backBeforeTheTerminal(int link, int terminal) {
        // The tap starts loading the terminal, and back leaves the detail at once. Waiting until
        // the terminal is stored lets the late answer arrive, and the result list must still be
        // shown.
        uncrashed(() -> {
            shown(mObserver).getView().findViewById(link).performClick();
            mObserver.onBackPressed();
            AppHost.waitUntil(() -> MySafe.getTerminals().get(terminal) != null);
            assertTrue(shown(mObserver) instanceof QiwiAdaptedListFragment);
        });
        // The terminal is dropped again, so the caller's next tap on the same link also has to
        // load it.
        forget(terminal);
    }

    private static long today() {
        // For example, a time of 1.5 days is cut down to 1 DAY, the start of that UTC day.
        return System.currentTimeMillis() / DAY * DAY;
    }

    /** In a date or time dialog, sets the UTC day, or hour and minute, then OK. */
    private static void dialog(Activity d, long day, int hour, int minute) {
        // A UTC calendar reads the date fields of a day truncated by today() as that same day.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(day);
        View root = d.getWindow().getDecorView();
        // A positive day sets the date picker and ignores hour and minute; a day of 0 sets the
        // time picker instead.
        if (day > 0)
            find(root, DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        else {
            find(root, TimePicker.class).setCurrentHour(hour);
            find(root, TimePicker.class).setCurrentMinute(minute);
        }
        d.findViewById(R.id.btnOk).performClick();
    }

    private static void type(Activity edit, String text) {
        ((EditText) edit.findViewById(R.id.edittext)).setText(text);
        // Saving the editor applies the text; the tests pass an empty string to clear a text
        // filter.
        edit.findViewById(R.id.et_save).performClick();
    }

    @Test
    public void eachFilterGivesExactlyTheMatchingPayments() {
        mObserver = observer();
        // The second, restricted account lets the account row switch between two accounts.
        addAccount(mObserver, "restricted", "restricted123", "10002");
        section(mObserver, R.string.observer_activity_tab_payments_name);
        choose(2, Period.PERIOD_MONTH);
        search();
        // The month search's served payments become the reference list for every filter below.
        List<Payment> all = new ArrayList<>(host.service().getLastPayments());
        // the stand-in's 30 days, in three windows of 100
        assertEquals(260, idsOf(all, p -> true).stream().distinct().count());

        choose(3, 2007);
        // Row 23 is tapped with terminal 2007 chosen, and only type-0 payments of that terminal
        // must come back. It is tapped again after terminal 0 is chosen, before the next filters.
        clickId(list(shown(mObserver)), 23);
        assertEquals(idsOf(all, p -> p.getTerminalId() == 2007 && p.getTxnType() == 0), search());
        choose(3, 0);
        clickId(list(shown(mObserver)), 23);

        set(22, p -> {
            // the pull loads the providers
            ((ProvidersFragment) shown((FragmentActivity) p)).onRefresh();
            // The provider list must hold more than one row before id 1 is picked.
            AppHost.waitUntil(() -> list(p).getAdapter().getCount() > 1);
            clickId(list(p), 1);
        });
        // Account index 1 is the restricted account added above.
        choose(1, AuthManager.instance(mObserver).get(1).getId());
        long today = today();
        int[] buttons = {R.id.button, R.id.button2, R.id.button3, R.id.button4};
        // Each button is paired with a day, hour and minute. A nonzero day goes to the date dialog
        // and a zero day to the time dialog, so the period runs from 12 days ago at 06:30 to 4
        // days ago at 18:00.
        long[][] values = {{today - 12 * DAY, 0, 0}, {0, 6, 30}, {today - 4 * DAY, 0, 0}, {0, 18, 0}};
        set(2, p -> {
            clickId(list(p), Period.PERIOD_CUSTOM);
            pick(p, c -> {
                for (int i = 0; i < 4; i++) {
                    c.findViewById(buttons[i]).performClick();
                    long[] v = values[i];
                    pick(c, d -> dialog(d, v[0], (int) v[1], (int) v[2]));
                }
                // button5 accepts the custom period once all four values are set.
                c.findViewById(R.id.button5).performClick();
            });
        });
        // the period's bounds hold the wall clock's fields as UTC
        long from = (today - 12 * DAY) / 1000 + 390 * 60, to = (today - 4 * DAY) / 1000 + 18 * 3600;
        // A payment's instant is shifted by the default zone's offset at that instant, so its
        // wall-clock seconds compare with the bounds. For example, 390 * 60 seconds is 06:30, and
        // both ends are inclusive.
        Predicate<Payment> within = p -> {
            long t = p.getTxnDate().getTime(), wall = (t + TimeZone.getDefault().getOffset(t)) / 1000;
            return wall >= from && wall <= to;
        };
        // The provider, period and account filters must combine: provider 1, within the period, on
        // a restricted terminal.
        assertEquals(idsOf(all, p -> p.getProvider() == 1 && within.test(p) && restricted(p.getTerminalId())), search());
        // Provider, account and period are reset before the text filters are tried.
        choose(22, 0);
        choose(1, AuthManager.instance(mObserver).get(0).getId());
        choose(2, Period.PERIOD_MONTH);

        set(20, p -> type(p, "9001234567"));
        assertEquals(idsOf(all, p -> p.getAccount().equals("9001234567")), search());
        set(20, p -> type(p, ""));
        // Searching by one payment's id must find exactly that payment.
        long txn = all.get(100).getId();
        set(21, p -> type(p, String.valueOf(txn)));
        assertEquals(Arrays.asList(txn), search());
    }

    @Test
    public void resultsFilterDetailAndStatistics() throws Exception {
        mObserver = observer();
        section(mObserver, R.string.observer_activity_tab_payments_name);
        choose(2, Period.PERIOD_WEEK);
        // The search is started here directly, because search() would go back and leave the list.
        shown(mObserver).getView().findViewById(R.id.button).performClick();
        waitLong(() -> shown(mObserver) instanceof QiwiPaymentsListFragment, 40);
        List<Payment> found = new ArrayList<>(host.service().getLastPayments());
        ListView list = list(shown(mObserver));
        // The list must show every payment served, before any filtering.
        assertEquals(found.size(), list.getAdapter().getCount());

        // the search field filters on the provider's name and on the account
        SearchView sv = (SearchView) MenuItemCompat.getActionView(shadowOf(mObserver).getOptionsMenu().findItem(R.id.action_search));
        // The query is set without submitting. The filter must then keep exactly the payments of
        // provider 101, and the second query exactly those of that account.
        sv.setQuery("интернет", false);
        assertEquals(idsOf(found, p -> p.getProvider() == 101), ids(list).stream().sorted().collect(Collectors.toList()));
        sv.setQuery("9001234567", false);
        assertEquals(idsOf(found, p -> p.getAccount().equals("9001234567")), ids(list).stream().sorted().collect(Collectors.toList()));
        sv.setQuery("нет такого", false);
        // A query that matches nothing empties the adapter, and the empty query restores every row
        // for the detail tap below.
        assertEquals(0, list.getAdapter().getCount());
        sv.setQuery("", false);

        // a payment's detail, and its link to a terminal not stored yet
        Payment pay = found.get(0);
        // Dropping the terminal first means the detail link has to load it.
        forget(pay.getTerminalId());
        clickId(list, pay.getId());
        backBeforeTheTerminal(R.id.textView8, pay.getTerminalId());
        clickId(list(shown(mObserver)), pay.getId());
        View detail = shown(mObserver).getView();
        // The detail shows the id after '#', the terminal in brackets, and then the account.
        assertEquals(Arrays.asList("#" + pay.getId(), "[" + pay.getTerminalId() + "]", pay.getAccount()),
                Arrays.asList(text(detail, R.id.textView4), text(detail, R.id.textView8), text(detail, R.id.textView10)));
        detail.findViewById(R.id.textView8).performClick();
        AppHost.waitUntil(() -> shown(mObserver) instanceof QiwiTerminalFragment);
        assertEquals(pay.getTerminalId(), ((Terminal) shown(mObserver).getArguments().getSerializable("trm")).getTerminalId());
        mObserver.onBackPressed();
        // The first back leaves the terminal and the second leaves the detail, so statistics opens
        // from the list.
        mObserver.onBackPressed();

        // statistics: totals, counts by type and status, the commission graph
        shadowOf(mObserver).clickMenuItem(R.string.payments_statistics);
        View stat = shown(mObserver).getView();
        // Amounts are summed in minor units and shown as currency 643. The commission is paid
        // minus credited.
        long paid = found.stream().mapToLong(Payment::getFromAmount).sum(), credited = found.stream().mapToLong(Payment::getToAmount).sum();
        assertEquals(Arrays.asList(String.valueOf(found.size()), new Money(paid, 643).toFullString(), new Money(credited, 643).toFullString()),
                Arrays.asList(text(stat, R.id.textView2), text(stat, R.id.linearLayout1), text(stat, R.id.linearLayout2)));
        String[] types = mObserver.getResources().getStringArray(R.array.txn_type), statuses = mObserver.getResources().getStringArray(R.array.PaymentStatusStat);
        Map<String, Long> expected = new TreeMap<>(), shownCounts = new TreeMap<>();
        // Expected counts are keyed "type/status", using the names from the two string arrays
        // indexed by the payment's type and status.
        found.forEach(p -> expected.merge(types[p.getTxnType()] + "/" + statuses[p.getStatus()], 1L, Long::sum));
        ViewGroup rows = stat.findViewById(R.id.linearLayout3);
        String type = null;
        // A plain TextView row names a type. Each following row that holds imageView1 gives a
        // status name and its count under that type. Other rows are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> row = texts(rows.getChildAt(i));
            if (rows.getChildAt(i) instanceof TextView)
                type = row.get(0);
            else if (rows.getChildAt(i).findViewById(R.id.imageView1) != null)
                shownCounts.put(type + "/" + row.get(0), Long.parseLong(row.get(1)));
        }
        assertEquals(expected, shownCounts);
        GraphView graph = find(stat, GraphView.class);
        // Tapping imageView makes the commission graph visible.
        stat.findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, graph.getVisibility());
        // the running commission, in whole roubles, ends at the total
        assertEquals((paid - credited) / 100, (long) graph.getSeries().get(0).getHighestValueY());

        // one payment credited in another currency: both credited totals are shown
        mObserver.onBackPressed();
        // to_curr is changed by reflection on one of the served payments, in place, so the next
        // statistics view sees it. Since 840 differs from 643, the credited total splits into two
        // rows.
        Field to = Payment.class.getDeclaredField("to_curr");
        to.setAccessible(true);
        to.setInt(found.get(0), 840);
        shadowOf(mObserver).clickMenuItem(R.string.payments_statistics);
        assertEquals(2, ((ViewGroup) shown(mObserver).getView().findViewById(R.id.linearLayout2)).getChildCount());
    }

    @Test
    public void cashOutSearchDetailAndStatistics() {
        mObserver = observer();
        addAccount(mObserver, "restricted", "restricted123", "10002");
        section(mObserver, R.string.observer_activity_tab_cashouts_name);
        choose(2, Period.PERIOD_MONTH);
        List<Long> shown = search();
        List<Cashout> all = new ArrayList<>(host.service().getLastCashouts());
        // The month search must show every cash-out served, 25 of them.
        assertEquals(idsOf(all, c -> true), shown);
        assertEquals(25, shown.size());
        choose(1, AuthManager.instance(mObserver).get(1).getId());
        // Switching to the restricted account must leave only the cash-outs of restricted
        // terminals.
        assertEquals(idsOf(all, c -> restricted(c.getTerminal())), search());
        choose(1, AuthManager.instance(mObserver).get(0).getId());
        choose(2, Period.PERIOD_WEEK);
        choose(3, 2001);
        // weekAgo is today's UTC midnight minus 7 days, the same start that the week preset is
        // expected to give in periodPickerPresetsAndCustom.
        long weekAgo = today() - 7 * DAY;
        assertEquals(idsOf(all, c -> c.getTerminal() == 2001 && c.getDate().getTime() >= weekAgo), search());
        choose(3, 2003);
        // Terminal 2003 has nothing in the week, so the list is empty and the latest toast must be
        // the not-found message.
        assertEquals(0, search().size());
        assertEquals(mObserver.getString(R.string.cashouts_not_found), ShadowToast.getTextOfLatestToast());

        // a cash-out's notes and coins, and its link to a terminal not stored yet
        choose(3, 0);
        choose(2, Period.PERIOD_MONTH);
        // The search is started directly so the list stays shown for the detail taps.
        shown(mObserver).getView().findViewById(R.id.button).performClick();
        AppHost.waitUntil(() -> shown(mObserver) instanceof QiwiAdaptedListFragment);
        // get() throws if no served cash-out belongs to terminal 2001.
        Cashout c = all.stream().filter(x -> x.getTerminal() == 2001).findFirst().get();
        forget(2001);
        clickId(list(shown(mObserver)), c.getId());
        backBeforeTheTerminal(R.id.textView7, 2001);
        clickId(list(shown(mObserver)), c.getId());
        View detail = shown(mObserver).getView();
        Cash.Currency rub = c.getCurrencyAt(0);
        List<String> numbers = new ArrayList<>();
        // Builds the expected numbers: for notes and then coins, the count and the sum, then each
        // nominal from the last index down with its count. Note values use toString and coin
        // values toFullString.
        for (int k = 0; k < 2; k++) {
            numbers.addAll(Arrays.asList(String.valueOf(k == 0 ? rub.getNotesCount() : rub.getCoinsCount()), (k == 0 ? rub.getNotesSumm() : rub.getCoinsSumm()).toString()));
            for (int i = (k == 0 ? rub.getNotesNominals() : rub.getCoinsNominals()) - 1; i >= 0; i--) {
                Cash.Nominal n = k == 0 ? rub.getNotesNominal(i) : rub.getCoinsNominal(i);
                numbers.addAll(Arrays.asList(k == 0 ? n.getValue().toString() : n.getValue().toFullString(), String.valueOf(n.getCount())));
            }
        }
        // Only texts that start with a digit are compared, so labels drop out, and their order
        // must match the detail's layout.
        assertEquals(numbers, texts(detail.findViewById(R.id.cashoutData)).stream().filter(t -> t.matches("[0-9].*")).collect(Collectors.toList()));
        assertEquals(Arrays.asList(rub.getCommonSumm().toString(), "[2001]"), Arrays.asList(text(detail, R.id.summs), text(detail, R.id.textView7)));
        detail.findViewById(R.id.textView7).performClick();
        AppHost.waitUntil(() -> shown(mObserver) instanceof QiwiTerminalFragment);
        assertEquals(2001, ((Terminal) shown(mObserver).getArguments().getSerializable("trm")).getTerminalId());
        mObserver.onBackPressed();
        mObserver.onBackPressed();

        shadowOf(mObserver).clickMenuItem(R.string.cashouts_statistics);
        View stat = shown(mObserver).getView();
        // The total sums each cash-out's first currency in minor units.
        long total = all.stream().mapToLong(x -> x.getCurrencyAt(0).getCommonSumm().getValue()).sum();
        // The two counts carry a leading space, and terminals are counted once each.
        assertEquals(Arrays.asList(" " + all.size(), " " + all.stream().map(Cashout::getTerminal).distinct().count(), new Money(total, 643).toString()), Arrays.asList(text(stat, R.id.textView6),
                text(stat, R.id.textView7), text(stat, R.id.summs)));

        // the search forms left while their searches run
        uncrashed(() -> {
            // Each form's search is started, and the balance section replaces the form before
            // results arrive.
            for (int form : new int[]{R.string.observer_activity_tab_payments_name, R.string.observer_activity_tab_cashouts_name}) {
                section(mObserver, form).getView().findViewById(R.id.button).performClick();
                section(mObserver, R.string.observer_activity_tab_balance_name);
            }
            // The test waits until the service reports neither search running. A waitUntil with an
            // always-true condition then follows, still inside uncrashed, so whatever it runs is
            // covered too.
            waitLong(() -> !host.service().isPaymentsSearch() && !host.service().isCashoutsSearch(), 40);
            AppHost.waitUntil(() -> true);
        });
    }

    @Test
    public void periodPickerPresetsAndCustom() {
        // The month period is handed to the picker as the current period. Its begin is the
        // expected start for custom, which opens from it.
        Period month = new MonthPeriod();
        // end is the last millisecond of today's UTC day.
        long today = today(), end = today + DAY - 1;
        // Bounds follow the type order from PERIOD_TODAY: today, then yesterday ending a
        // millisecond before today, then the last 7 and 30 days up to today's end, then custom
        // from the month's begin. bounds[type - 1] pairs the first entry with PERIOD_TODAY.
        long[][] bounds = {{today, end}, {today - DAY, today - 1}, {today - 7 * DAY, end}, {today - 30 * DAY, end}, {month.getBeginDate().getTime(), end}};
        for (int type = Period.PERIOD_TODAY; type <= Period.PERIOD_CUSTOM; type++) {
            // Each type gets a fresh picker, and every picker is given the same month as its
            // current period.
            PeriodSelectorActivity picker = Robolectric.buildActivity(PeriodSelectorActivity.class, new Intent().putExtra("period", month)).setup().get();
            clickId(list(picker), type);
            if (type == Period.PERIOD_CUSTOM)
                // the custom editor starts from the current period, and its result is passed on
                pick(picker, c -> c.findViewById(R.id.button5).performClick());
            // Every choice, custom included, must return RESULT_OK with the chosen period in the
            // "period" extra.
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            Period got = (Period) shadowOf(picker).getResultIntent().getSerializableExtra("period");
            assertEquals(Arrays.asList((long) type, bounds[type - 1][0], bounds[type - 1][1]),
                    Arrays.asList((long) got.getPeriodType(), got.getBeginDate().getTime(), got.getEndDate().getTime()));
        }
    }
}
