/*
 * Builds an abstract list fragment whose rows come from a MenuAdapter that the subclass supplies
 * through createAdapter. The adapter is created in onCreate, its state goes into the instance
 * Bundle and comes back from it, and it is bound to the list when the view is built. That view
 * turns swiping off, shows a bottom bar whose button calls onRefresh, and in a two-pane layout
 * fills the details container with createDetailFragment. A service connection refreshes the
 * adapter.
 */
package ru.valrilix.fragments.cmn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Collection;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.adapters.MenuAdapter;
import ru.valrilix.service.IService;

/**
 * This component class is subclass of QiwiSwipedFragment  with
 * Menu support.
 *
 * @see ru.valrilix.fragments.cmn.QiwiSwipedFragment
 * @see android.widget.AdapterView
 */
@SuppressWarnings ("UnusedDeclaration")
public abstract class QiwiSwipedMenuFragment<T extends Collection<?>, AdapterType extends MenuAdapter>
		extends QiwiSwipedFragment
		implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {

	// Created once in onCreate and null before that, so onCreateView and onServiceConnect depend
	// on onCreate having run first.
	private AdapterType mAdapter;

	/**
	 * Get adapter
	 *
	 * @return MenuAdapter object
	 */
	public AdapterType getAdapter () {
		return mAdapter;
	}

	public abstract Fragment createDetailFragment ();

	public abstract AdapterType createAdapter ();

	public abstract int getNotFoundString ();

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps an adapter that already exists when onCreate runs again on the same instance, so
		// its contents are not rebuilt.
		if (mAdapter == null) {
			mAdapter = createAdapter();
		}
		// State is restored only after the adapter exists, because loadFrom is called on it.
		if (savedInstanceState != null) {
			mAdapter.loadFrom(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState (final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mAdapter != null) {
			mAdapter.saveTo(outState);
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		setSwipeEnabled(false);
		v.findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
		v.findViewById(R.id.button).setOnClickListener(this);

		// In a two-pane layout, the details container is replaced each time this view is created.
		if (((FragmentedActivity) getActivity()).hasDetails()) {
			int id = ((FragmentedActivity) getActivity()).getDetailsId();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(id, createDetailFragment());
			ft.commitAllowingStateLoss();
		}
		return v;
	}

	@Override
	protected void onServiceConnect (IService service) {
		super.onServiceConnect(service);
		mAdapter.refresh();
	}

	// The bottom-bar button reuses the refresh path, which this abstract class leaves to
	// subclasses.
	public void onClick (View view) {
		onRefresh();
	}
}
