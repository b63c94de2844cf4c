/*
 * Shows one balance row per visible subagent by walking each root agent's tree in order. Rows with
 * no balance show a waiting text and raise a flag that callers read through hasUnupdated().
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ru.valrilix.R;
import ru.valrilix.data.Subagent;
import ru.valrilix.data.xmlobjects.Balance;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.TreeNode;
import ru.valrilix.utils.Utils;

public class BalanceAdapter extends FilteredAdapterEx<Balance> {
	private boolean hasUnupdated;
	/**
	 * Lock that guards hasUnupdated, which refresh clears and bindView sets.
	 */
	private final Object syncUpd = new Object();
	
	public BalanceAdapter(Context ctx) {
		super(ctx);
		refresh();
	}

	@Override
	public void refresh() {
		synchronized(syncUpd){
			// Cleared first, so the flag reports only rows bound after this refresh.
			hasUnupdated=false;
		}
		MySafe.Balances list = MySafe.getBalances();
		// With no balance store, the old rows stay as they are and the flag stays cleared.
		if(list!=null){
			clear();
			MySafe.Agents agn = MySafe.getAgents();
			// Roots are found before the agent map is locked. The tree walk then runs under the
			// lock, which is released in finally.
			List<Integer> roots = agn.findRoots();
			HashMap<Integer, Subagent> agents = agn.lock();
			try{
				for(Integer root : roots){
					Subagent rootAgent = agents.get(root);
					for(Iterator<TreeNode> i=rootAgent.iterator();i.hasNext();){
						Subagent sa = (Subagent)i.next();
						if(!sa.isVisible()) continue;
						// A null balance is kept as a row: bindView shows it as waiting and
						// getItemId gives 0.
						add(list.getBalance(sa));
					}
				}
			}finally{agn.unlock();}		
			super.refresh();
		}
	}

	@Override
	protected boolean checkObjectForFilter(Balance object, String compareString) {
		return true;
	}

	@Override
	public long getItemId(int position) {
		Balance b = getItem(position);
		return b==null?0:b.getId();
	}

	@Override
	protected int resource() {
		return R.layout.balance_item_layout;
	}

	@Override
	protected void bindView(int position, View v) {
		Balance b = getItem(position);
		if(b!=null){
			((TextView)v.findViewById(R.id.title)).setText(b.getAgentName());
			((TextView)v.findViewById(R.id.description)).setText(mContext.getString(R.string.balance_text,
					b.getTreeBalance(),b.getBalance(),b.getOverdraft()));
			((TextView)v.findViewById(R.id.rightDesc)).
				setText(Utils.smartDateOrTimeToString(mContext, b.getUpdateTime()));
		}else{
			((TextView)v.findViewById(R.id.title)).setText(R.string.please_wait);
			((TextView)v.findViewById(R.id.description)).setText("");
			((TextView)v.findViewById(R.id.rightDesc)).setText("");
			synchronized(syncUpd){
				hasUnupdated=true;
			}
		}
	}
	
	public boolean hasUnupdated(){
		synchronized(syncUpd){
			return hasUnupdated;
		}
	}

}
