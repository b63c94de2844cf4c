/*
 * Lists the accounts held by AuthManager, optionally followed by a blank AuthStub as an add row,
 * and applies no filtering.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.auth.AuthStub;

public class AuthAdapter extends FilteredAdapterEx<AuthStub> {
	private boolean mShowAdd;
	
	public AuthAdapter(Context ctx,boolean showAdd) {
		super(ctx);
		mShowAdd=showAdd;
		refresh();
	}

	public AuthAdapter(Context ctx) {
		this(ctx,false);
	}

	@Override
	public void refresh() {
		// Rebuilt from AuthManager on every refresh, so the add row is appended after the accounts
		// and stays last.
		clear();
		addAll(AuthManager.instance(mContext));
		if(mShowAdd) add(new AuthStub());
		super.refresh();
	}

	@Override
	protected boolean checkObjectForFilter(AuthStub object,
			String compareString) {
		// Every account is shown whatever the filter text.
		return true;
	}

	@Override
	protected int resource() {
		return R.layout.auth_simple_element;
	}

	@Override
	protected void bindView(int position, View v) {
		AuthStub a = getItem(position);
		((TextView)v.findViewById(R.id.textView4)).setText(a.getName(mContext));
		((ImageView)v.findViewById(R.id.imageView1)).setImageResource(a.imageResource());
	}

	@Override
	public long getItemId(int i) {
		return getItem(i).getId();
	}

}
