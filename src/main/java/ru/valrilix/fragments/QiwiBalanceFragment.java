/*
 * Shows the balance list in a swipe-to-refresh fragment and keeps it current from the bound
 * service. onCreateView builds the adapter. When the activity has a details pane, it also puts a
 * SubagentFragment into that pane. A swipe asks the service for a forced balance update. Each ping
 * asks for an unforced update, but only while the adapter reports entries not yet updated. Both
 * routes finish in update(), which stops the spinner and redraws the adapter.
 */
package ru.valrilix.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.adapters.BalanceAdapter;
import ru.valrilix.fragments.cmn.QiwiSwipedFragment;
import ru.valrilix.service.IService;
import ru.valrilix.service.rx.cmn.FinishObserver;
import ru.valrilix.utils.Utils;

public class QiwiBalanceFragment extends QiwiSwipedFragment implements SwipeRefreshLayout.OnRefreshListener {
    private BalanceAdapter mBalanceAdapter;

    public static QiwiBalanceFragment newInstance() {
        QiwiBalanceFragment f = new QiwiBalanceFragment();
        f.setProgressVisible(false);
        f.setSearchVisible(false);
        f.setListVisible(true);
        f.setHeaderVisible(false);
        f.setCustomVisible(false);
        // Only the list area is shown. The instance is retained when the activity is recreated,
        // but onCreateView still builds a fresh adapter every time.
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mBalanceAdapter = new BalanceAdapter(getActivity());
        getListView().setAdapter(mBalanceAdapter);
        // On layouts with a details pane, the subagent list is shown next to the balance.
        // commitAllowingStateLoss lets this commit go through even after the activity has saved
        // its state.
        if (((FragmentedActivity)getActivity()).hasDetails()){
            int id = ((FragmentedActivity)getActivity()).getDetailsId();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(id,SubagentFragment.newInstance());
            ft.commitAllowingStateLoss();
        }
        return v;
    }


    /**
     * Called when service requests finish, both here and from SubagentFragment. The null check
     * covers calls that arrive before onCreateView has made the adapter.
     */
    public void update() {
        setSwipeRefreshing(false);
        if (mBalanceAdapter!=null) {
            mBalanceAdapter.refresh();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared at once, so no indicator is shown while the forced update runs.
        // When there is no network, the check shows a message and no request is made.
        setSwipeRefreshing(false);
        if (Utils.checkNetworkAndMessage(getActivity()) && getService() != null) {
            getService()
                    .updateBalance(true)
                    .subscribe(new FinishObserver() {
                        @Override
                        public void onFinish() {
                            update();
                        }
                    });
        }
    }

    @Override
    protected void onServiceConnect(IService service) {
        super.onServiceConnect(service);
        if (mBalanceAdapter!=null){
            mBalanceAdapter.refresh();
        }
        // Restores the spinner if the service is still updating the balance, for example after the
        // view was rebuilt.
        setSwipeRefreshing(service.isBalanceUpdate());
    }

    @Override
    protected void ping() {
        super.ping();
        if (mBalanceAdapter!=null){
            // An unforced update is requested only for entries that need one and only with a
            // network connection. The adapter is redrawn at once anyway, so cached values appear
            // first.
            if (mBalanceAdapter.hasUnupdated()) {
                if (Utils.checkNetwork(getActivity())) {
                    getService().updateBalance(false)
                            .subscribe(new FinishObserver() {
                                @Override
                                public void onFinish() {
                                    update();
                                }
                            });
                }
            }
            mBalanceAdapter.refresh();
        }
    }

    @Override
    protected String title() {
        return getString(R.string.observer_activity_tab_balance_name);
    }
}
