/*
 * Holds items for an Android list view and turns each position into a row inflated from the
 * subclass layout and filled by the subclass binder. The mutators change the private list
 * directly. getCount and getItem read through getList(), which a subclass may override to show a
 * different list.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AdapterEx<T> extends BaseAdapter {
	
	private ArrayList<T> list = new ArrayList<T>();
	protected final Context mContext;
	
	public AdapterEx(Context ctx){
		mContext=ctx;
	}

	protected ArrayList<? extends T> getList() {
		return list;
	}

	public void add(final T object){
		list.add(object);
	}
	
	public void addAll(Collection<? extends T> objects){
		list.addAll(objects);
	}
	
	/**
	 * A position at or past the end appends instead of replacing, and a negative position is
	 * ignored.
	 */
	public void set(T object,int position){
		if(position >= list.size()){
			list.add(object);
		}else{
			if(position>-1 && position < list.size()) list.set(position, object);
		}
	}
	
	public void clear(){
		list.clear();
	}
	
	public void del(T object){
		list.remove(object);
	}
	
	public void del(int index){
		list.remove(index);
	}
	
	public void insert(T object,int position){
		list.add(position, object);
	}
	
	@Override
	public int getCount() {
		return getList().size();
	}
	
	/**
	 * Reads the private list, not getList(), so in a subclass that overrides getList() this can
	 * disagree with getCount()==0.
	 */
	public boolean isEmpty(){
		return list.isEmpty();
	}
	
	public int indexOf(T element){
		return list.indexOf(element);
	}
	
	@Override
	public T getItem(int position) {
		// Out-of-range positions are clamped: with three items, -1 gives the first and 5 gives the
		// third, and an empty list gives null.
		return getList().size()==0?null:
			(position<0?getList().get(0)://If down
				(position>=getList().size()?getList().get(getList().size()-1)//If up
					:getList().get(position)));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; a recycled row is rebound as it is.
		if(convertView==null){
			convertView = View.inflate(mContext, resource(), null);
		}
		bindView(position, convertView);
		return convertView;
	}
	 protected abstract void bindView(int position, View v);
	 protected abstract int resource();
	
}
