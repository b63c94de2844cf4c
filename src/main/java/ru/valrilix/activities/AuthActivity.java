/*
 * Single-fragment screen that shows the login form from AuthEditorFragment.loginFragment() inside
 * the SimpleFragmentActivity frame.
 */
package ru.valrilix.activities;

import android.content.Context;
import android.support.v4.app.Fragment;

import ru.valrilix.activities.cmn.SimpleFragmentActivity;
import ru.valrilix.fragments.AuthEditorFragment;

public class AuthActivity extends SimpleFragmentActivity {

    @Override
    protected Fragment createFragment(Context ctx) {
        return AuthEditorFragment.loginFragment();
    }
}
