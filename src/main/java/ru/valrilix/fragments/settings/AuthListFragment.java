/*
 * Lists auth entries through an AuthAdapter and, on tap, opens an AuthEditorFragment. The row id
 * -1 creates a new entry, and any other id edits the entry with that id. Where the editor goes
 * depends on two things: whether the activity has a details pane, and whether this list itself is
 * in that pane.
 */
package ru.valrilix.fragments.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.adapters.AuthAdapter;
import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.auth.AuthStub;
import ru.valrilix.fragments.AuthEditorFragment;
import ru.valrilix.fragments.cmn.QiwiAdapterFragment;
import ru.valrilix.service.IService;

public class AuthListFragment extends QiwiAdapterFragment<AuthStub> {
    public AuthListFragment() {
    }

    public static AuthListFragment newInstance() {
        return new AuthListFragment();
    }

    /**
     * Used when the list moves into the master pane, so the new instance returns the clicked
     * position from getPosition().
     */
    public static AuthListFragment newInstance(int position) {
        AuthListFragment fragment = new AuthListFragment();
        fragment.setPosition(position);
        return fragment;
    }

    @Override
    public FilteredAdapterEx<AuthStub> createAdapter(IService service) {
        return new AuthAdapter(getActivity(), true);
    }

    /**
     * True when this fragment's container id equals the activity's details container id.
     */
    private boolean isDetailPane() {
        return getId() == ((FragmentedActivity) getActivity()).getDetailsId();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        super.onItemClick(adapterView, view, position, rowId);

        // The row id, not the position, decides add versus edit, and editing passes the long id
        // cast to int.
        boolean isAdd = rowId == -1;

        Fragment detailFragment;
        if (isAdd) {
            detailFragment = AuthEditorFragment.newAuthFragment();
        } else {
            detailFragment = AuthEditorFragment.editAuthFragment((int) rowId);
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (((FragmentedActivity) getActivity()).hasDetails()) {
            int id;
            // The list is in the details pane: the editor takes this container, and a new list
            // with the same position replaces the master pane. Both changes share one back stack
            // entry, so Back restores them together.
            if (isDetailPane()) {
                id = ((FragmentedActivity) getActivity()).getMasterId();
                ft.replace(getId(), detailFragment);
                ft.replace(id, newInstance(position));
                ft.addToBackStack(null);
            } else {
                // The list is already in the master pane: only the details pane changes, and the
                // row at getPosition() is checked and scrolled into view, with no back stack
                // entry.
                id = ((FragmentedActivity) getActivity()).getDetailsId();
                ft.replace(id, detailFragment);
                getListView().setItemChecked(getPosition(), true);
                getListView().smoothScrollToPosition(getPosition());
            }
        } else {
            // Single pane: the editor replaces the list in place, and Back returns to the list.
            ft.replace(getId(), detailFragment);
            ft.addToBackStack(null);
        }

        // This commit does not throw if the activity has already saved its state, but the change
        // may then be lost on restore.
        ft.commitAllowingStateLoss();
    }
}
