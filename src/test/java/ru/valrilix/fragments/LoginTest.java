/*
 * Drives the login form end to end under Robolectric. Each test starts InputFirst, takes the
 * AuthActivity it leads to, fills login, password and terminal, and taps the enter item through
 * enter, then checks the outcome. An observer login must finish the form, store an account in
 * AuthManager, and open MainActivity and then ObserverActivity showing QiwiGroupsFragment. A wrong
 * password, or a login without the observer role, must leave the form open with a toast and no
 * stored account.
 */
package ru.valrilix.fragments;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.valrilix.AppHost;
import ru.valrilix.InputFirst;
import ru.valrilix.R;
import ru.valrilix.SignedIn;
import ru.valrilix.activities.AuthActivity;
import ru.valrilix.activities.MainActivity;
import ru.valrilix.activities.ObserverActivity;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.xmlobjects.Person;
import ru.valrilix.fragments.observer.QiwiGroupsFragment;
import ru.valrilix.utils.MySafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login form against the gateway stand-in, started from the launcher as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public AppHost host = new AppHost(true);

    private Activity enter(String login, String password, String terminal) {
        Robolectric.setupActivity(InputFirst.class);
        // The assertion requires the launch to lead straight to AuthActivity when the test begins
        // with no account.
        Activity auth = AppHost.next();
        assertTrue(auth instanceof AuthActivity);
        SignedIn.fill(auth.getWindow().getDecorView(), login, password, terminal);
        // The sign-in result is not ready when the click returns, so callers wait on the returned
        // activity or on a toast with AppHost.waitUntil.
        shadowOf(auth).clickMenuItem(R.string.auth_enter_button);
        return auth;
    }

    @Test
    public void observerAccountIsSavedAndOpensTheObserver() {
        Activity auth = enter("observer", "observer123", "10001");
        AppHost.waitUntil(auth::isFinishing);
        assertFalse(AuthManager.instance(auth).isEmpty());

        Activity main = AppHost.next();
        assertTrue(main instanceof MainActivity);
        Activity observer = AppHost.next();
        assertTrue(observer instanceof ObserverActivity);
        assertTrue(((ObserverActivity) observer).getSupportFragmentManager().findFragmentById(R.id.frameContent) instanceof QiwiGroupsFragment);
        // The stored account's id keys the saved Person, so clearing that id and loading again
        // must give null.
        int id = AuthManager.instance(auth).get(0).getId();
        assertTrue(Person.load(auth, id) != null);
        Person.clear(auth, id);
        assertNull(Person.load(auth, id));
    }

    @Test
    public void wrongPasswordShowsTheGatewayMessageAndStays() {
        Activity auth = enter("observer", "wrong", "10001");
        // The failure shows up only as a toast, so the test waits for one before it reads the
        // text.
        AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertTrue(AuthManager.instance(auth).isEmpty());
        // No activity may have been started, so the form stays the only screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginWithoutObserverRoleIsRefused() {
        Activity auth = enter("cashier", "cashier123", "10003");
        AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The expected refusal text is looked up by result code 1004 through MySafe's results
        // rather than written out.
        assertEquals(MySafe.getResults().getResult(auth, 1004), ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertTrue(AuthManager.instance(auth).isEmpty());
    }
}
