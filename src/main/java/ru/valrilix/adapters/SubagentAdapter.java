/*
 * Flattens the shared subagent tree into a filterable list and binds each subagent to a row with a
 * visibility checkbox, an expand arrow and indentation by tree level. updateRoots holds the shared
 * agent map's lock while it walks every root's tree, and refreshes only after unlocking. Checkbox
 * clicks change visibility and notify the listener. The arrow toggles collapse state, and
 * filtering then hides the rows under collapsed nodes.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ru.valrilix.R;
import ru.valrilix.data.Subagent;
import ru.valrilix.utils.Logs;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.TreeNode;

public class SubagentAdapter extends FilteredAdapterEx<Subagent> {

  public interface OnSubagentAdapterChanged {
    public void subagentsChanged();
  }

  private OnSubagentAdapterChanged mListener;
  private boolean mCollapseRoots;
  private boolean mShowChecks;

  public SubagentAdapter(Context ctx, OnSubagentAdapterChanged listener,
      boolean collapseRoots) {
    super(ctx);
    mListener = listener;
    mCollapseRoots = collapseRoots;
    // mShowChecks is still false at this call, so a non-collapsing adapter also expands every node
    // here. Only later calls see the checkboxes as shown.
    updateRoots();
    setFilter(null);
    mShowChecks = true;
  }

  public void updateRoots() {
    final MySafe.Agents agents = MySafe.getAgents();
    final List<Integer> roots = agents.findRoots();
    // The list is emptied first, so repeated calls rebuild it rather than append duplicates.
    clear();

    final HashMap<Integer, Subagent> agentMap = agents.lock();

    try {
      for (Integer root : roots) {
        // Every id returned by findRoots must be in the locked map, or rootAgent is null here.
        Subagent rootAgent = agentMap.get(root);
        rootAgent.setCollapsed(mCollapseRoots);

        // Every node of the root's tree is added. Hiding collapsed subtrees is left to
        // checkObjectForFilter.
        for (Iterator<TreeNode> i = rootAgent.iterator(); i.hasNext();) {
          Subagent sa = (Subagent) i.next();

          if (!mCollapseRoots && !mShowChecks) {
            sa.setCollapsed(false);
          }
          add(sa);
        }
      }
    } finally {
      // Unlocking in finally releases the map even when a missing root makes the loop throw.
      agents.unlock();
    }

    refresh();
  }

  @Override
  protected boolean checkObjectForFilter(Subagent object, String filter) {
    boolean matches = true;

    // With a search string, collapse state is ignored and a subagent matches by lowercased name or
    // decimal id, e.g. filter "12" matches id 3120. The filter itself is not lowercased here.
    if (!TextUtils.isEmpty(filter)) {
      matches = object.getName().toLowerCase().contains(filter)
          || String.valueOf(object.getId()).contains(filter);
    } else {
      // Without a search string, a row shows only when no ancestor is collapsed.
      matches = !object.isOneOfParentCollapsed();
    }

    return matches;
  }

  @Override
  public long getItemId(int position) {
    return getItem(position).getId();
  }

  @Override
  protected int resource() {
    return R.layout.a_checkbox;
  }

  @Override
  protected void bindView(final int position, View v) {
    final Subagent sa = getItem(position);
    final String name = sa.getName();
    final int id = sa.getId();
    final int level = sa.getLevel();

    ((TextView) v.findViewById(R.id.textView1)).setText(name);
    ((TextView) v.findViewById(R.id.textView2)).setText(String.valueOf(id));

    CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox1);
    cb.setText("");
    cb.setChecked(sa.isVisible());
    cb.setTag(sa);
    cb.setVisibility(mShowChecks ? View.VISIBLE : View.GONE);

    if (mShowChecks) {
      cb.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Logs.d(this, "change visible");
          Subagent sa = (Subagent) v.getTag();
          // A single click flips only this subagent and does not refresh.
          sa.setVisible(!sa.isVisible());

          Logs.d(this, "visible changed, update listener");
          if (mListener != null)
            mListener.subagentsChanged();
        }
      });

      cb.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          Logs.d(this, "long click");
          Subagent sa = (Subagent) view.getTag();
          // A long click gives this subagent and its children the opposite of this subagent's
          // current visibility. It then refreshes so the children's checkboxes redraw.
          sa.setVisibleWithChildren(!sa.isVisible());
          refresh();

          if (mListener != null) {
            mListener.subagentsChanged();
          }

          return true;
        }
      });
    }

    View ib = v.findViewById(R.id.imageView);
    ib.setTag(sa);
    // The arrow appears only for nodes with children, with no filter active and checkboxes shown.
    ib.setVisibility(!sa.getChildren().isEmpty() && TextUtils.isEmpty(getFilter())
        && mShowChecks ? View.VISIBLE : View.GONE);
    ((ImageButton) ib).setImageResource(sa.isCollapsed() ? R.drawable.arrow_right
        : R.drawable.arrow_down);
    ib.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        Logs.d(this, "collapse\\expand");
        Subagent sa = (Subagent) view.getTag();
        // Collapsing changes which descendants pass the filter, so a refresh follows. The listener
        // is not told.
        sa.setCollapsed(!sa.isCollapsed());
        refresh();
      }
    });

    // Each level indents by 40 pixels, e.g. level 2 gives 80.
    v.setPadding(level * 40, 0, 0, 0);
  }
}
