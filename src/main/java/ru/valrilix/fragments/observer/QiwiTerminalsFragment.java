/*
 * Lists the terminals of one group, using the group id from the "grp" argument (-1 when absent),
 * with search filtering the adapter as the user types. Tapping a terminal opens
 * QiwiTerminalFragment, and in a two-pane layout where this list sits in the details pane, a copy
 * of the list moves to the master pane. The context menu switches an edit state on and off. In
 * edit state the list allows multiple choice, and the next context action flips the hidden flag of
 * the checked terminals and saves them. ping and onServiceConnect keep the selected row and the
 * details pane in step after adapter refreshes.
 */
package ru.valrilix.fragments.observer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.adapters.GroupsAdapter;
import ru.valrilix.adapters.TerminalsAdapter;
import ru.valrilix.data.celladapters.TerminalAdapterElement;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.fragments.cmn.QiwiAdapterFragment;
import ru.valrilix.service.IService;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;

/**
 * Class for terminals list showing
 *
 * @see ru.valrilix.fragments.cmn.QiwiAdapterFragment
 */
@SuppressWarnings ("UnusedDeclaration")
public class QiwiTerminalsFragment
		extends QiwiAdapterFragment<TerminalAdapterElement> {

	// Re-read from the arguments in onResume and onServiceConnect. It sets the header title and
	// decides whether the context menu offers show or hide.
	private int     grp;
	// True from choosing "select" until the next context action. While set, the list allows
	// multiple choice and taps do not open details.
	private boolean isEditState = false;

	public static QiwiTerminalsFragment newInstance (int groupId) {
		QiwiTerminalsFragment fragment = new QiwiTerminalsFragment();
		Bundle args = new Bundle();
		args.putInt("grp", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	// pos preselects a row; it is used when this list is recreated in the master pane.
	public static QiwiTerminalsFragment newInstance (int groupId, int pos) {
		QiwiTerminalsFragment fragment = newInstance(groupId);
		fragment.setPosition(pos);
		return fragment;
	}

	@Override
	public FilteredAdapterEx<TerminalAdapterElement> createAdapter (IService service) {
		return new TerminalsAdapter(getActivity(), getArguments().getInt("grp", -1));
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.clear();
		if (isEditState) {
			// The hidden-terminals group is recognised by comparing the group id with that string
			// resource id. Its menu offers show and others offer hide, though both toggle the same
			// flag in hideTerminals.
			if (grp == R.string.groups_hidden_terminals) {
				menu.add(R.string.show_trm);
			} else {
				menu.add(R.string.hide_trm);
			}
		} else {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Only rows tagged with the terminal_element layout id offer selection. Other rows end
			// up with an empty menu because of the clear() above.
			int tag = (Integer) info.targetView.getTag();
			if (tag == R.layout.terminal_element) {
				menu.add(R.string.select_trms);
			}
		}
	}

	@Override
	public boolean onContextItemSelected (MenuItem item) {
		// In edit state any item applies to the checked ids and leaves edit state; otherwise edit
		// state begins. For example, checked ids {5, 9} flip the hidden flag of both terminals.
		if (isEditState) {
			isEditState = false;
			long[] ids = getListView().getCheckedItemIds();
			hideTerminals(ids);
		} else {
			isEditState = true;
			Toast.makeText(getActivity(), R.string.select_trms_info, Toast.LENGTH_LONG).show();
		}
		getListView().setChoiceMode(isEditState ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		return super.onContextItemSelected(item);
	}

	private void hideTerminals (long... terminalsIds) {
		for (long id : terminalsIds) {
			// Checked item ids are used as keys into the stored terminals, and ids with no
			// terminal are skipped.
			Terminal trm = MySafe.getTerminals().get((int) id);
			if (trm != null) {
				trm.setHidden(!trm.isHidden());
			}
		}
		// Saving, regrouping and refreshing happen only while attached, because saveTerminals
		// needs the activity.
		if (getActivity() != null) {
			MySafe.saveTerminals(getActivity());
			GroupsAdapter.updateGroups();
			getAdapter().refresh();
		}
	}

	@Override
	public void onResume () {
		super.onResume();
		Log.i("TERMINALS", "onResume");
		setSearchVisible(false);
		// -1 means no group argument, so no header title is set.
		grp = getArguments().getInt("grp", -1);
		if (grp != -1 && getActivity() != null) {
			setHeaderTitle(GroupsAdapter.getGroupById(grp).getFilteredDesc(getActivity()));
		}
		// Registration is paired with unregistering in onPause, so the context menu exists only
		// while resumed.
		registerForContextMenu(getListView());
		setHeaderVisible(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onPause () {
		super.onPause();
		unregisterForContextMenu(getListView());
	}

	private boolean isDetailPane () {
		// True when this list occupies the details container rather than the master one.
		return getActivity() != null ? getId() == ((FragmentedActivity) getActivity()).getDetailsId() : false;
	}

	@Override
	public void onItemClick (AdapterView<?> adapterView, View view, int position, long id) {
		if (!isEditState) {
			super.onItemClick(adapterView, view, position, id);
			try {
				// The detail fragment is built from the stored terminal for the row id. Any
				// exception in this block is logged and the tap does nothing.
				Fragment detailFragment = QiwiTerminalFragment.newInstance(MySafe.getTerminals().get((int) id));
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				if (((FragmentedActivity) getActivity()).hasDetails()) {
					if (isDetailPane()) {
						int masterId = ((FragmentedActivity) getActivity()).getMasterId();
						// The position is mapped to the unfiltered list because the new adapter
						// starts without a filter. For example, filtered row 2 that is row 7
						// unfiltered preselects row 7.
						ft.replace(masterId, QiwiTerminalsFragment.newInstance(
										grp,
										getAdapter().getPositionInUnfiltered(getPosition())
								)
								);
						// This list's slot in the details pane then takes the terminal details,
						// and the whole swap can be undone with Back.
						ft.replace(getId(), detailFragment);
						ft.addToBackStack(null);
					} else {
						int detailsId = ((FragmentedActivity) getActivity()).getDetailsId();
						ft.replace(detailsId, detailFragment);
						getListView().setItemChecked(getPosition(), true);
						getListView().smoothScrollToPosition(getPosition());
					}
				} else {
					ft.replace(getId(), detailFragment);
					ft.addToBackStack(null);
				}
				ft.commitAllowingStateLoss();
			} catch (Exception e) {
				Utils.log(getActivity(), e);
			}
		}
	}

	@Override
	protected void onServiceConnect (IService service) {
		super.onServiceConnect(service);
		grp = getArguments().getInt("grp", -1);
		if (grp != -1) {
			setHeaderTitle(GroupsAdapter.getGroupById(grp).getFilteredDesc(service.getServiceContext()));
		}
		getAdapter().refresh();
		// After the refresh, the details pane is brought in line with the current position.
		setRightFragment();
	}

	private void setRightFragment () {
		try {
			// Acts only when this list is in the master pane of a two-pane layout. A failure, such
			// as a position past the end, is logged.
			if (!isDetailPane() && ((FragmentedActivity) getActivity()).hasDetails()) {
				TerminalAdapterElement e = getAdapter().getItem(getPosition());
				Fragment detailFragment = QiwiTerminalFragment.newInstance(
						e.getTerminalId());
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				int id = ((FragmentedActivity) getActivity()).getDetailsId();
				ft.replace(id, detailFragment);
				ft.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			Utils.log(getActivity(), e);
		}
	}

	@Override
	protected void ping () {
		// The selection is captured before the refresh, which can reorder or drop rows, and is
		// then found again by id. For example, id 42 moving from row 3 to row 5 sets position 5
		// and returns without touching the details.
		TerminalAdapterElement selected = getAdapter().getItem(getPosition());
		getAdapter().refresh();
		if (!isDetailPane() && ((FragmentedActivity) getActivity()).hasDetails()) {
			if (selected != null) {
				for (int i = 0; i < getAdapter().getCount(); i++) {
					if (getAdapter().getItem(i).getId() == selected.getId()) {
						setPosition(i);
						getListView().setItemChecked(getPosition(), true);
						return;
					}
				}
			}
			// Reached only when the selected terminal is gone or there was none; the details then
			// show the item at the current position.
			setRightFragment();
		}
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		// Reuses an existing search item and inflates the menu only when none exists, so it is not
		// added twice.
		MenuItem mi = menu.findItem(R.id.action_search);
		if (mi == null) {
			inflater.inflate(R.menu.terminallistmenu, menu);
			mi = menu.findItem(R.id.action_search);
		}
		SearchView sv = (SearchView) MenuItemCompat.getActionView(mi);
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit (String query) {
				return false;
			}

			// Each change of the query filters the adapter; submit returns false and leaves
			// default handling in place.
			public boolean onQueryTextChange (String s) {
				if (getAdapter() != null) {
					getAdapter().setFilter(s);
				}
				return true;
			}
		});
		MenuItemCompat.setOnActionExpandListener(mi, new MenuItemCompat.OnActionExpandListener() {
			public boolean onMenuItemActionExpand (MenuItem menuItem) {
				return true;
			}

			// Collapsing the search item drops the filter and empties the query.
			public boolean onMenuItemActionCollapse (MenuItem menuItem) {
				if (getAdapter() != null) {
					getAdapter().setFilter(null);
				}
				final SearchView sv = (SearchView) MenuItemCompat.getActionView(menuItem);
				sv.setQuery("", false);
				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected String title () {
		return getString(R.string.observer_activity_tab_terminals_name);
	}
}
