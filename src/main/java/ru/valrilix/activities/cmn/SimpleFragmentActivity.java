/*
 * Base screen that shows one fragment from createFragment in its frame, with up navigation always
 * enabled.
 */
package ru.valrilix.activities.cmn;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ru.valrilix.R;

public abstract class SimpleFragmentActivity extends QiwiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        FragmentManager fm = getSupportFragmentManager();

        // After recreation the restored fragment already fills the frame, so no second fragment is
        // added; a null fragment leaves the frame empty.
        if (fm.findFragmentById(R.id.frame) == null) {
            Fragment f = createFragment(this);
            if (f != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame, f);
                // Unlike commit(), this does not throw if the activity's state has already been
                // saved.
                ft.commitAllowingStateLoss();
            }
        }

        setDisplayHomeAsUpEnabled(true);
    }

    protected abstract Fragment createFragment(Context ctx);
}
