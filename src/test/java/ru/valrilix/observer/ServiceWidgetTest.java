/*
 * Logs in through TerminalJobsTest.login and watches the QiwiService's periodic tick. After the
 * tick it checks the group membership of the 14 terminals, the notification posted when the set of
 * broken terminals changes, its large icon, and the widget text the service stores. mTicks is
 * raised by a loader callback's onServicePing and is what tick() waits on, so the callback must be
 * registered before the first tick of interest. Another test adds two accounts with one login and
 * waits for the balance, agent and terminal updates to complete. The last creates a widget through
 * ShadowAppWidgetManager and taps its zones.
 */
package ru.valrilix.observer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import ru.valrilix.AppHost;
import ru.valrilix.R;
import ru.valrilix.activities.MainActivity;
import ru.valrilix.adapters.GroupsAdapter;
import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.xmlobjects.Person;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.service.QiwiObserveLoader.cmn.IRegCallback;
import ru.valrilix.service.QiwiService;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Safe;
import ru.valrilix.widget.QiwiWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service's periodic tick, its notification and the home-screen widget, logged in against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceWidgetTest {
    @Rule
    public AppHost host = new AppHost(true);

    /**
     * Shared between the service's ping callback and the polling test, hence an AtomicInteger.
     */
    private final AtomicInteger mTicks = new AtomicInteger();

    /** Waits until the service has finished its next tick (it pings its callbacks last). */
    private void tick() {
        // Snapshot taken before waiting: only a higher count proves a tick ended after this call,
        // so a tick already finished cannot satisfy the wait.
        int seen = mTicks.get();
        AppHost.waitUntil(() -> mTicks.get() > seen);
    }

    private static String members(int group) {
        // The TreeSet sorts the ids and drops duplicates, so the string is stable whatever order
        // the group holds, e.g. "[2004, 2005, 2006]".
        TreeSet<Integer> ids = new TreeSet<>();
        for (Terminal t : GroupsAdapter.getGroupById(group).iterableCopy())
            ids.add(t.getTerminalId());
        return ids.toString();
    }

    /** The drawable the notification's large icon was decoded from. */
    private static int largeIcon(Notification n) {
        Bitmap b = shadowOf(n.getLargeIcon()).getBitmap();
        // A scaled or copied bitmap records the bitmap it was made from; following that chain back
        // reaches the one decoded from a resource.
        while (shadowOf(b).getCreatedFromBitmap() != null)
            b = shadowOf(b).getCreatedFromBitmap();
        return shadowOf(b).getCreatedFromResId();
    }

    @Test
    public void tickGroupsTheTerminalsAndNotifiesWhenTheBrokenSetChanges() {
        Safe.setTemp("key_notify_enabled", true); // as the notification settings' switch does (also its default)
        // Registered before login so that the ticks which group the terminals are counted.
        host.service().registerLoaderCallback(new IRegCallback() {
            public void loaderStarted(boolean running) {
            }

            public void onServicePing() {
                mTicks.incrementAndGet();
            }
        });
        // false skips the manual grouping, so the groups checked below come only from the
        // service's tick.
        TerminalJobsTest.login(false);
        // 14 terminals in the all-terminals group shows a tick has grouped them; tick() then waits
        // for it to end.
        AppHost.waitUntil(() -> GroupsAdapter.getGroupById(R.string.groups_all_terminals).size() == 14);
        tick(); // the tick that grouped them has ended
        assertEquals("[2002]", members(R.string.groups_unworking));
        assertEquals("[2004, 2005, 2006]", members(R.string.groups_stopped));
        assertEquals("[2012]", members(R.string.groups_no_payments));
        assertEquals("[2008]", members(R.string.groups_printer_errors));
        assertEquals("[2006, 2007]", members(R.string.groups_cashin_errors));
        assertEquals("[2013]", members(R.string.groups_errors));
        assertEquals("[2010]", members(R.string.groups_hdderrors));
        assertEquals("[2009]", members(R.string.groups_paperout));
        assertEquals("[2011]", members(R.string.groups_cashin_full));
        // One terminal can sit in several groups: 2008 is in printer errors, warnings and working.
        assertEquals("[2008, 2009, 2010, 2012, 2014]", members(R.string.groups_warning));
        assertEquals("[2001, 2005, 2007, 2008, 2011, 2013]", members(R.string.groups_working));
        assertEquals("[2003]", members(R.string.groups_no_signal_long_time));
        assertEquals("[]", members(R.string.groups_hidden_terminals));

        // 4 of the 13 terminals still reporting are broken: past the code's 3 %, the large icon is red.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        // Exactly one notification, whose count of 4 is the unworking 2002 plus the stopped 2004,
        // 2005 and 2006.
        assertEquals(1, nm.size());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Не работают терминалы: 4", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notify_large_red, largeIcon(n));
        // The shade is cleared so that a repost after the next tick would show; none comes because
        // the broken set is unchanged.
        manager.cancelAll();
        tick();
        assertEquals("the set did not change", 0, nm.size());

        // Hiding the four broken terminals moves them into the hidden group and out of the others.
        // The next tick therefore sees an empty broken set and posts a count of 0 with the plain
        // icon.
        for (int id : new int[]{2002, 2004, 2005, 2006})
            MySafe.getTerminals().get(id).setHidden(true); // as the terminals list's hide does
        tick();
        assertEquals("[2002, 2004, 2005, 2006]", members(R.string.groups_hidden_terminals));
        assertEquals("[]", members(R.string.groups_stopped));
        // 2006 left cash-in errors along with the stopped group; 2007 was never hidden and stays.
        assertEquals("[2007]", members(R.string.groups_cashin_errors));
        n = nm.getAllNotifications().get(0);
        assertEquals("Не работают терминалы: 0", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notify_large, largeIcon(n));

        manager.cancelAll();
        Safe.setTemp("key_notify_enabled", false); // as the notification settings' switch does
        // With notifications switched off, unhiding 2004 changes the broken set again yet posts
        // nothing. The widget text the service stores still changes to one broken terminal.
        MySafe.getTerminals().get(2004).setHidden(false);
        tick();
        assertEquals("[2004]", members(R.string.groups_stopped));
        assertEquals(0, nm.size());
        assertEquals("Не работают: 1", host.service().getShared(QiwiWidget.TERMINALS_KEY, null));
    }

    /** An account whose password the gateway refuses holds up none of the service's merges over the accounts. */
    @Test
    public void aRefusedAccountHoldsUpNoMerge() {
        Application app = RuntimeEnvironment.getApplication();
        // Two accounts with the same login and terminal that differ only in password; the gateway
        // refuses one of them.
        for (String password : new String[]{"03a3303a1a21a74bd1f3cfdca170d54c", "0"}) {
            Bundle b = new Bundle();
            b.putString(Auth.LOGIN_KEY, "observer");
            b.putString(Auth.PASSWORD_KEY, password);
            b.putString(Auth.TERMINAL_KEY, "10001");
            AuthManager.instance(app).add(new Auth(b));
        }
        // done[0] is set when the balance update completes and done[1] on a non-empty agent list.
        // The error handlers are empty, so a refusal cannot end the test; if any update stalls,
        // the wait below is what never finishes.
        boolean[] done = new boolean[2];
        host.service().updateBalance(false).subscribe(x -> {}, e -> {}, () -> done[0] = true);
        host.service().updateAgents().subscribe(agents -> done[1] = !agents.isEmpty(), e -> {});
        host.service().updateTerminals(false).subscribe(x -> {}, e -> {}); // checks the persons
        // Person.load for the first account's id stops returning null once the terminal update has
        // checked the persons.
        int id = AuthManager.instance(app).get(0).getId();
        AppHost.waitUntil(() -> done[0] && done[1] && Person.load(app, id) != null);
    }

    @Test
    public void widgetShowsTheServiceTextsAndItsZonesWork() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is created before login, so the texts must reach an already existing widget.
        int id = home.createWidget(QiwiWidget.class, R.layout.widget);
        TerminalJobsTest.login(false);
        View w = home.getViewFor(id);
        // Both the summed balance and the broken count arrive asynchronously, so the wait covers
        // both.
        AppHost.waitUntil(() -> "12,350.75".contentEquals(((TextView) w.findViewById(R.id.title)).getText())
                && "Не работают: 4".contentEquals(((TextView) w.findViewById(R.id.trms_text)).getText()));
        assertTrue(((TextView) w.findViewById(R.id.update_text)).getText().toString().startsWith("Обновлено: "));

        // Cleared so that getNextStartedActivity returns only the activity started by the tap.
        shadowOf(app).clearNextStartedActivities();
        w.findViewById(R.id.root).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).clearStartedServices();
        // The right zone starts QiwiService with the action "update" rather than an activity.
        w.findViewById(R.id.rightZone).performClick();
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(QiwiService.class.getName(), update.getComponent().getClassName());
        assertEquals("update", update.getAction());
        Terminal t = MySafe.getTerminals().get(2001);
        long before = t.getLastUpdate().getTime();
        // Lets the clock move past the stored time so that an update is measurably newer.
        AppHost.waitUntil(() -> System.currentTimeMillis() > before + 5);
        host.service().onStartCommand(update, 0, 1); // Android delivers it to the running service
        // A later last-update time on 2001 shows the delivered command refetched the terminals.
        AppHost.waitUntil(() -> t.getLastUpdate().getTime() > before);
    }
}
