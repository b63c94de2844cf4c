/*
 * Keeps one process-wide list of terminal status groups, refreshes each against the terminal store
 * and shows only the groups whose visibility state allows it. The list is built once by init in a
 * fixed order, and that order is the row order. The constructor refreshes every group with one
 * shared timestamp and then rebuilds the visible rows. bindView fills a two-title row with the
 * group name, terminal count and per-currency totals. For the all-terminals group it also adds one
 * notes breakdown per currency that has coins or notes, and rebuilds those views only when the
 * summary cash changed or the container is empty.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.valrilix.R;
import ru.valrilix.data.NotesDetails;
import ru.valrilix.data.ObserveGroup;
import ru.valrilix.data.celladapters.ToggleButtonCellData;
import ru.valrilix.data.xmlobjects.Cash;
import ru.valrilix.utils.DateUtils;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;

public class GroupsAdapter extends FilteredAdapterEx<ObserveGroup> {
	/**
	 * Shared by every adapter instance and by the static lookups; it stays null until init runs,
	 * which getGroupById, updateGroups and the constructor each call first.
	 */
	private static ArrayList<ObserveGroup> groups = null;
	private class ViewHolder {
	    TextView title;
	    TextView description;
	    TextView rightTitle;
	    TextView rightDescription;
	    ViewGroup  vg;
	}
		
	/**
	 * Creates the list only on the first call, so later calls keep the same group objects and
	 * their refreshed state; there is no synchronization around the null check.
	 */
	private static void init() {
		if (groups == null) {
			groups = new ArrayList<ObserveGroup>();
			groups.add(new ObserveGroup.GroupNoSignal());
			groups.add(new ObserveGroup.GroupStopped());
			groups.add(new ObserveGroup.GroupNoPayments());
			groups.add(new ObserveGroup.GroupPrinterError());
			groups.add(new ObserveGroup.GroupCashinError());
			groups.add(new ObserveGroup.GroupErrors());
			groups.add(new ObserveGroup.GroupHDDErrors());
			groups.add(new ObserveGroup.GroupPaperOut());
			groups.add(new ObserveGroup.GroupCashinFull());
			groups.add(new ObserveGroup.GroupWarning());
			groups.add(new ObserveGroup.GroupWorking());
			groups.add(new ObserveGroup.GroupWorkOut());
			groups.add(new ObserveGroup.GroupAllTerminals());
			groups.add(new ObserveGroup.GroupHidden());
		}
	}
	
	/**
	 * Linear search over all groups; the id doubles as the string resource id used for the row
	 * title, and null is returned when no group matches.
	 */
	public static ObserveGroup getGroupById(int id) {
		init();
		for (ObserveGroup og : groups) {
			if (og.getId() == id) return og;
		}
		return null;
	}
	/**
	 * All groups are refreshed with the same timestamp; if one group throws, it is logged and the
	 * loop goes on, so the other groups are still refreshed.
	 */
	public static void updateGroups() {
		init();
		Date now = DateUtils.now();
		for (ObserveGroup og : groups) {
			try {
				MySafe.getTerminals().refreshGroup(og, now);
			} catch (Exception e) {
				Utils.log(e);
			}
		}
	}

	public GroupsAdapter(Context context) {
		super(context);
		updateGroups();
		refresh();
	}

	@Override
	protected boolean checkObjectForFilter(ObserveGroup object, String filter) {
		return true;
	}

	/**
	 * Reads the static list directly, so it depends on init having run, which the constructor
	 * ensures through updateGroups.
	 */
	public void refresh() {
		clear();
		for (ObserveGroup og: groups) {
			int visible = og.getVisibilityState();
			// 2 - never shown, 0 - always shown, otherwise only when not empty
			if (visible != ToggleButtonCellData.HIDE) {
				if (visible == ToggleButtonCellData.SHOW  || !og.isEmpty()) {
					add(og);
				}
			}
		}
		super.refresh();
		notifyDataSetChanged();
	}
	
	@Override
	protected int resource() {
		return R.layout.x_two_titles_item;
	}
	
	private Cash mCachedCash = null;
	private List<View> mCachedViews = new ArrayList<View>();
    /**
     * The summary cash last drawn into a bottom layout; it is held per adapter, not per row, and
     * compared with equals to skip redrawing the breakdown.
     */
    private Cash oldCash = null;
	@Override
	protected void bindView(int pos, View view) {
		final ObserveGroup group = getItem(pos);
		if (group == null) return;
		// Start time for the timing line printed after a breakdown redraw.
		long ctm = System.currentTimeMillis();
        // The holder is built once per inflated row and stored as its tag, so recycled rows skip
        // the findViewById calls.
        if (view.getTag() == null) {
			ViewHolder vh = new ViewHolder();
			vh.title = (TextView)view.findViewById(R.id.title);
			vh.description = (TextView)view.findViewById(R.id.description);
			vh.rightTitle = (TextView)view.findViewById(R.id.rightTitle);
			vh.rightDescription = (TextView)view.findViewById(R.id.rightDesc);
			vh.vg = (ViewGroup)view.findViewById(R.id.bottomLayout);
			view.setTag(vh);
		}
        ViewHolder vh = (ViewHolder)view.getTag();
		
		// The group id is passed to getText as a string resource id.
		vh.title.setText(mContext.getText(group.getId()));
		vh.rightDescription.setVisibility(View.GONE);
		vh.description.setText(group.size() + " " + Utils.formatTerminalsCount(group.size(), mContext));
		
		SparseArray<Long> summ = group.getSumm();
		StringBuilder sb = new StringBuilder();
		
		int i;
		// One line per currency key in the totals; for example two currencies give two Money
		// strings joined by "\n\r", and trim drops the trailing separator.
		for(i = 0; i < summ.size(); i++) {
			int cur = summ.keyAt(i);
			sb.append(new Money(summ.get(cur), cur).toFullString()).append("\n\r");
		}
		vh.rightTitle.setText(sb.toString().trim());
		
		
		if (group.getId() == R.string.groups_all_terminals) {
		
			Cash cash = group.getSummaryCash();
			
			// Also redraws when the container is empty, for example when a recycled row had its
			// children removed by the else branch below, even though the cash is unchanged.
			if (!cash.equals(oldCash) || vh.vg.getChildCount() == 0) {
				// перерисовываем
				// очищаем раскладку
				vh.vg.removeAllViews();
				mCachedViews.clear();
				oldCash = cash;

				// создаем дочерние элементы
				for(i = 0; i < cash.getCurrenciesSize(); i++) {
					Cash.Currency cr = cash.getCurrencyAt(i);
					// Currencies with no coins and no notes get no view.
					if (cr.getCoinsCount() > 0 || cr.getNotesCount() > 0) {
						// есть чего рисовать
						NotesDetails nd = new NotesDetails(mContext, cr, cr.getName());
						nd.setShowSumm(true);
						View notesView = nd.getView();
						notesView.setPadding(6, 6, 6, 6);
						mCachedViews.add(notesView);
					}
				}
				// размещаем полученные дочерние элементы
				for (i = 0; i < mCachedViews.size(); i++) {
					vh.vg.addView(mCachedViews.get(i));
				} 
				System.out.println("view time: " + (System.currentTimeMillis() - ctm));
			}
		} else {
		    // Any other group clears the container, so a row recycled from the all-terminals group
		    // does not keep its breakdown.
		    vh.vg.removeAllViews();
		}
	}
	@Override
	public long getItemId(int i) {
		ObserveGroup og = getItem(i);
		// Returns -1 when there is no item at that position.
		return og == null ? -1 : og.getId();
	}
}
