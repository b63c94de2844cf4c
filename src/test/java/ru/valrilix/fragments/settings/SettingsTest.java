/*
 * Drives the settings of the observer activity through its UI and checks what the app stores and
 * shows afterwards. The tests cover accounts being added, edited, refused as duplicates and
 * deleted, and the timeout, threshold, group and notification pages saved through Safe. They also
 * cover balance rows that follow the sub-agents ticked on the sub-agents page, and the About page
 * opened from the login screen and from a large-screen settings split. The helpers row, page,
 * auth, balances and tap all act on mObserver, so each test that uses them assigns it first. Work
 * the service does off the main thread is awaited with AppHost.waitUntil, polling conditions on
 * the service or stored data.
 */
package ru.valrilix.fragments.settings;


import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import ru.valrilix.AppHost;
import ru.valrilix.InputFirst;
import ru.valrilix.R;
import ru.valrilix.activities.AuthActivity;
import ru.valrilix.activities.ObserverActivity;
import ru.valrilix.adapters.GroupsAdapter;
import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.Subagent;
import ru.valrilix.data.celladapters.TerminalAdapterElement;
import ru.valrilix.fragments.QiwiBalanceFragment;
import ru.valrilix.service.rx.BalanceRequest;
import ru.valrilix.utils.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.valrilix.SignedIn.*;

