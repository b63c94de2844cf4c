/*
 * Keeps a filtered copy of the raw list and returns it from getList(), so the count and items
 * shown follow the filter. add, del and the other mutators change only the raw list, and their
 * changes show only after refresh() runs.
 */
package ru.valrilix.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import ru.valrilix.utils.Utils;

public abstract class FilteredAdapterEx<T> extends AdapterEx<T> {
	private String mFilter;
	private ArrayList<T> filtered = new ArrayList<T>();
	
	public FilteredAdapterEx(Context ctx) {
		super(ctx);
	}
	protected final String getFilter() {
		return mFilter;
	}
	public void setFilter(String filter) {
		mFilter = filter;
		// Lowercased so that subclasses compare against lowercase text. A null filter reaches
		// checkObjectForFilter unchanged.
		if(mFilter!=null) mFilter=mFilter.toLowerCase();
		refresh();
	}
	@Override
	protected ArrayList<T> getList() {
		return filtered;
	}
	public void refresh(){
		filtered.clear();
		for(Iterator<? extends T> i=super.getList().iterator();i.hasNext();){
			T object = i.next();
			if(checkObjectForFilter(object,mFilter)) filtered.add(object);
		}
		notifyDataSetChanged();
	}
	protected abstract boolean checkObjectForFilter(T object,String compareString);
	public int getPositionInUnfiltered(int positionOnFiltered){
		try{
			T element = filtered.get(positionOnFiltered); 
			// Maps by equality through indexOf, so among duplicates the first match wins. An
			// out-of-range position is logged and gives -1.
			return super.getList().indexOf(element);
		}catch(Exception e){
			Utils.log(e);
			return -1;
		}
	}
}
