package ru.valrilix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.activities.utils.PinInputActivity;
import ru.valrilix.fragments.PinInputFragment;
import ru.valrilix.fragments.QiwiBalanceFragment;
import ru.valrilix.fragments.cashouts.QiwiCashoutsMenuFragment;
import ru.valrilix.fragments.observer.QiwiGroupsFragment;
import ru.valrilix.fragments.payments.QiwiPaymentsMenuFragment;
import ru.valrilix.fragments.settings.QiwiSettingsFragment;
import ru.valrilix.utils.Safe;

/**
 * The observer: terminal groups, balance, payments, cash-outs and settings. Each section's root
 * goes into the master pane and fills the details pane itself; the menu switches sections. Opens
 * only with the stored PIN key in the "pin_key" extra (MainActivity forwards it), or with no PIN
 * set.
 */
public class ObserverActivity extends FragmentedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PinInputFragment.unlocks(this, getIntent().getStringExtra(Safe.PIN_KEY))) {
            startActivity(new Intent(this, PinInputActivity.class));
            finish();
            return;
        }

        // After recreation the FragmentManager restores the section shown before.
        if (savedInstanceState == null) {
            showSection(QiwiGroupsFragment.newInstance());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 1 keeps the sections in the overflow, after the commands of the shown screen.
        initMenu(menu, 1, 100, R.string.observer_activity_tab_terminals_name, 0, false);
        initMenu(menu, 1, 101, R.string.observer_activity_tab_balance_name, 0, false);
        initMenu(menu, 1, 102, R.string.observer_activity_tab_payments_name, 0, false);
        initMenu(menu, 1, 103, R.string.observer_activity_tab_cashouts_name, 0, false);
        initMenu(menu, 1, 104, R.string.settings_title, 0, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment section = null;
        switch (item.getItemId()) {
            case R.string.observer_activity_tab_terminals_name:
                section = QiwiGroupsFragment.newInstance();
                break;
            case R.string.observer_activity_tab_balance_name:
                section = QiwiBalanceFragment.newInstance();
                break;
            case R.string.observer_activity_tab_payments_name:
                section = QiwiPaymentsMenuFragment.newInstance();
                break;
            case R.string.observer_activity_tab_cashouts_name:
                section = QiwiCashoutsMenuFragment.newInstance();
                break;
            case R.string.settings_title:
                section = QiwiSettingsFragment.newInstance();
                break;
        }
        if (section != null) {
            showSection(section);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The drill-downs of the previous section are dropped with its details, so Back only walks
     * back within the section shown.
     */
    private void showSection(Fragment root) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        Fragment details = fm.findFragmentById(getDetailsId());
        if (details != null) {
            ft.remove(details);
        }
        ft.replace(getMasterId(), root);
        ft.commit();
    }
}
