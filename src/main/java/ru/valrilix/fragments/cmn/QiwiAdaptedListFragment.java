/*
 * Generic master/detail list fragment. On service connect it fills the header from the request
 * params and shows the statistics menu item only when the adapter has items. A row click and the
 * statistics item both build a fragment and place it by layout. In two-pane mode with this list in
 * the details pane, the list moves to the master pane and the new fragment takes its place. In
 * two-pane mode from the master pane, only the details pane is replaced. In single-pane mode, the
 * new fragment replaces this one on the back stack. A search action view filters the adapter as
 * the user types and clears the filter on collapse.
 */
package ru.valrilix.fragments.cmn;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.data.reqparams.ReqParams;
import ru.valrilix.service.IService;

public abstract class QiwiAdaptedListFragment<T> extends QiwiAdapterFragment<T> implements AdapterView.OnItemClickListener{
    public abstract ReqParams getRequestParams(IService s);
    public abstract Fragment createDetailFragment(T item);

    private MenuItem mStatisticMenu;

    @Override
    public void onResume() {
        super.onResume();
        // Each resume hides the search field, shows the header and asks for an options menu.
        setSearchVisible(false);
        setHeaderVisible(true);
        setHasOptionsMenu(true);
    }

    @Override
    protected void onServiceConnect(IService s) {
        super.onServiceConnect(s);
        final ReqParams params = getRequestParams(s);
        // Null params leave an empty header title.
        if (params != null){
            setHeaderTitle(params.createTextHolder(getActivity()));
        }else{
            setHeaderTitle("");
        }
        // mStatisticMenu is null until the options menu is created; onCreateOptionsMenu applies
        // the same rule then.
        if (mStatisticMenu != null){
            mStatisticMenu.setVisible(! getAdapter().isEmpty());
        }
    }

    protected boolean isDetailPane(){
        // Tells the two-pane cases apart by comparing this fragment's container id with the
        // details container.
        return getId() == ((FragmentedActivity)getActivity()).getDetailsId();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        // The position is stored first, so both the detail item and the rebuilt list use it.
        setPosition(position);
        final Fragment detailFragment = createDetailFragment(getAdapter().getItem(getPosition()));

        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (((FragmentedActivity)getActivity()).hasDetails()){
            if (isDetailPane()){
                final int viewId = ((FragmentedActivity)getActivity()).getMasterId();
                // Example: clicking row 3 while in the details pane puts the detail here and a new
                // list with row 3 selected in the master pane; one Back undoes both.
                ft.replace(getId(), detailFragment);
                ft.replace(viewId, createListFragmentWithSelectedElement(getPosition()));
                ft.addToBackStack(null);
            }else{
                final int viewId = ((FragmentedActivity)getActivity()).getDetailsId();
                ft.replace(viewId,detailFragment);
                // No back stack entry here; the selection is shown by checking and scrolling to
                // the row.
                getListView().setItemChecked(getPosition(), true);
                getListView().smoothScrollToPosition(getPosition());
            }
        }else{
            ft.replace(getId(), detailFragment);
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    public abstract Fragment createStatisticFragment();
    public abstract QiwiAdaptedListFragment createListFragmentWithSelectedElement(int pos);
    public abstract int statisticCommandTitle();
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=false;
        if (item.getItemId() == statisticCommandTitle()){
            final Fragment detailFragment = createStatisticFragment();

            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (((FragmentedActivity)getActivity()).hasDetails()){
                if (isDetailPane()){
                    final int viewId = ((FragmentedActivity)getActivity()).getMasterId();
                    ft.replace(getId(), detailFragment);
                    // -1 means no selected row; the stored position is also reset to -1 after
                    // commit.
                    ft.replace(viewId, createListFragmentWithSelectedElement(-1));
                    ft.addToBackStack(null);
                }else{
                    final int viewId = ((FragmentedActivity)getActivity()).getDetailsId();
                    ft.replace(viewId,detailFragment);
                    getListView().setItemChecked(getPosition(),false);
                }
            }else{
                ft.replace(getId(), detailFragment);
                ft.addToBackStack(null);
            }

            // Plain commit is used here, unlike the row-click path.
            ft.commit();
            setPosition(-1);
            handled = true;
        }else{
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // An existing action_search item is reused so the menu is not inflated twice when another
        // fragment already added it.
        MenuItem mi=menu.findItem(R.id.action_search);
        if (mi == null){
            inflater.inflate(R.menu.terminallistmenu, menu);
            mi=menu.findItem(R.id.action_search);
        }

        final SearchView sv =(SearchView) MenuItemCompat.getActionView(mi);

        // appcompat search settings
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter filter is updated on each keystroke.
                if (getAdapter() != null){
                    getAdapter().setFilter(newText);
                }
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(mi, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // A null filter restores the full list, and the query is cleared so reopening
                // starts empty.
                if (getAdapter() != null){
                    getAdapter().setFilter(null);
                }
                final SearchView sv = (SearchView)MenuItemCompat.getActionView(menuItem);
                sv.setQuery("",false);
                return true;
            }
        });

        // Item id equals statisticCommandTitle(), which onOptionsItemSelected matches; the item is
        // hidden unless the adapter has items.
        mStatisticMenu=initMenu(menu, 0, 0, statisticCommandTitle(), R.drawable.menu_stat,false);

        mStatisticMenu.setVisible(false);
        if (getAdapter() != null){
            mStatisticMenu.setVisible(!getAdapter().isEmpty());
        }


        super.onCreateOptionsMenu(menu, inflater);
    }
}
