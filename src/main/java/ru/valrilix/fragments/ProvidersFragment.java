/*
 * Shows every provider in a searchable list with swipe-to-refresh. Typed search text filters the
 * AllProvidersAdapter. Item clicks go to the host activity when it implements the click listener,
 * and are otherwise not handled here. A swipe asks the service to reload providers; on finish the
 * adapter refreshes and the spinner stops. When the service connects, the spinner mirrors whether
 * a provider update is already running.
 */
package ru.valrilix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.valrilix.R;
import ru.valrilix.adapters.AllProvidersAdapter;
import ru.valrilix.fragments.cmn.QiwiSwipedFragment;
import ru.valrilix.service.IService;
import ru.valrilix.service.rx.cmn.FinishObserver;
import ru.valrilix.utils.Utils;

public class ProvidersFragment extends QiwiSwipedFragment {
    @SuppressWarnings("WeakerAccess")
    public static ProvidersFragment newInstance() {
        final ProvidersFragment f = new ProvidersFragment();
        // Search is switched on for the instance before it is returned to the caller.
        f.setSearchVisible(true);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter is created only once the base class has built the list view, and the field
        // keeps it for filtering and refreshing.
        getListView().setAdapter(mAdapter = new AllProvidersAdapter(getActivity()));
        if (getActivity() instanceof AdapterView.OnItemClickListener)
            getListView().setOnItemClickListener((AdapterView.OnItemClickListener) getActivity());
        return v;
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        super.onTextChanged(charSequence, start, before, count);
        // Text events that arrive before onCreateView, or with no text, are skipped because there
        // is no adapter or filter string yet.
        if (mAdapter != null && charSequence != null)
            mAdapter.setFilter(charSequence.toString());
    }

    @Override
    protected void onServiceConnect(IService s) {
        super.onServiceConnect(s);
        // Shows the spinner when the service is already updating providers, so a rebuilt screen
        // matches the running update.
        setSwipeRefreshing(s.isProvidersUpdate());
    }

    @Override
    public void onRefresh() {
        // With no network or no connected service yet, the spinner is stopped at once, because no
        // update was started to stop it later.
        if (Utils.checkNetworkAndMessage(getActivity()) && getService() != null) {
            getService().updateProviders().subscribe(new FinishObserver() {
                @Override
                public void onFinish() {
                    if (mAdapter != null)
                        mAdapter.refresh();
                    setSwipeRefreshing(false);
                }
            });
        } else {
            setSwipeRefreshing(false);
        }
    }

    private AllProvidersAdapter mAdapter;

    @Override
    protected String title() {
        return getActivity().getString(R.string.provider_selector_title);
    }
}
