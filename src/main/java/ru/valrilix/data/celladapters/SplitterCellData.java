/*
 * Header cell that only shows a title and takes no input. getId always returns 0, so every
 * splitter shares that one id.
 */
package ru.valrilix.data.celladapters;

import android.view.View;
import android.widget.TextView;

import ru.valrilix.R;

public class SplitterCellData implements CellData {

	private String title;
	
	public SplitterCellData(String title) {
		this.title = title;
	}

	@Override
	public int resourceLayout() {
		return R.layout.a_splitter_cell;
	}

	@Override
	public long getId() {
		// Every splitter reports the same id of 0, so code that tells cells apart by id cannot
		// tell one splitter from another.
		return 0; 
	}

	@Override
	public void bindView(View view) {
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(title);
		
	}
	
}
