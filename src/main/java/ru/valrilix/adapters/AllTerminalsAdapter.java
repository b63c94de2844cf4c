/*
 * Lists all known terminals behind an "all terminals" stub, filtered by the search text. The raw
 * list is filled once in the constructor, and refresh or setFilter only re-filter it.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.data.TerminalStub;
import ru.valrilix.utils.MySafe;

public class AllTerminalsAdapter extends FilteredAdapterEx<TerminalStub> {

	public AllTerminalsAdapter(Context ctx) {
		super(ctx);
		add(new TerminalStub(mContext));
		// The terminal map is copied under its lock, which is released in finally even if the copy
		// throws.
		MySafe.Terminals.LockedTerminals trms = MySafe.getTerminals().lock();
		try{addAll(trms.values());}finally{trms.unlock();}
		refresh();
	}
	@Override
	public void refresh(){
		super.refresh();
		notifyDataSetChanged();
	}
	@Override
	protected boolean checkObjectForFilter(TerminalStub object, String compareString) {
		// Id 0, the stub, always passes, so it stays first under any filter. Other terminals match
		// on their id digits or their lowercased name.
		return TextUtils.isEmpty(compareString) ||
				object.getId()==0 ||			
				String.valueOf(object.getId()).contains(compareString) ||
				(object.getName()!=null && 
					object.getName().toLowerCase().contains(compareString));
	}
	@Override
	protected int resource() {
		return R.layout.x_two_titles_item;
	}
	@Override
	protected void bindView(int position, View v) {
		TextView tv1 = (TextView)v.findViewById(R.id.title);
		TextView tv2 = (TextView)v.findViewById(R.id.description);
		TerminalStub ts = getItem(position);
		tv1.setText(ts.getName());
		// The stub row shows a fixed description instead of its id.
		tv2.setText(ts.getId()==0?mContext.getText(R.string.terminal_select_all_terminals_desc):
				String.valueOf(ts.getId()));
	}
	@Override
	public long getItemId(int i) {
		return getItem(i).getId();
	}
}
