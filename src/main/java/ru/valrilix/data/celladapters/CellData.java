/*
 * Describes a list cell by the layout it needs, how to fill that view, and an id from IDable.
 */
package ru.valrilix.data.celladapters;

import android.view.View;

import ru.valrilix.data.IDable;

public interface CellData extends IDable
{
	public int resourceLayout();
	public void bindView(View view);
	
}
