/*
 * Lists cashouts from the service's last cashout search. The detail screen is a
 * QiwiCashoutsDetailFragment, the statistic screen is a QiwiCashoutStatisticFragment, and the
 * request parameters come from getLastCashoutParams.
 */
package ru.valrilix.fragments.cashouts;

import android.support.v4.app.Fragment;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.adapters.CashoutsAdapter;
import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.data.reqparams.ReqParams;
import ru.valrilix.data.xmlobjects.Cashout;
import ru.valrilix.fragments.cmn.QiwiAdaptedListFragment;
import ru.valrilix.service.IService;

public class QiwiCashoutsListFragment extends QiwiAdaptedListFragment<Cashout> {
    public static QiwiCashoutsListFragment newInstance() {
        // The no-argument form passes -1 to setPosition.
        return newInstance(-1);
    }

    public static QiwiCashoutsListFragment newInstance(int position) {
        QiwiCashoutsListFragment fr =  new QiwiCashoutsListFragment();
        fr.setSearchVisible(true);
        fr.setProgressVisible(false);
        fr.setHeaderVisible(false);
        fr.setPosition(position);
        return fr;
    }

    @Override
    protected void onServiceConnect(IService service) {
        super.onServiceConnect(service);
        // On single-pane layouts an empty list has nothing to show, so the fragment goes back.
        // With a details pane the empty list stays.
        if (!((FragmentedActivity)getActivity()).hasDetails() && getAdapter().isEmpty()) {
            getActivity().onBackPressed();
            return;
        }
    }

    @Override
    public QiwiAdaptedListFragment createListFragmentWithSelectedElement(int position) {
        // The filtered row is mapped to its index in the unfiltered data, so the new list points
        // at the same cashout. If the filter hides the first three cashouts, filtered row 0
        // becomes index 3.
        return newInstance(getAdapter().getPositionInUnfiltered(position));
    }

    @Override
    public int statisticCommandTitle() {
        return R.string.cashouts_statistics;
    }



    @Override
    public Fragment createDetailFragment(Cashout element) {
        return QiwiCashoutsDetailFragment.newInstance(element);
    }

    @Override
    public Fragment createStatisticFragment() {
        return QiwiCashoutStatisticFragment.newInstance();
    }

    @Override
    public FilteredAdapterEx<Cashout> createAdapter(IService service) {
        // Unlike the terminals adapter, this one is given the service.
        return new CashoutsAdapter(getActivity(),service);
    }

    @Override
    public ReqParams getRequestParams(IService service) {
        return service.getLastCashoutParams();
    }

    @Override
    protected String title() {
        return getString(R.string.observer_activity_tab_cashouts_name);
    }
}
