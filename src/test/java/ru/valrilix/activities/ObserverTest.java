/*
 * The tests run against the local gateway that AppHost starts, and each one begins from cleared
 * data. Accounts are checked with the gateway and saved directly, then the launcher opens the
 * observer. The tests drive it through its menu ids, list row ids and picker results, and check
 * which fragment each pane holds. Most steps idle the main looper before reading, so queued
 * fragment transactions and service replies have landed. The PIN test moves QiwiActivity's leave
 * time by reflection so that it passes the lock timeout without waiting.
 */
package ru.valrilix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import ru.valrilix.App;
import ru.valrilix.AppHost;
import ru.valrilix.InputFirst;
import ru.valrilix.R;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.activities.utils.AuthSelectorActivity;
import ru.valrilix.activities.utils.PinInputActivity;
import ru.valrilix.activities.utils.ProviderSelectorActivity;
import ru.valrilix.activities.utils.TerminalSelectorActivity;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.fragments.QiwiBalanceFragment;
import ru.valrilix.fragments.cashouts.QiwiCashoutsMenuFragment;
import ru.valrilix.fragments.observer.QiwiGroupsFragment;
import ru.valrilix.fragments.observer.QiwiTerminalsFragment;
import ru.valrilix.fragments.payments.QiwiPaymentsListFragment;
import ru.valrilix.fragments.payments.QiwiPaymentsMenuFragment;
import ru.valrilix.fragments.settings.QiwiSettingsFragment;
import ru.valrilix.fragments.settings.SecuritySettingsFragment;
import ru.valrilix.service.QiwiObserveLoader.CheckAuthResultData;
import ru.valrilix.service.QiwiService;
import ru.valrilix.utils.MD5;
import ru.valrilix.utils.MySafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The observer as the launcher opens it with saved accounts: sections, drill-downs, pickers, PIN lock, tablet panes. */
@RunWith(RobolectricTestRunner.class)
public class ObserverTest {
    /**
     * The gateway lets checkAuth and the terminal and provider loads get real replies.
     */
    @Rule
    public AppHost host = new AppHost(true);

    /** Checks an account with the gateway and saves it as the login form does. */
    private void saveAccount(String login, String password, String terminal) {
        // The bundle keys follow what the login form hands to checkAuth; the password goes in as
        // its MD5 hex.
        Bundle b = new Bundle();
        b.putString(".login", login);
        b.putString(".password", MD5.hashAsHex(password));
        b.putString(".terminal", terminal);
        b.putBoolean(".active", true);
        // A one-slot array lets the subscriber lambda store the reply, which arrives through the
        // main looper that waitUntil keeps running until the slot is filled.
        CheckAuthResultData[] checked = new CheckAuthResultData[1];
        QiwiService.checkAuth(RuntimeEnvironment.getApplication(), b).subscribe(d -> checked[0] = d);
        AppHost.waitUntil(() -> checked[0] != null);
        // A save that reports false fails the test here rather than later at launch.
        assertTrue(checked[0].save(RuntimeEnvironment.getApplication()));
    }

    /** The observer account saved and its terminals loaded, as the service does at start. */
    private void saveObserver() {
        saveAccount("observer", "observer123", "10001");
        // Nothing is taken from the subscription itself; the wait reads MySafe until the terminal
        // map has entries.
        host.service().updateTerminals(false).subscribe();
        AppHost.waitUntil(() -> !MySafe.getTerminals().isEmpty());
    }

    private static ObserverActivity launch() {
        // With an account saved and no PIN set, the launcher must open the observer directly, and
        // the observer must not have finished itself for lack of a key.
        Robolectric.setupActivity(InputFirst.class);
        Activity a = AppHost.next();
        assertTrue(a instanceof ObserverActivity);
        assertFalse(a.isFinishing());
        return (ObserverActivity) a;
    }

    private static Fragment in(ObserverActivity a, int pane) {
        return a.getSupportFragmentManager().findFragmentById(pane);
    }

    /**
     * Idles after the click so the transaction showSection committed has run before the master
     * pane, R.id.frameContent in these tests, is read.
     */
    private static Fragment section(ObserverActivity a, int title) {
        shadowOf(a).clickMenuItem(title);
        AppHost.waitUntil(() -> true);
        return in(a, R.id.frameContent);
    }

