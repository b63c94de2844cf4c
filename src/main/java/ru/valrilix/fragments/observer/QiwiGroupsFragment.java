/*
 * Shows the list of terminal groups with pull-to-refresh, and opens the terminals of a tapped
 * group. In a two-pane layout, the group's QiwiTerminalsFragment goes into the details container.
 * Otherwise it replaces this fragment and can be undone with Back. A refresh asks the service to
 * update terminals and then refreshes the adapter. When the service connects, the details pane is
 * filled for the selected group, or cleared when the selection cannot be resolved.
 */
package ru.valrilix.fragments.observer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.adapters.GroupsAdapter;
import ru.valrilix.data.ObserveGroup;
import ru.valrilix.fragments.cmn.QiwiAdapterFragment;
import ru.valrilix.service.IService;
import ru.valrilix.service.rx.cmn.EmptyObserver;
import ru.valrilix.service.rx.cmn.FinishObserver;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;

/**
 * Class for groups list showing
 *
 * @see ru.valrilix.fragments.cmn.QiwiAdapterFragment
 */
public class QiwiGroupsFragment
		extends QiwiAdapterFragment<ObserveGroup>
		implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The instance is retained and starts at position 0, so on connect a two-pane layout shows the
	 * first group's terminals.
	 */
	public static QiwiGroupsFragment newInstance () {
		QiwiGroupsFragment fragment = new QiwiGroupsFragment();
		fragment.setSearchVisible(false);
		fragment.setPosition(0);
		fragment.setRetainInstance(true);
		return fragment;
	}

	/**
	 * Set in onCreateView; onLoaderStarted, onServiceConnect and onRefresh use it, so they assume
	 * the view has already been created.
	 */
	private SwipeRefreshLayout mSwipe;

	@Override
	protected boolean isSwiped () {
		return true;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mSwipe = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
		mSwipe.setOnRefreshListener(this);
		// Four colours alternate blue and orange in the refresh indicator.
		mSwipe.setColorSchemeResources(R.color.QIWI_BLUE, R.color.QIWI_ORANGE, R.color.QIWI_BLUE, R.color.QIWI_ORANGE);
		return v;
	}

	@Override
	public void onLoaderStarted () {
		mSwipe.setRefreshing(true);
	}

	@Override
	public FilteredAdapterEx<ObserveGroup> createAdapter (IService service) {
		return new GroupsAdapter(getActivity());
	}

	@Override
	public void onItemClick (AdapterView<?> adapterView, View view, int position, long id) {
		super.onItemClick(adapterView, view, position, id);
		if (((FragmentedActivity) getActivity()).hasDetails()) {
			int detailsId = ((FragmentedActivity) getActivity()).getDetailsId();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(detailsId, QiwiTerminalsFragment.newInstance((int) id));
			// Marks and scrolls to the row at getPosition() so the selection stays visible next to
			// the details pane.
			getListView().setItemChecked(getPosition(), true);
			getListView().smoothScrollToPosition(getPosition());
			ft.commitAllowingStateLoss();
		} else {
			// In single-pane mode an empty group opens nothing; a non-empty one is pushed on the
			// back stack so Back returns to the groups.
			if (!GroupsAdapter.getGroupById((int) id).isEmpty()) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(getId(), QiwiTerminalsFragment.newInstance((int) id));
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		}
	}

	@Override
	protected void onServiceConnect (final IService service) {
		super.onServiceConnect(service);
		GroupsAdapter adapter = (GroupsAdapter) getAdapter();
		getListView().setItemChecked(getPosition(), true);
		// The indicator starts out showing whether the service is already updating terminals.
		mSwipe.setRefreshing(service.isTerminalsUpdate());
		adapter.refresh();
		if (((FragmentedActivity) getActivity()).hasDetails()) {
			int id = ((FragmentedActivity) getActivity()).getDetailsId();
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// If the item at the current position cannot be read (for example when the adapter is
			// empty), the catch removes whatever detail fragment is shown, and an empty list gets
			// a toast that all groups are invisible.
			try {
				ft.replace(id, QiwiTerminalsFragment.newInstance(adapter.getItem(getPosition()).getId()));
			} catch (Exception e) {
				Utils.log(e);
				Fragment fragment = fragmentManager.findFragmentById(id);
				if (fragment != null) {
					ft.remove(fragment);
				}
				if (adapter.getCount() == 0) {
					Utils.toast(getActivity(), getActivity().getString(R.string.all_groups_is_invisible), Toast.LENGTH_LONG);
				}
			}
			// The commit runs on both paths, so a removal made in the catch also takes effect.
			ft.commitAllowingStateLoss();
		}

	}

	@Override
	public void onRefresh () {
		// Without a network the swipe indicator that the gesture started is turned off at once.
		if (Utils.checkNetworkAndMessage(getActivity())) {
			getService().updateTerminals(true).subscribe(new FinishObserver() {
				@Override
				public void onFinish () {
					mSwipe.setRefreshing(false);
					getAdapter().refresh();
				}
			});
		} else {
			mSwipe.setRefreshing(false);
		}
	}

	@Override
	protected void ping () {
		super.ping();
		// With no stored terminals, an update is requested and a second one is started when the
		// first finishes. The adapter refresh below runs right away and does not wait for either.
		if (MySafe.getTerminals().isEmpty()) {
			getService().updateTerminals(true).subscribe(new FinishObserver() {
				@Override
				public void onFinish () {
					getService().updateTerminals(true).subscribe(EmptyObserver.EMPTY);
				}
			});
		}
		getAdapter().refresh();
	}

	@Override
	protected String title () {
		return getString(R.string.observer_activity_tab_terminals_name);
	}
}
