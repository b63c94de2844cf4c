/*
 * Lists subagents in a searchable list that can be refreshed by swiping. Agents are loaded from
 * the service when the adapter is still empty after connect, or when the user swipes. Each
 * finished load rebuilds the adapter roots and hides the spinner. When the adapter reports a
 * change, the fragment asks for an unforced balance update. Afterwards it redraws the
 * QiwiBalanceFragment in R.id.frameContent if that fragment is resumed, which keeps the two lists
 * in step. A search action filters the adapter as the text changes and clears the filter when the
 * search closes.
 */
package ru.valrilix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.valrilix.R;
import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.adapters.SubagentAdapter;
import ru.valrilix.data.Subagent;
import ru.valrilix.fragments.cmn.QiwiAdapterFragment;
import ru.valrilix.service.IService;
import ru.valrilix.service.rx.cmn.FinishObserver;
import ru.valrilix.utils.Logs;

public class SubagentFragment extends QiwiAdapterFragment<Subagent>
    implements SubagentAdapter.OnSubagentAdapterChanged, SwipeRefreshLayout.OnRefreshListener {

    public SubagentFragment() {
        super();
    }

    /**
     * Set in onCreateView. The load callbacks use it, so they rely on the view having been created
     * before they finish.
     */
    private SwipeRefreshLayout mSwipe;
    public static SubagentFragment newInstance(){
        SubagentFragment fr = new SubagentFragment();
        fr.setListVisible(true);
        fr.setHeaderVisible(false);
        fr.setProgressVisible(false);
        fr.setCustomVisible(false);
        fr.setSearchVisible(false);
        return fr;
    }

    @Override
    public FilteredAdapterEx<Subagent> createAdapter(IService service) {
        // Passing this makes the adapter report its changes back through subagentsChanged.
        return new SubagentAdapter(getActivity(),this,true);
    }

    @Override
    protected void onServiceConnect(IService service) {
        super.onServiceConnect(service);
        setHasOptionsMenu(true);
        ((SubagentAdapter)getAdapter()).updateRoots();
        if (getAdapter().isEmpty()) {
            getService().updateAgents().subscribe(new FinishObserver() {
                @Override
                public void onFinish() {
                    ((SubagentAdapter)getAdapter()).updateRoots();
                    mSwipe.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The layout built by the superclass must contain R.id.swipe, otherwise the cast and the
        // later setRefreshing calls fail.
        mSwipe = (SwipeRefreshLayout)v.findViewById(R.id.swipe);
        // The spinner cycles through these four colours in turn.
        mSwipe.setColorSchemeResources(R.color.QIWI_BLUE,R.color.QIWI_ORANGE,R.color.QIWI_BLUE,R.color.QIWI_ORANGE);
        mSwipe.setOnRefreshListener(this);
        mSwipe.setEnabled(true);
        return v;
    }

    @Override
    protected boolean isSwiped() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void subagentsChanged() {
        // A change in the subagents changes the balance, so an unforced balance update is
        // requested.
        Logs.d(this,"listener start update");
        getService()
                .updateBalance(false)
                .subscribe(new FinishObserver() {
                    @Override
                    public void onFinish() {
                        // The balance list is redrawn only if it is the fragment in
                        // R.id.frameContent and it is resumed. Otherwise it picks up new data on
                        // its next service connect or ping.
                        Fragment f = getFragmentManager().findFragmentById(R.id.frameContent);
                        if ((f instanceof QiwiBalanceFragment) && f.isResumed()){
                            ((QiwiBalanceFragment)f).update();
                        }
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item may already be in the menu from an earlier inflation. The menu is
        // inflated only when the item is missing, so it is not added twice.
        MenuItem mi = menu.findItem(R.id.action_search);
        if (mi==null){
            inflater.inflate(R.menu.terminallistmenu, menu);
            mi = menu.findItem(R.id.action_search);
        }

        SearchView sv = (SearchView) MenuItemCompat.getActionView(mi);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView; filtering happens on
                // each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter can be null before the service connects, so the filter is applied
                // only once it exists.
                if (getAdapter()!=null) {
                    getAdapter().setFilter(s);
                }
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(
                mi,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        return true;

                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        // Closing the search clears both the filter and the query text, so the
                        // full list comes back and the next search starts empty. Passing false to
                        // setQuery means the cleared text is not submitted.
                        if (getAdapter()!=null) {
                            getAdapter().setFilter(null);
                        }
                        ((SearchView) MenuItemCompat.getActionView(menuItem)).setQuery("", false);
                        return true;
                    }
                }
        );

        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onRefresh() {
        // A swipe starts a new agent load only while the service is not already loading agents.
        if (getService()!=null && !getService().isAgentsUpdate())
            getService().updateAgents().subscribe(new FinishObserver() {
                @Override
                public void onFinish() {
                    ((SubagentAdapter)getAdapter()).updateRoots();
                    mSwipe.setRefreshing(false);
                }
            });
    }
}
