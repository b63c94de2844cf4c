package ru.valrilix.fragments.cmn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.service.IService;

/**
 * MainFragment whose list shows a FilteredAdapterEx. The adapter is made once the service
 * connects, the search field filters it, and the selected position survives recreation.
 */
public abstract class QiwiAdapterFragment<T> extends MainFragment implements AdapterView.OnItemClickListener {
    private static final String POSITION = "adapter.position";

    private FilteredAdapterEx<T> mAdapter;
    /**
     * -1 means no row is selected. Static factories may set it before the fragment is attached.
     */
    private int mPosition = -1;

    public abstract FilteredAdapterEx<T> createAdapter(IService service);

    /**
     * Null until the service connects, so callers must check.
     */
    public FilteredAdapterEx<T> getAdapter() {
        return mAdapter;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(POSITION, mPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, mPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle b) {
        final View v = super.onCreateView(inflater, c, b);
        getListView().setOnItemClickListener(this);
        return v;
    }

    @Override
    protected void onServiceConnect(IService s) {
        super.onServiceConnect(s);
        // A new adapter on every connect, so the list shows the data as it is now; the text left
        // in the search field still applies.
        mAdapter = createAdapter(s);
        if (!TextUtils.isEmpty(getSearchText())) {
            mAdapter.setFilter(getSearchText());
        }
        getListView().setAdapter(mAdapter);
        if (mPosition >= 0) {
            getListView().setItemChecked(mPosition, true);
        }
    }

    /**
     * Records the clicked position; subclasses call super first, then read getPosition().
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        setPosition(position);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (mAdapter != null && s != null) {
            mAdapter.setFilter(s.toString());
        }
    }
}
