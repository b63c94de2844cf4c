/*
 * Shows payments in a PaymentsAdapter built on the service, and gives the shared list base the
 * factories it needs. These factories create the detail, statistics and re-created list fragments.
 * The service's last payment request parameters serve as this list's request.
 */
package ru.valrilix.fragments.payments;

import android.support.v4.app.Fragment;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.adapters.PaymentsAdapter;
import ru.valrilix.data.reqparams.ReqParams;
import ru.valrilix.data.xmlobjects.Payment;
import ru.valrilix.fragments.cmn.QiwiAdaptedListFragment;
import ru.valrilix.service.IService;

public class QiwiPaymentsListFragment extends QiwiAdaptedListFragment<Payment>
{
    public static QiwiPaymentsListFragment newInstance()
    {
        return newInstance(-1);
    }

    /**
     * The position is handed to setPosition; the no-argument overload passes -1.
     */
    public static QiwiPaymentsListFragment newInstance(int position)
    {
        QiwiPaymentsListFragment f = new QiwiPaymentsListFragment();
        f.setSearchVisible(true);
        f.setProgressVisible(false);
        f.setHeaderVisible(false);
        f.setPosition(position);
        return f;

    }

    @Override
    protected void onServiceConnect(IService service)
    {
        super.onServiceConnect(service);
        // If hasDetails is false and the adapter has no payments, the fragment presses Back on the
        // activity instead of showing an empty list.
        if (!((FragmentedActivity) getActivity()).hasDetails() && getAdapter().isEmpty()) getActivity().onBackPressed();
    }

    @Override
    public QiwiAdaptedListFragment createListFragmentWithSelectedElement(int position)
    {
        // The filtered position is mapped to its index in the unfiltered data before the new
        // fragment is built, so a filter does not shift which payment is selected.
        return newInstance(getAdapter().getPositionInUnfiltered(position));
    }

    @Override
    public int statisticCommandTitle()
    {
        return R.string.payments_statistics;
    }

    @Override
    public Fragment createDetailFragment(Payment element)
    {
        return QiwiPaymentsDetailFragment.newInstance(element);
    }

    @Override
    protected String title()
    {
        return getString(R.string.observer_activity_tab_payments_name);
    }

    @Override
    public Fragment createStatisticFragment()
    {
        return QiwiPaymentsStatisticFragment.newInstance();
    }

    @Override
    public FilteredAdapterEx<Payment> createAdapter(IService service)
    {
        return new PaymentsAdapter(getActivity(), service);
    }

    @Override
    public ReqParams getRequestParams(IService service)
    {
        return service.getLastPaymentParams();
    }
}
