/*
 * Helpers drive the app through Robolectric shadows and then idle the main looper via
 * AppHost.waitUntil, so that committed fragment transactions, service replies and started
 * activities have landed before the next step reads the screen. Rows are found by their adapter
 * ids rather than by position. Screens are looked up in the observer's master pane first, then in
 * the frame of a single-fragment activity. A picker opened for a result is built from the intent
 * the host started, and its result code and intent are handed back to the host.
 */
package ru.valrilix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import ru.valrilix.activities.ObserverActivity;
import ru.valrilix.adapters.GroupsAdapter;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.fragments.AuthEditorFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes, for the tests: log in against the stand-in, open sections, use pickers. */
public final class SignedIn {
    /** Logs in as the stand-in's observer through the launcher and waits for the terminal groups. */
    public static ObserverActivity observer() {
        // The activity the launcher starts here is taken to be the login form that fill() can
        // fill.
        Robolectric.setupActivity(InputFirst.class);
        Activity auth = AppHost.next();
        fill(auth.getWindow().getDecorView(), "observer", "observer123", "10001");
        shadowOf(auth).clickMenuItem(R.string.auth_enter_button);
        // The login is over once the form finishes; a refused login never finishes it, so this
        // wait times out after ten seconds.
        AppHost.waitUntil(auth::isFinishing);
        // Building the activity the login started makes it start the observer in turn, so a second
        // next() builds that one; the cast throws if another activity came instead.
        AppHost.next();
        ObserverActivity observer = (ObserverActivity) AppHost.next();
        // by the service's tick that groups them, the groups screen is done loading
        AppHost.waitUntil(() -> !GroupsAdapter.getGroupById(R.string.groups_all_terminals).isEmpty());
        return observer;
    }

    /**
     * Works on any view that holds the three fields, such as the login activity's decor view or
     * the account editor's view; a missing field throws.
     */
    public static void fill(View form, String login, String password, String terminal) {
        ((EditText) form.findViewById(R.id.authLogin)).setText(login);
        ((EditText) form.findViewById(R.id.authPassword)).setText(password);
        ((EditText) form.findViewById(R.id.authTerminal)).setText(terminal);
    }

    /** Adds an account in the settings: accounts, the add row, the form, save. */
    public static void addAccount(ObserverActivity a, String login, String password, String terminal) {
        // clickId fails at once if the settings list or the account list lacks the row id asked
        // for.
        clickId(list(section(a, R.string.settings_title)), 1);
        clickId(list(shown(a)), -1);
        fill(shown(a).getView(), login, password, terminal);
        // The count taken before saving lets the wait below tell a saved account from a form still
        // open, for example 1 before and 2 after.
        int before = AuthManager.instance(a).size();
        shadowOf(a).clickMenuItem(R.string.auth_save_button);
        AppHost.waitUntil(() -> AuthManager.instance(a).size() > before && !(shown(a) instanceof AuthEditorFragment));
    }

    public static Fragment section(ObserverActivity a, int title) {
        shadowOf(a).clickMenuItem(title);
        return shown(a);
    }

    /**
     * Idling first runs the transaction that a click queued. The observer's master pane is tried
     * first; single-fragment activities keep their fragment in R.id.frame instead.
     */
    public static Fragment shown(FragmentActivity a) {
        AppHost.waitUntil(() -> true);
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.frameContent);
        return f != null ? f : a.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    public static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.list);
    }

    /**
     * The account picker is a list activity with its own R.id.listView; the other pickers host a
     * fragment whose list is found through shown().
     */
    public static ListView list(Activity picker) {
        View v = picker.findViewById(R.id.listView);
        return v != null ? (ListView) v : list(shown((FragmentActivity) picker));
    }

    public static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            ids.add(list.getAdapter().getItemId(i));
        return ids;
    }

    /**
     * Fails with the missing id named, otherwise clicks the first row with that id by its position
     * and idles so the click's effects land.
     */
    public static void clickId(ListView list, long id) {
        assertTrue("no row " + id, ids(list).contains(id));
        shadowOf(list).performItemClick(ids(list).indexOf(id));
        AppHost.waitUntil(() -> true);
    }

    /** Opens the picker host started for a result, lets act use it, and hands its result back. */
    public static void pick(Activity host, Consumer<Activity> act) {
        // Takes the host's next activity started for a result, so the click that opens the picker
        // must come before this call.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity picker;
        try {
            picker = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        act.accept(picker);
        // If act never picks a row, the picker does not finish and this wait times out.
        AppHost.waitUntil(picker::isFinishing);
        // The picker's own result code and intent are passed on, so a cancelled pick is handed
        // back too.
        shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.waitUntil(() -> true);
    }

    /**
     * Depth-first in child order: returns root if it already is of the type, else the first match
     * found in a child's subtree, else null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        for (int i = 0; !type.isInstance(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (find(((ViewGroup) root).getChildAt(i), type) != null)
                return find(((ViewGroup) root).getChildAt(i), type);
        return type.isInstance(root) ? type.cast(root) : null;
    }

    public static String text(View root, int id) {
        // An id not found under root gives an empty list, so get(0) throws rather than returning
        // null.
        return texts(root.findViewById(id)).get(0);
    }

    /**
     * Pre-order, and it keeps empty and hidden views, including buttons and edit fields, since
     * these are TextViews as well.
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView)
            out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    /** AppHost.waitUntil with a longer bound, for the paged payment search. */
    public static void waitLong(BooleanSupplier done, long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        // done is checked before the first idle, so a condition that already holds returns at
        // once; each round idles the main looper once and then sleeps 50 ms.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.waitUntil(() -> true);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
