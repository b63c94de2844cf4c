/*
 * Hosts a PinInputFragment through SimpleFragmentActivity's createFragment hook and calls
 * setDisplayHomeAsUpEnabled(false) once base creation has run.
 */
package ru.valrilix.activities.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.valrilix.activities.cmn.SimpleFragmentActivity;
import ru.valrilix.fragments.PinInputFragment;

public class PinInputActivity extends SimpleFragmentActivity {
    @Override
    protected Fragment createFragment(Context ctx) {
        return new PinInputFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so this is the last up-navigation setting applied.
        setDisplayHomeAsUpEnabled(false);
    }
}
