/*
 * Adds pull-to-refresh to MainFragment by choosing the swiped layout and making this fragment the
 * listener of its SwipeRefreshLayout; subclasses supply onRefresh.
 */
package ru.valrilix.fragments.cmn;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.valrilix.R;

public abstract class QiwiSwipedFragment extends MainFragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout mSwipe;

    @Override
    protected boolean isSwiped() {
        return true;
    }

    public void setSwipeRefreshing(boolean b){
        // No-op until onCreateView assigns mSwipe.
        if (mSwipe != null){
            mSwipe.setRefreshing(b);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        mSwipe = (SwipeRefreshLayout)v.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(this);
        mSwipe.setColorSchemeResources(R.color.QIWI_BLUE,
                R.color.QIWI_ORANGE,
                R.color.QIWI_BLUE,
                R.color.QIWI_ORANGE);
        return v;
    }

    protected void setSwipeEnabled(boolean b){
        // Requires the view to exist, as mSwipe is only set in onCreateView.
        mSwipe.setEnabled(b);
    }

    @Override
    public void onLoaderStarted() {
        // Runs on the UI thread (MainFragment posts it) and shows the spinner when the service
        // reports a user load.
        mSwipe.setRefreshing(true);
    }
}
