/*
 * Base menu list in which each row has an int id, a name, a displayed value and a tag that holds
 * the typed value behind the text. Rows are found by id rather than position. Subclasses add rows
 * in their constructors, read values through the typed tag getters and change a row through
 * updateMenu, which also notifies the list. The Bundle, params and GA-string hooks are empty here
 * for subclasses to override.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.data.IDable;
import ru.valrilix.data.reqparams.ReqParams;

public class MenuAdapter extends FilteredAdapterEx<MenuAdapter.MenuElement> {
	/**
	 * The id is also set as the row view id in bindView.
	 */
	public static class MenuElement implements IDable {
		int mid;
		String name, value;
		Object tag;

		@Override
		public long getId() {
		    return mid;
		}
		private MenuElement(int id, String n, String v, Object t) {
			mid = id; name=n; value = v; tag = t;
		}
	}
	
	public MenuAdapter(Context context) {
		super(context);
	}

	
	@Override
	protected int resource() {
		return R.layout.x_two_titles_item;
	}

	@Override
	protected void bindView(int pos, View view) {
		final MenuElement me = getItem(pos);
		((TextView)view.findViewById(R.id.title)).setText(me.name);
		((TextView)view.findViewById(R.id.description)).setText(me.value);
		// After binding, the row view carries the element's tag and menu id.
		view.setTag(me.tag);
		view.setId(me.mid);
	}

	public void add(int id, String name, String value, Object tag) {
		add(new MenuElement(id, name, value, tag));
	}
	
	public void set(int pos, int id, String name, String value, Object tag) {
		set(new MenuElement(id, name, value, tag), pos);
	}

	public void insert(int pos, int id, String name, String value, Object tag) {
		insert(new MenuElement(id, name, value, tag), pos);
	}
	public String getName(int id) {
		MenuElement me = getItemById(id);
		return me == null ? null : me.name; 
	}
	public String getValue(int id) { 
		MenuElement me = getItemById(id);
		return me == null ? null : me.value; 
	}
	/**
	 * Linear search that returns the first match, so duplicate ids hide later rows; null when
	 * absent.
	 */
	public MenuElement getItemById(int id) { 
		for (MenuElement menuElement : getList()) {
			if (menuElement.mid == id){
				return menuElement;
			}
		}
		return null;
	}
	public Object getTag(int id) { 
		MenuElement me = getItemById(id);
		return me == null ? null : me.tag; 
	}
	protected String getStringTag(int id) {
		return (String)getTag(id);
	}
	/**
	 * The cast unboxes, so a null tag throws NullPointerException and a tag of another type throws
	 * ClassCastException; getBoolTag behaves the same way.
	 */
	protected int getIntTag(int id) {
		return (Integer)getTag(id);
	}
	protected boolean getBoolTag(int id) {
		return (Boolean)getTag(id);
	}
	/**
	 * An unknown id changes nothing but still notifies the list.
	 */
	protected void updateMenu(int id, String value, Object tag) {
		MenuElement me = getItemById(id);
		if (me != null) {
		    me.value = value;
		    me.tag = tag;
		}
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int i) {
		// Unlike the lookups by id, this does not check for a null item.
		return getItem(i).mid;
	}

	public void saveTo(Bundle bundle) {
	}
	public void loadFrom(Bundle bundle) {
	}

    public ReqParams getParams() {
        return null;
    }

    public String toGAString() {
        return "";
    }

    @Override
    protected boolean checkObjectForFilter(MenuElement object, String filter) {
        return true;
    }
}