/** Accounts, settings pages, balances with sub-agents, and About, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Gives each test host.service(), whose isAuthCheck and isBalanceUpdate flags the tests poll
     * to know when asynchronous work is finished.
     */
    @Rule
    public AppHost host = new AppHost(true);

    /**
     * Reassigned by the large-screen test to a rebuilt activity, so the helpers always act on the
     * most recent instance.
     */
    private ObserverActivity mObserver;

    /**
     * Asks the adapter for a fresh view at that position with no recycled view, so controls inside
     * the row can be clicked without laying out or scrolling the list.
     */
    private View row(int position) {
        ListView list = list(shown(mObserver));
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens a page from the settings menu. */
    private Fragment page(long id) {
        // Taps the settings list row whose adapter id is given and returns whatever fragment then
        // sits in frameContent.
        clickId(list(section(mObserver, R.string.settings_title)), id);
        return shown(mObserver);
    }

    /**
     * Linear scan by login; 0 means no stored account has it, which the deletion loop waits for.
     * Ids come back as long while getByID takes an int, hence the casts at the call sites.
     */
    private long auth(String login) {
        for (Auth a : AuthManager.instance(mObserver))
            if (a.getLogin().equals(login))
                return a.getId();
        return 0;
    }

    @Test
    public void accountsAddEditDuplicateDelete() {
        // Starts logged in with the account whose login is observer; it is one of the two deleted
        // at the end.
        mObserver = observer();
        // the form left while its account is checked
        clickId(list(section(mObserver, R.string.settings_title)), 1);
        // Adapter id -1 is the add row; it opens an empty account form.
        clickId(list(shown(mObserver)), -1);
        fill(shown(mObserver).getView(), "restricted", "restricted123", "10002");
        shadowOf(mObserver).clickMenuItem(R.string.auth_save_button);
        section(mObserver, R.string.observer_activity_tab_balance_name);
        // Waits for the account check started by the save to end after the form was left. The
        // count of 2 asserted below shows that only one restricted account exists after both
        // attempts.
        AppHost.waitUntil(() -> !host.service().isAuthCheck());
        addAccount(mObserver, "restricted", "restricted123", "10002");
        // turned off without retyping the password
        clickId(list(shown(mObserver)), auth("restricted"));
        ((CheckBox) shown(mObserver).getView().findViewById(R.id.authActive)).setChecked(false);
        shadowOf(mObserver).clickMenuItem(R.string.auth_save_button);
        // Saving an edit returns to the account list; waiting for AuthListFragment ensures the
        // save has finished before the enabled flag is read.
        AppHost.waitUntil(() -> shown(mObserver) instanceof AuthListFragment);
        // Disabled by the checkbox alone: the save went through without the password being typed
        // again.
        assertFalse(AuthManager.instance(mObserver).getByID((int) auth("restricted")).isEnabled());

        clickId(list(shown(mObserver)), -1);
        fill(shown(mObserver).getView(), "restricted", "restricted123", "10002");
        shadowOf(mObserver).clickMenuItem(R.string.auth_save_button);
        // Same login, password and terminal as a stored account, so the save is refused with the
        // auth_double toast and the count stays at 2.
        assertEquals(mObserver.getString(R.string.auth_double), ShadowToast.getTextOfLatestToast());
        assertEquals(2, AuthManager.instance(mObserver).size());
        // Leaves the refused form so the account list is shown again for the deletions.
        mObserver.onBackPressed();

        // Deletes both accounts through the delete item and the positive button of its
        // confirmation dialog. Each pass waits until auth(login) returns 0, because removal
        // completes asynchronously.
        for (String login : new String[]{"restricted", "observer"}) {
            clickId(list(shown(mObserver)), auth(login));
            shadowOf(mObserver).clickMenuItem(R.string.auth_del_button);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.waitUntil(() -> auth(login) == 0);
        }
        // the last one gone: the data is cleared and the next start asks for a login
        assertTrue(mObserver.isFinishing() && MySafe.getTerminals().isEmpty());
        // A fresh launcher start with no account stored must hand over to AuthActivity.
        Robolectric.setupActivity(InputFirst.class);
        assertTrue(AppHost.next() instanceof AuthActivity);
    }

    @Test
    public void settingsPagesAreKeptAndRead() {
        mObserver = observer();
        Context ctx = mObserver;
        Date now = new Date();

        page(2); // timeouts: a button and a slider
        // One tap of the plus button in row 2; the no-payments group's description then reads 31.
        row(2).findViewById(R.id.btnPlus).performClick();
        SeekBar days = row(4).findViewById(R.id.seekBar);
        // The shadow returns the slider's listener so a user drag (fromUser true) to the maximum
        // can be fired directly. The long-time no-signal group then reads 30.
        shadowOf(days).getOnSeekBarChangeListener().onProgressChanged(days, days.getMax(), true);
        // getFilteredDesc reflects the new values at once, before anything is saved.
        assertTrue(GroupsAdapter.getGroupById(R.string.groups_no_payments).getFilteredDesc(ctx).contains(": 31"));
        assertTrue(GroupsAdapter.getGroupById(R.string.groups_no_signal_long_time).getFilteredDesc(ctx).contains(": 30"));

        page(4); // terminal thresholds
        SeekBar count = row(1).findViewById(R.id.seekBar);
        // 2001 starts outside the cash-in-fill group; at the same instant now, moving the count
        // slider to 0 puts it inside.
        assertFalse(MySafe.getTerminals().get(2001).isInGroupCashinFill(now));
        shadowOf(count).getOnSeekBarChangeListener().onProgressChanged(count, 0, true);
        assertTrue(MySafe.getTerminals().get(2001).isInGroupCashinFill(now));
        assertTrue(MySafe.getTerminals().get(2013).isInGroupError(now));
        ((CheckBox) row(4).findViewById(R.id.checkBox)).setChecked(false);
        // Unticking row 4's box takes 2013 out of the error group it was in just before.
        assertFalse(MySafe.getTerminals().get(2013).isInGroupError(now));

        page(3); // groups: one never shown; split, search and sort by sub-agent and name
        // Row 16's button is what removes groups_working from the terminals tab, as the assertion
        // on the groups list shows.
        row(16).findViewById(R.id.button3).performClick();
        // These three ticks turn on what the search below depends on: sub-agent headers and
        // ordering by name.
        for (int i = 1; i <= 3; i++)
            ((CheckBox) row(i).findViewById(R.id.checkBox)).setChecked(true);
        ListView groups = list(section(mObserver, R.string.observer_activity_tab_terminals_name));
        assertFalse(ids(groups).contains((long) R.string.groups_working));
        // groups_warning is still listed, so only the one group was taken away.
        assertTrue(ids(groups).contains((long) R.string.groups_warning));
        clickId(groups, R.string.groups_all_terminals);
        ListView terminals = list(shown(mObserver));
        ((SearchView) MenuItemCompat.getActionView(shadowOf(mObserver).getOptionsMenu().findItem(R.id.action_search))).setQuery("субагент б", false);
        List<String> found = new ArrayList<>();
        // Records sub-agent headers by name and terminals by id, so the header and the order are
        // checked in one list.
        for (int i = 0; i < terminals.getAdapter().getCount(); i++) {
            TerminalAdapterElement e = (TerminalAdapterElement) terminals.getAdapter().getItem(i);
            found.add(e.getType() == TerminalAdapterElement.TYPE_SUBAGENT ? e.getSubName() : String.valueOf(e.getTerminalId()));
        }
        // The query matches one sub-agent; its header comes first and its terminals follow in name
        // order, not id order (2010 before 2003).
        assertEquals(Arrays.asList("Субагент Б", "2010", "2003", "2011"), found);

        View notify = page(10).getView(); // notifications and their test
        ((CheckBox) notify.findViewById(R.id.checkLight)).setChecked(false);
        // The test button posts a notification built from the current settings; with the light
        // unticked, its defaults hold only sound and vibration.
        notify.findViewById(R.id.button).performClick();
        List<Notification> posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, posted.get(0).defaults);
        ((CheckBox) notify.findViewById(R.id.check)).setChecked(false);
        // Unticking the main switch disables the test button.
        assertFalse(notify.findViewById(R.id.button).isEnabled());

        // leaving the settings saves them, as the app reads them at its next start
        section(mObserver, R.string.observer_activity_tab_balance_name);
        // Switching to the balance tab left the settings, which saved the map stored under this
        // key. The values are compared in the order the keys are fetched, starting with the two
        // timeouts set above, 31 and 30.
        Map<?, ?> saved = (Map<?, ?>) Safe.readObject(ctx, "safe_tmp_hashmap");
        assertEquals(Arrays.asList(31, 30, 50, false, 2, true, false, false), Arrays.asList(saved.get("key_timeout_no_payments"),
                saved.get("key_timeout_no_signal_longtime"), saved.get("fillncount"), saved.get("CCD31"), saved.get("ToggleButtonCellData21"),
                saved.get("CCD5"), saved.get("key_notify_light"), saved.get("key_notify_enabled")));
    }

    private List<Long> balances() {
        // Adapter ids of the balance tab's rows, which are sub-agent ids.
        return ids(list(section(mObserver, R.string.observer_activity_tab_balance_name)));
    }

    /** Taps (or long-taps) a sub-agent's box on the settings' sub-agents page, the tree opened. */
    private void tap(int agent, boolean longTap) {
        // Reopens the sub-agents page on every call, so the list reflects the tree as last
        // changed.
        ListView list = list(page(5));
        // getCount is read again on each pass, so rows revealed by expanding a collapsed node are
        // reached later in the same loop and the whole tree opens.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Subagent sa = (Subagent) list.getAdapter().getItem(i);
            // The target row's checkbox is used for the tap; every other row only gets its image
            // view clicked, and only when it is collapsed and has children.
            View box = list.getAdapter().getView(i, null, list).findViewById(sa.getId() == agent ? R.id.checkBox1 : R.id.imageView);
            if (sa.getId() == agent && longTap)
                box.performLongClick();
            else if (sa.getId() == agent || sa.isCollapsed() && !sa.getChildren().isEmpty())
                box.performClick();
        }
        // Ticks change which balances are fetched; waiting for the update to end keeps the callers
        // from reading stale rows.
        AppHost.waitUntil(() -> !host.service().isBalanceUpdate());
    }

    @Test
    public void balancesFollowTheSubagentsShown() {
        mObserver = observer();
        // a pull before the service connects
        shadowOf(mObserver).clickMenuItem(R.string.observer_activity_tab_balance_name);
        // Runs the pending transaction so the balance fragment is in frameContent before onRefresh
        // is called on it.
        mObserver.getSupportFragmentManager().executePendingTransactions();
        ((QiwiBalanceFragment) mObserver.getSupportFragmentManager().findFragmentById(R.id.frameContent)).onRefresh();
        // sub-agents are shown by choice, the root always
        assertEquals(Arrays.asList(100L), balances());
        // A long tap on 101 also shows its child 103; the row order 100, 101, 103, 102 below puts
        // a child straight after its parent.
        tap(101, true);
        tap(102, false);
        // Four balances stored means the fetch for the newly shown sub-agents has come back.
        AppHost.waitUntil(() -> MySafe.getBalances().size() == 4);
        assertEquals(Arrays.asList(100L, 101L, 103L, 102L), balances());
        // Row 1 is 101; its description is balance_text filled with that sub-agent's formatted
        // amounts.
        View a = list(shown(mObserver)).getAdapter().getView(1, null, null);
        assertEquals(Arrays.asList("Субагент А", mObserver.getString(R.string.balance_text, "2,650.75", "2,500.50", "0")),
                Arrays.asList(text(a, R.id.title), text(a, R.id.description)));
        // A plain tap on 103 unticks only that one.
        tap(103, false);
        assertEquals(Arrays.asList(100L, 101L, 102L), balances());
        // A second long tap on 101 unticks it; 102 stays.
        tap(101, true);
        assertEquals(Arrays.asList(100L, 102L), balances());
        // Builds the request the service would send for the first account, then checks its XML
        // text with whitespace removed. Only the ids still shown, 100 and 102, may appear as
        // target agents.
        Node request = Node.getMD5Request("1", AuthManager.instance(mObserver).get(0));
        new BalanceRequest(mObserver, AuthManager.instance(mObserver).get(0)).fillRequest(request);
        String asked = request.toString().replaceAll("\\s", "");
        // agent % 2 == 0 is true for exactly 100 and 102, the two still shown.
        for (int agent : new int[]{100, 101, 102, 103})
            assertEquals(agent % 2 == 0, asked.contains("<target-agent>" + agent + "<"));
    }

    /**
     * Shared by both About tests. getNextStartedActivity consumes the intent, so each click's
     * intent is read right after that click.
     */
    private static void checkAbout(Activity activity, View about) {
        assertEquals("ver. 1.0", text(about, R.id.textView2));
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.textView4, R.id.textView6, R.id.button}) {
            about.findViewById(id).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            opened.add(next.getAction() + " " + next.getDataString());
        }
        // The expected order follows the ids array: documentation link, Qiwi link, then the market
        // page of the app's package.
        assertEquals(Arrays.asList(Intent.ACTION_VIEW + " " + activity.getString(R.string.doc_url), Intent.ACTION_VIEW + " " + activity.getString(R.string.qiwi_url),
                Intent.ACTION_VIEW + " market://details?id=ru.valrilix"), opened);
    }

    @Test
    public void aboutFromTheLoginScreen() {
        // With no account stored, the launcher passes to AuthActivity, whose own menu opens About.
        Robolectric.setupActivity(InputFirst.class);
        AuthActivity auth = (AuthActivity) AppHost.next();
        shadowOf(auth).clickMenuItem(R.string.settings_menu_about);
        assertTrue(shown(auth) instanceof AboutFragment);
        checkAbout(auth, shown(auth).getView());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aboutFromTheSettingsOnALargeScreen() {
        mObserver = observer();
        // With sw600dp-land, opening settings shows About in detailsContent beside the list
        // without any tap.
        section(mObserver, R.string.settings_title);
        Fragment about = mObserver.getSupportFragmentManager().findFragmentById(R.id.detailsContent);
        assertTrue(about instanceof AboutFragment);
        checkAbout(mObserver, about.getView());
        // a page opened beside the list stays when the screen turns
        ActivityController<ObserverActivity> turned = Robolectric.buildActivity(ObserverActivity.class).setup();
        // Built through a controller so that recreate can imitate the screen turning; mObserver is
        // pointed at it so page() acts on it.
        mObserver = turned.get();
        page(2);
        // recreate returns a new instance, whose details pane must again hold the timeouts page
        // opened by page(2).
        mObserver = turned.recreate().get();
        assertTrue(mObserver.getSupportFragmentManager().findFragmentById(R.id.detailsContent) instanceof TimeoutsSettingsFragment);
    }
}
