/*
 * Lists the providers held by MySafe, filtered by the search text, with an extra "all providers"
 * entry of id 0 kept at the top.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.data.xmlobjects.Provider;
import ru.valrilix.utils.MySafe;

public class AllProvidersAdapter extends FilteredAdapterEx<Provider> {

	public AllProvidersAdapter(Context ctx) {
		super(ctx);
		refresh();
	}

	@Override
	public void refresh() {
		clear();
		addAll(MySafe.getProviders().values());
		super.refresh();
		// Inserted into the filtered list after filtering, so the entry shows under any filter but
		// never enters the raw list. Since checkObjectForFilter rejects id 0, it is the only id-0
		// row shown.
		getList().add(0,new Provider(0, mContext.getString(R.string.provider_select_all_providers)));
		notifyDataSetChanged();
	}

	@Override
	protected boolean checkObjectForFilter(Provider object,String compareString) {
		// Id 0 is always dropped and an empty filter keeps every other provider. Otherwise the
		// short name or the id digits must contain the text.
		return object.getId()==0?false:(TextUtils.isEmpty(compareString)?true:
			object.getSmallName().contains(compareString) || 
			String.valueOf(object.getId()).contains(compareString));
	}

	@Override
	protected int resource() {
		return R.layout.x_two_titles_item;
	}

	@Override
	protected void bindView(int position, View v) {
		Provider pr = getItem(position);
		((TextView)v.findViewById(R.id.title)).setText(pr.getName());
		((TextView)v.findViewById(R.id.description)).setText(pr.getLongName());
	}

	@Override
	public long getItemId(int i) {
		return getItem(i).getId();
	}

}