    /** Clicks the row with the given id in the list of the activity or fragment view. */
    private static void clickRow(ListView list, long id) {
        // Unlike SignedIn.clickId, this calls ListView.performItemClick itself with the row's id.
        // It passes the child view when that row is laid out and null otherwise, so it also works
        // on lists not drawn yet.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItemId(i) == id) {
                list.performItemClick(list.getChildCount() > i ? list.getChildAt(i) : null, i, id);
                return;
            }
        throw new AssertionError("no row " + id);
    }

    /**
     * Opens the picker the menu row starts, types filter (if any) into its search field, picks the
     * row with id pick there, hands its result back to the observer and returns it.
     */
    private static Intent pick(ObserverActivity observer, Fragment menu, int row, Class<? extends Activity> picker, String filter, long pick) {
        // row is an id in the menu's list; clicking it must start exactly the expected picker for
        // a result.
        clickRow((ListView) menu.getView().findViewById(R.id.list), row);
        Intent started = shadowOf(observer).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(picker, started).setup().get();
        // The account picker is a list activity with R.id.listView; the other two pickers host a
        // fragment with R.id.list.
        ListView list = p.findViewById(picker == AuthSelectorActivity.class ? R.id.listView : R.id.list);
        // The adapter is set only once the service connects, so the test waits for more than one
        // row before it filters or clicks.
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Typing filters the adapter at once through the text watcher, and the filter must leave
        // exactly two rows.
        if (filter != null) {
            ((EditText) p.findViewById(R.id.searchField)).setText(filter);
            assertEquals(2, list.getAdapter().getCount());
        }
        clickRow(list, pick);
        // Picking a row must finish the picker with RESULT_OK at once, with no idling in between.
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        // Hands the result to the observer as Android would; the callers then check that the
        // menu's adapter took it.
        shadowOf(observer).receiveResult(started, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void launcherOpensTheObserverWithItsSectionsAndSettings() {
        saveObserver();
        ObserverActivity a = launch();
        // The default test screen uses the phone layout, so there is no details pane.
        assertFalse(a.hasDetails());
        assertTrue(in(a, R.id.frameContent) instanceof QiwiGroupsFragment);
        Menu menu = shadowOf(a).getOptionsMenu();
        // Terminals come last, so the loop leaves the first section and comes back to it. Each
        // title is checked against its string id, and each click against the root that section
        // should show.
        int[] titles = {R.string.observer_activity_tab_balance_name, R.string.observer_activity_tab_payments_name,
                R.string.observer_activity_tab_cashouts_name, R.string.settings_title, R.string.observer_activity_tab_terminals_name};
        Class<?>[] roots = {QiwiBalanceFragment.class, QiwiPaymentsMenuFragment.class, QiwiCashoutsMenuFragment.class,
                QiwiSettingsFragment.class, QiwiGroupsFragment.class};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(a.getString(titles[i]), menu.findItem(titles[i]).getTitle().toString());
            assertTrue(roots[i].isInstance(section(a, titles[i])));
        }
    }

    @Test
    public void groupDrillsDownToItsTerminalsAndBackReturns() {
        saveObserver();
        ObserverActivity a = launch();
        QiwiGroupsFragment groups = (QiwiGroupsFragment) in(a, R.id.frameContent);
        // The row click needs the adapter, which exists only after the service connects.
        AppHost.waitUntil(() -> groups.getAdapter() != null);
        // The all-terminals group uses that title's string id as its row id. On a phone its
        // terminals replace the groups in the master pane and go on the back stack.
        clickRow((ListView) groups.getView().findViewById(R.id.list), R.string.groups_all_terminals);
        AppHost.waitUntil(() -> true);
        assertTrue(in(a, R.id.frameContent) instanceof QiwiTerminalsFragment);
        // Back pops only the drill-down, so the activity stays open.
        a.onBackPressed();
        AppHost.waitUntil(() -> true);
        assertTrue(in(a, R.id.frameContent) instanceof QiwiGroupsFragment);
        assertFalse(a.isFinishing());

        // Another section drops the drill-downs of the one left.
        clickRow((ListView) groups.getView().findViewById(R.id.list), R.string.groups_all_terminals);
        AppHost.waitUntil(() -> in(a, R.id.frameContent) instanceof QiwiTerminalsFragment);
        // showSection pops the whole back stack inclusively before it shows settings, so no entry
        // is left.
        section(a, R.string.settings_title);
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pickersReturnTheirChoiceToTheMenus() {
        saveObserver();
        // A second account gives the account picker more than one row.
        saveAccount("restricted", "restricted123", "10002");
        host.service().updateProviders().subscribe();
        AppHost.waitUntil(() -> !MySafe.getProviders().isEmpty());
        ObserverActivity a = launch();
        QiwiPaymentsMenuFragment payments = (QiwiPaymentsMenuFragment) section(a, R.string.observer_activity_tab_payments_name);

        // The terminal map is read under its lock and unlocked as soon as the first key has been
        // taken.
        MySafe.Terminals.LockedTerminals all = MySafe.getTerminals().lock();
        int terminal = all.keySet().iterator().next();
        all.unlock();
        // Row id 3 of the payments menu must open the terminal picker, and the terminal's number
        // as the filter must narrow it to two rows. Both the returned extra and the adapter's
        // terminal must equal the picked id.
        assertEquals(terminal, pick(a, payments, 3, TerminalSelectorActivity.class, String.valueOf(terminal), terminal).getIntExtra("terminal", 0));
        assertEquals(terminal, payments.getAdapter().getTerminal());
        assertEquals(100, pick(a, payments, 22, ProviderSelectorActivity.class, null, 100).getIntExtra("provider", 0));
        assertEquals(100, payments.getAdapter().getProvider());
        // The account at index 1 is picked by its id; the payments adapter's auth must then carry
        // that same id.
        int second = AuthManager.instance(a).get(1).getId();
        assertEquals(second, pick(a, payments, 1, AuthSelectorActivity.class, null, second).getIntExtra("authId", 0));
        assertEquals(second, payments.getAdapter().getAuth().getId());

        // The cash-outs menu reaches the same terminal picker through its own row id 3, this time
        // without a filter.
        QiwiCashoutsMenuFragment cashouts = (QiwiCashoutsMenuFragment) section(a, R.string.observer_activity_tab_cashouts_name);
        pick(a, cashouts, 3, TerminalSelectorActivity.class, null, terminal);
        assertEquals(terminal, cashouts.getAdapter().getTerminal());
    }

    /** Opens settings, then its row 7, and returns the security page. */
    private static View security(ObserverActivity a) {
        QiwiSettingsFragment settings = (QiwiSettingsFragment) section(a, R.string.settings_title);
        AppHost.waitUntil(() -> settings.getAdapter() != null);
        // Row id 7 of the settings list must open the security page, which is checked below.
        clickRow((ListView) settings.getView().findViewById(R.id.list), 7);
        AppHost.waitUntil(() -> true);
        // On a tablet the page opens in the details pane; on a phone it replaces the settings list
        // in the master pane.
        Fragment page = in(a, a.hasDetails() ? R.id.detailsContent : R.id.frameContent);
        assertTrue(page instanceof SecuritySettingsFragment);
        return page.getView();
    }

    /** Enters the right PIN on the PIN screen; MainActivity then opens the observer with its key. */
    private static ActivityController<ObserverActivity> unlock(Activity pin, String code) {
        // A matching PIN makes the PIN screen start MainActivity with the key and then finish.
        type(pin.getWindow().getDecorView(), code, null, R.id.button);
        assertTrue(pin.isFinishing());
        assertTrue(AppHost.next() instanceof MainActivity);
        // Creating MainActivity through next() makes it start the observer with the key forwarded.
        // Because the key matches the stored one, the observer must stay open. The controller is
        // returned so callers can pause and resume it.
        ActivityController<ObserverActivity> observer = Robolectric.buildActivity(ObserverActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertFalse(observer.get().isFinishing());
        return observer;
    }

    /**
     * A null repeat leaves the repeat field untouched, since the PIN screen does not read it;
     * button is the save or clear button, given by id.
     */
    private static void type(View v, String pin, String repeat, int button) {
        ((EditText) v.findViewById(R.id.pin)).setText(pin);
        if (repeat != null)
            ((EditText) v.findViewById(R.id.pinRepeat)).setText(repeat);
        v.findViewById(button).performClick();
        AppHost.waitUntil(() -> true);
    }

    @Test
    public void pinSetInSettingsIsAskedAtStartAndAfterTimeoutUntilCleared() throws Exception {
        // Only the account is saved here; this test does not wait for terminals to load.
        saveAccount("observer", "observer123", "10001");
        ObserverActivity a = launch();
        View page = security(a);
        // A repeat that differs is refused with a toast, and nothing is stored.
        type(page, "1234", "4321", R.id.button);
        assertEquals(a.getString(R.string.pin_repeat_error), ShadowToast.getTextOfLatestToast());
        // A matching pair stores keyOf("1234") and also puts it into this observer's intent, so
        // this observer stays unlocked.
        type(page, "1234", "1234", R.id.button);
        assertEquals(a.getString(R.string.pin_saved), ShadowToast.getTextOfLatestToast());
        // On a phone the security page sits on the back stack above the settings list, so Back
        // returns to that list.
        a.onBackPressed();
        AppHost.waitUntil(() -> true);
        assertTrue(in(a, R.id.frameContent) instanceof QiwiSettingsFragment);
        a.finish();

        Robolectric.setupActivity(InputFirst.class);
        // The activity the launcher opens carries no key for the stored PIN, so it finishes, and
        // the PIN screen comes next.
        assertTrue(AppHost.next().isFinishing());
        Activity pin = AppHost.next();
        assertTrue(pin instanceof PinInputActivity);
        // A wrong PIN only clears the field and shows a toast: the screen stays, and nothing is
        // started.
        type(pin.getWindow().getDecorView(), "1111", null, R.id.button);
        assertEquals(a.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ActivityController<ObserverActivity> observer = unlock(pin, "1234");

        // Back after more than LOCK_TIMEOUT away: the PIN screen comes first.
        observer.pause();
        // sLeftAt is a private static long in QiwiActivity, read and written by reflection. Moving
        // it earlier by LOCK_TIMEOUT plus 1000 pushes the time away past the timeout; if
        // LOCK_TIMEOUT were 60000, the value would move back by 61000.
        Field leftAt = QiwiActivity.class.getDeclaredField("sLeftAt");
        leftAt.setAccessible(true);
        leftAt.setLong(null, leftAt.getLong(null) - App.LOCK_TIMEOUT - 1000);
        // Resuming past the timeout must finish the observer and start the PIN screen.
        observer.resume();
        assertTrue(observer.get().isFinishing());
        pin = AppHost.next();
        assertTrue(pin instanceof PinInputActivity);

        // Unlocks again, opens the security page on the new observer and clears the PIN. Clearing
        // stores the empty PIN's key, which unlocks even without a key.
        type(security(unlock(pin, "1234").get()), "", null, R.id.button2);
        assertEquals(a.getString(R.string.pin_cleared), ShadowToast.getTextOfLatestToast());
        // launch() asserts that the observer now opens straight from the launcher, without asking
        // for the PIN.
        launch();
    }

    /**
     * The qualifiers give a large landscape screen, which selects the two-pane layout.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void tabletShowsMasterAndDetailsSideBySide() {
        saveObserver();
        ObserverActivity a = launch();
        assertTrue(a.hasDetails());
        // The groups section fills the details pane by itself, here with the terminals.
        AppHost.waitUntil(() -> in(a, R.id.detailsContent) instanceof QiwiTerminalsFragment);
        assertTrue(in(a, R.id.frameContent) instanceof QiwiGroupsFragment);
        View master = a.findViewById(R.id.frameContent), details = a.findViewById(R.id.detailsContent);
        // Both panes must be laid out with some width, and the master pane must lie left of the
        // details pane.
        assertTrue(master.getWidth() > 0 && details.getWidth() > 0 && master.getRight() <= details.getLeft());

        section(a, R.string.observer_activity_tab_payments_name);
        // Switching sections replaces the details too, here with the payments list for the
        // payments menu.
        AppHost.waitUntil(() -> in(a, R.id.detailsContent) instanceof QiwiPaymentsListFragment);
        assertTrue(in(a, R.id.frameContent) instanceof QiwiPaymentsMenuFragment);
        // On a tablet the security page goes into the details pane, so the settings list stays in
        // the master pane.
        security(a);
        assertTrue(in(a, R.id.frameContent) instanceof QiwiSettingsFragment);
    }
}
