/*
 * Top-level settings menu: a list of MenuElement rows from SettingsMenuAdapter, with title
 * settings_title. A tap maps the row id to a settings fragment. With a details pane that fragment
 * goes there, otherwise it replaces the menu with a back stack entry. On pause, settings kept
 * through Safe and agent data through MySafe are saved before the base class pauses.
 */
package ru.valrilix.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.adapters.MenuAdapter;
import ru.valrilix.adapters.SettingsMenuAdapter;
import ru.valrilix.fragments.SubagentFragment;
import ru.valrilix.fragments.cmn.QiwiAdapterFragment;
import ru.valrilix.service.IService;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Safe;

public class QiwiSettingsFragment extends QiwiAdapterFragment<MenuAdapter.MenuElement> {
    public QiwiSettingsFragment() {
    }

    public static QiwiSettingsFragment newInstance() {
        return new QiwiSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view and list first; getListView below relies on that.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        FragmentManager fm = getFragmentManager();
        // In two-pane mode the details pane gets AboutFragment by default. It is not replaced if
        // a page is already there, so rebuilding this view keeps the existing page.
        if (((FragmentedActivity) getActivity()).hasDetails()) {
            int id = ((FragmentedActivity) getActivity()).getDetailsId();
            Fragment fragment = fm.findFragmentById(id);
            if (fragment == null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(id, AboutFragment.newInstance());
                // Highlights the row at getPosition() so the menu shows the entry that matches the
                // default details page.
                getListView().setItemChecked(getPosition(), true);
                ft.commitAllowingStateLoss();
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        // Both saves run before super.onPause, every time this menu pauses, including when the app
        // goes to the background.
        Safe.saveTemp(getActivity());
        MySafe.saveAgents(getActivity());

        super.onPause();
    }

    @Override
    public FilteredAdapterEx<MenuAdapter.MenuElement> createAdapter(IService service) {
        return new SettingsMenuAdapter(getActivity());
    }

    @Override
    protected String title() {
        return getString(R.string.settings_title);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        super.onItemClick(adapterView, view, position, rowId);

        Fragment fr = null;
        // The long row id is cast to int to match the menu constants. An id with no case leaves fr
        // null, so no transaction is made.
        switch ((int) rowId) {
            case SettingsMenuAdapter.MENU_SETTINGS_BALANCE:
                fr = SubagentFragment.newInstance();
                break;
            case SettingsMenuAdapter.MENU_SETTINGS_ACCOUNTS:
                fr = AuthListFragment.newInstance();
                break;
            case SettingsMenuAdapter.MENU_SETTINGS_TIMEOUTS:
                fr = TimeoutsSettingsFragment.newInstance();
                break;
            case SettingsMenuAdapter.MENU_SETTINGS_GROUPS:
                fr = GroupsSettingsFragment.newInstance();
                break;
            case SettingsMenuAdapter.MENU_SETTINGS_TERMINALS:
                fr = TerminalsSettingsFragment.newInstance();
                break;
            case SettingsMenuAdapter.MENU_SETTINGS_SECURITY:
                fr = SecuritySettingsFragment.newInstance();
                break;
            case SettingsMenuAdapter.MENU_SETTINGS_NOTIFY:
                fr = NotifySettingsFragment.newInstance();
                break;
        }
        if (fr != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Two-pane: the details page is swapped with no back stack entry, so Back does not
            // step through earlier settings pages. The chosen row is then checked and scrolled
            // into view.
            if (((FragmentedActivity) getActivity()).hasDetails()) {
                int id = ((FragmentedActivity) getActivity()).getDetailsId();
                ft.replace(id, fr);
                getListView().setItemChecked(getPosition(), true);
                getListView().smoothScrollToPosition(getPosition());
            } else {
                // Single pane: the chosen page replaces the menu in its own container, and the
                // back stack entry lets Back return to the menu.
                ft.replace(getId(), fr);
                ft.addToBackStack(null);
            }
            ft.commitAllowingStateLoss();
        }
    }
}
