/*
 * Builds the rows for one terminal group, either flat or grouped by subagent, where each group
 * opens with a header row holding its terminals' per-currency totals. The constructor first
 * refreshes the group's data for the current time. Every refresh rebuilds the rows through init
 * before the base class filters them. Filtering matches terminal names and ids, plus the owning
 * subagent's name when a stored flag allows it. Only terminal rows are enabled.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import ru.valrilix.data.Subagent;
import ru.valrilix.data.celladapters.TerminalAdapterElement;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.utils.DateUtils;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Safe;
import ru.valrilix.utils.Utils;

public class TerminalsAdapter extends CellDataAdapter<TerminalAdapterElement> {
  
  private int mGroupId;
  private boolean searchBySubagents = false;

  public TerminalsAdapter(Context context, int groupId) {
    super(context);

    // The CCD4 flag is read once, so a change applies only to a new adapter.
    searchBySubagents = Safe.getBoolean("CCD4", false);
    
    mGroupId = groupId;
    
    // If refreshing the group fails, the error is logged and rows are still built from whatever
    // the group holds.
    try {
      MySafe.getTerminals().refreshGroup(GroupsAdapter.getGroupById(mGroupId),
          DateUtils.now());
    } catch (Exception e) {
      Utils.log(context, e);
    }

    refresh();
  }

  @Override
  public void refresh() {
    // Rows are rebuilt before super.refresh so filtering sees current data.
    init();

    super.refresh();
  }

  protected void init() {
    try {
      clear();
      // CCD2 selects the grouped layout and is re-read on every refresh.
      if (Safe.getBoolean("CCD2", false)) {
        HashMap<Subagent, ArrayList<Terminal>> bySubs = GroupsAdapter.getGroupById(mGroupId).getTerminalsSortedBySubagent();
        // Sections follow HashMap key order, so their order is not fixed.
        for (Subagent sa: bySubs.keySet()) {
          ArrayList<Terminal> subTerminals = bySubs.get(sa);
          // A subagent without terminals gets no header or section.
          if ((subTerminals != null) && (subTerminals.size() != 0)) {
            SparseArray<Long> summ = getSumm(subTerminals);
            StringBuilder sb = new StringBuilder();
            for(int p = 0; p < summ.size(); p++) {
              int cur = summ.keyAt(p);
              sb.append(new Money(summ.get(cur), cur).toFullString()).append("\n\r");
            }
            
            // The trim drops the separator after the last currency line.
            add(new TerminalAdapterElement(sa, sb.toString().trim()));
            
            for (Terminal t: subTerminals) {
              add(new TerminalAdapterElement(t));
            }
            
          }
        }
      } else {
        Collection<Terminal> terminals =  GroupsAdapter.getGroupById(mGroupId).iterableCopy();
        for (Terminal t: terminals) {
          add(new TerminalAdapterElement(t));
        }
      }
    } catch (Exception e) {
      Utils.log(mContext, e);
    }
  }

  /**
   * Adds up the per-currency sums of all given terminals. E.g. {643: 100} and {643: 50, 840: 7}
   * give {643: 150, 840: 7}.
   */
  public SparseArray<Long> getSumm(Collection<Terminal> terminals) {
    SparseArray<Long> res = new SparseArray<Long>();
    for (Iterator<Terminal> iterator = terminals.iterator(); iterator.hasNext();) {
      final Terminal t = iterator.next();
      final SparseArray<Long> map = t.getSummMap();
      for (int i = 0; i < map.size(); i++) {
        final int cur = map.keyAt(i);
        final long sum = map.get(cur);
        
        Long prevSumm = res.get(cur);
        // A currency's first sum starts from zero.
        prevSumm = prevSumm == null ? 0 : prevSumm;
        
        res.put(cur, sum + prevSumm);
      }
    }
    
    return res;
  }
  
  @Override
  protected boolean checkObjectForFilter(TerminalAdapterElement object,
      String filter) {
    boolean result = true;

    // An empty filter accepts every row.
    if (!TextUtils.isEmpty(filter)) {

      // type 1 is a subagent header row
      if (object.getType() == TerminalAdapterElement.TYPE_SUBAGENT) {

        result = object.getSubName().toLowerCase().contains(filter);

      } else {

        final String terminalName = object.getTerminalName();
        final String terminalId = String.valueOf(object.getTerminalId());

        // A terminal with a null name can still match by id.
        if ((terminalName == null || !terminalName.toLowerCase().contains(
                filter)) && !terminalId.contains(filter)) {

          if (searchBySubagents) {

            final MySafe.Agents agents = MySafe.getAgents();
            final HashMap<Integer, Subagent> agentMap = agents.lock();

            try {

              // The lookup runs under the agent lock. A missing subagent counts as no match.
              final Subagent sa = agentMap.get(object.getSubagent());
              if (sa == null || !sa.getName().toLowerCase().contains(filter)) {

                result = false;

              }
            } finally {
              agents.unlock();
            }

          } else {

            result = false;

          }
        }
      }

    }

    return result;
  }

  @Override
  public boolean isEnabled(int position) {
    // only terminal rows (type 0) are selectable
    return (getItem(position).getType() == TerminalAdapterElement.TYPE_TERMINAL);
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }
}
