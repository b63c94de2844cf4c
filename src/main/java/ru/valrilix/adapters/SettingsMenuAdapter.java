/*
 * Settings main menu built from fixed row ids. refresh clears and rebuilds the rows on each call,
 * leaving out the balance entry when the auth manager reports restricted access. The ids are
 * neither consecutive nor in display order: security (7) is added after notify (10).
 */
package ru.valrilix.adapters;

import android.content.Context;

import ru.valrilix.R;
import ru.valrilix.auth.AuthManager;

public class SettingsMenuAdapter extends MenuAdapter {

	public static final int MENU_SETTINGS_ACCOUNTS = 1;
	public static final int MENU_SETTINGS_TIMEOUTS = 2;
	public static final int MENU_SETTINGS_GROUPS = 3;
	public static final int MENU_SETTINGS_TERMINALS = 4;
	public static final int MENU_SETTINGS_BALANCE = 5;
	public static final int MENU_SETTINGS_SECURITY = 7;
	public static final int MENU_SETTINGS_NOTIFY = 10;

	public SettingsMenuAdapter(Context context) {
		super(context);
		refresh();
	}

	@Override
	public void refresh() {
		clear();
		// Checked on every refresh, so a later refresh picks up a change in restriction.
		boolean showBalance = !AuthManager.instance(mContext).hasRestricted();
		add(MENU_SETTINGS_ACCOUNTS, mContext.getString(R.string.settings_menu_accounts), mContext.getString(R.string.settings_menu_accounts_desc), null);
		add(MENU_SETTINGS_TIMEOUTS, mContext.getString(R.string.settings_menu_timeouts), mContext.getString(R.string.settings_menu_timeouts_desc), null);
		add(MENU_SETTINGS_GROUPS, mContext.getString(R.string.settings_menu_groups), mContext.getString(R.string.settings_menu_groups_desc), null);
		add(MENU_SETTINGS_TERMINALS, mContext.getString(R.string.settings_menu_terminals), mContext.getString(R.string.settings_menu_terminals_desc), null);
		if (showBalance) add(MENU_SETTINGS_BALANCE, mContext.getString(R.string.settings_menu_balance), mContext.getString(R.string.settings_menu_balance_desc), null);
		add(MENU_SETTINGS_NOTIFY, mContext.getString(R.string.settings_menu_notify), mContext.getString(R.string.settings_menu_notify_desc), null);
		add(MENU_SETTINGS_SECURITY, mContext.getString(R.string.settings_menu_security), mContext.getString(R.string.settings_menu_security_desc), null);
		// With restricted access this leaves six rows, otherwise seven.
		super.refresh();
	}
}
