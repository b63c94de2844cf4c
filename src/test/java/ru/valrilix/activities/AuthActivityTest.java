/*
 * Builds the login activity directly, with AppHost binding the service but starting no gateway,
 * and checks that the enter menu item follows the state of the form.
 */
package ru.valrilix.activities;

import android.view.MenuItem;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.valrilix.AppHost;
import ru.valrilix.R;
import ru.valrilix.fragments.AuthEditorFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void loginFormEnablesEnterOnlyWhenAllFieldsAreFilled() {
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        // Idles the main looper so the editor fragment's transaction has been committed.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AuthEditorFragment);

        // Menu items use their title's string id as their item id. The item is read once, and its
        // enabled state is checked again as each field fills.
        MenuItem enter = shadowOf(activity).getOptionsMenu().findItem(R.string.auth_enter_button);
        assertFalse(enter.isEnabled());
        ((EditText) activity.findViewById(R.id.authLogin)).setText("observer");
        ((EditText) activity.findViewById(R.id.authPassword)).setText("secret");
        assertFalse(enter.isEnabled());
        ((EditText) activity.findViewById(R.id.authTerminal)).setText("1");
        assertTrue(enter.isEnabled());
    }
}
