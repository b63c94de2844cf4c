/*
 * Start-up router screen that first reports the current settings to analytics. It then passes any
 * pin_key extra on to the next screen. With no stored auth it opens AuthActivity, otherwise
 * ObserverActivity. In both cases it finishes itself, so it does not stay on the back stack.
 */
package ru.valrilix.activities;

import android.content.Intent;
import android.os.Bundle;

import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.celladapters.GroupsSettingsElement;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Safe;

public class MainActivity extends QiwiActivity {
    private AuthManager mAuthManager;
    private String pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mAuthManager = AuthManager.instance(this);

        // Each setting is read with its default and sent as a "settings" event: the action names
        // the setting and the label holds the value as text. For example, an unset
        // key_timeout_no_signal gives the label "15".
        trackStartApp();
        int interval_network = Safe.getInteger("key_timeout_network_interval", 6);
        int timeout_no_signal = Safe.getInteger("key_timeout_no_signal", 15);
        int timeout_no_payments = Safe.getInteger("key_timeout_no_payments", 30);
        int timeout_network = Safe.getInteger("key_timeout_network_timeout", Safe.TIMEOUT_NETWORK_TIMEOUT_DEFAULT);
        int timeout_noslt = Safe.getInteger("key_timeout_no_signal_longtime", 5);
        event("settings", "interval_network", String.valueOf(interval_network));
        event("settings", "timeout_no_signal", String.valueOf(timeout_no_signal));
        event("settings", "timeout_no_payments", String.valueOf(timeout_no_payments));
        event("settings", "timeout_network", String.valueOf(timeout_network));
        event("settings", "timeout_noslt", String.valueOf(timeout_noslt));

        // Two more integer settings, with defaults 900 and 80, reported the same way.
        int cf_count = Safe.getInteger("fillncount", 900);
        int cf_percent = Safe.getInteger("fillpercent", 80);
        event("settings", "cf_count", String.valueOf(cf_count));
        event("settings", "cf_percent", String.valueOf(cf_percent));

        // Of these group-list flags, only full_info defaults to true.
        boolean split_sub = GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_SPLIT_SUBS, false);
        boolean search_by_subs = GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_SEARCH_BY_SUBS, false);
        boolean sort_by_alphabet = GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_SORT_BY_ALPHABET, false);
        boolean full_info = GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_FULL_INFO, true);
        event("settings", "split_sub", String.valueOf(split_sub));
        event("settings", "search_by_subs", String.valueOf(search_by_subs));
        event("settings", "sort_by_alphabet", String.valueOf(sort_by_alphabet));
        event("settings", "full_info", String.valueOf(full_info));
        // The two terminal error flags take their defaults from GroupsSettingsElement constants.
        boolean errors_printer = GroupsSettingsElement.getValue(GroupsSettingsElement.TSE_EMPTY_PRINTER, GroupsSettingsElement.DEFAULT_EMPTY_PRINTER);
        boolean errors_cashin = GroupsSettingsElement.getValue(GroupsSettingsElement.TSE_EMPTY_CASHIN, GroupsSettingsElement.DEFAULT_EMPTY_CASHIN);
        event("settings", "errors_printer", String.valueOf(errors_printer));
        event("settings", "errors_cashin", String.valueOf(errors_cashin));
        // All four notification switches default to true.
        boolean notify_all = Safe.getBoolean("key_notify_enabled", true);
        boolean notify_light = Safe.getBoolean("key_notify_light", true);
        boolean notify_vibro = Safe.getBoolean("key_notify_vibro", true);
        boolean notify_sound = Safe.getBoolean("key_notify_sound", true);
        event("settings", "notify_all", String.valueOf(notify_all));
        event("settings", "notify_light", String.valueOf(notify_light));
        event("settings", "notify_vibro", String.valueOf(notify_vibro));
        event("settings", "notify_sound", String.valueOf(notify_sound));

        // A missing extra gives null, and any exception while reading also leaves pin null. The
        // next screen therefore always gets the extra, possibly null.
        try {
            pin = getIntent().getStringExtra("pin_key");
        } catch (Exception e) {
            pin = null;
        }

        // Calling finish() after startActivity closes this screen, so Back from the next screen
        // does not return here.
        if (mAuthManager.isEmpty()) {
            startActivity(new Intent(this, AuthActivity.class)
                            .putExtra("pin_key", pin)
            );
            finish();
        } else {
            initView();
        }

    }

    /**
     * Opens the observer screen with the same pin extra and closes this one.
     */
    private void initView() {
        MySafe.getAgents();
        startActivity(new Intent(this, ObserverActivity.class)
                        .putExtra("pin_key", pin)
        );
        finish();

    }
}
