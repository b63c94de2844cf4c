/*
 * Plain BaseAdapter for a request summary list, backed by its own ArrayList of label/value/extra
 * rows. A row comes either from a string resource label with a value and tag, or from a terminal,
 * which gives the terminal label, its name and its id as extra text. set updates the first row
 * with the same label id or appends a new row. None of the mutators calls notifyDataSetChanged.
 * The first row's title is drawn black and every other title uses a selectable color list.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.valrilix.R;
import ru.valrilix.data.xmlobjects.Terminal;

public class RequestAdapter extends BaseAdapter {
	public static class RequestAdapterElement {
		protected int nameId;
		protected String value;
		protected String more;
		protected Object tag;
		public RequestAdapterElement(int nameId, String value, Object tag) {
			this.nameId = nameId;
			this.value = value;
			this.tag=tag;
			// Plain rows have empty extra text; only terminal rows fill it.
			more="";
		}
		public RequestAdapterElement(Terminal terminal) {
			nameId = R.string.terminal;
			value = terminal.getName();
			more = String.valueOf(terminal.getId());
			tag = terminal;
		}
	}
	private Context mCtx;
	private LayoutInflater li;
	private ArrayList<RequestAdapterElement> list = new ArrayList<RequestAdapterElement>();
	public RequestAdapter(Context ctx) {
		mCtx = ctx;
		li = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RequestAdapterElement getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it identifies a row only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rv;
		if (convertView == null) {
			// Inflated without a parent, so the item layout's root layout params are not applied.
			rv = li.inflate(R.layout.x_two_titles_item, null);
		} else {
			rv = convertView;
		}
		bindView(position, rv);		
		return rv;
	}
	private void bindView(int pos, View view) {
		RequestAdapterElement item = getItem(pos);
		((TextView)view.findViewById(R.id.title)).setText(item.nameId);
		((TextView)view.findViewById(R.id.description)).setText(item.value);
		((TextView)view.findViewById(R.id.rightDesc)).setText(item.more);
		
		// Both branches set a color, so a recycled view always gets the color that matches its new
		// position.
		if (pos == 0) {
		    ((TextView)view.findViewById(R.id.title)).setTextColor(mCtx.getResources().getColor(android.R.color.black));
		} else {
			((TextView)view.findViewById(R.id.title)).setTextColor(mCtx.getResources().getColorStateList(R.color.selectable_list));
		}
	}
	
	public void add(int nameId, String value, Object tag) {
		list.add(new RequestAdapterElement(nameId, value, tag));
	}
    /**
     * Matches on the label id only; terminal rows share R.string.terminal, so set with that id
     * updates the first terminal row's value and tag but leaves its id text as it was.
     */
    public void set(int nameId, String value, Object tag) {
        RequestAdapterElement requestAdapterElement = findElement(nameId);
        if (requestAdapterElement != null) {
            requestAdapterElement.value = value;
            requestAdapterElement.tag = tag;
        } else {
            list.add(new RequestAdapterElement(nameId, value, tag));
        }
    }

    public RequestAdapterElement findElement(int nameId) {
        for (RequestAdapterElement el : list) {
            if (el.nameId == nameId) {
                return el;
            }
        }
        return null;
    }

    public void add(Terminal terminal) {
		list.add(new RequestAdapterElement(terminal));
	}
	/**
	 * Looks up by position, unlike MenuAdapter, which looks up tags by menu id.
	 */
	public Object getTag(int pos) {
		return getItem(pos).tag;
	}
	public void clear() {
		list.clear();
	}
}
