/*
 * Shows CellData items that each choose their own row layout and bind themselves, so one list can
 * mix row types.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.valrilix.data.celladapters.CellData;

public class CellDataAdapter<T extends CellData> extends FilteredAdapterEx<T> {

	public CellDataAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected boolean checkObjectForFilter(T object, String compareString) {
		return true;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellData cd = getItem(position);
		// The layout id is stored as the view's tag. A recycled view built from a different layout
		// is thrown away and a new one is inflated.
		if(convertView==null || 	
			!Integer.valueOf(cd.resourceLayout()).equals(convertView.getTag())){
			convertView=View.inflate(mContext, cd.resourceLayout(), null);
			convertView.setTag(Integer.valueOf(cd.resourceLayout()));
		}
		cd.bindView(convertView);
		return convertView;
	}
	
	@Override
	protected int resource() {
		return 0;
	}

	@Override
	protected void bindView(int position, View v) {}

	@Override
	public long getItemId(int i) {
		T item = getItem(i);
		// Because getItem clamps positions, it gives null only on an empty list, and the id is
		// then -1.
		return item!=null?item.getId():-1;
	}

}
