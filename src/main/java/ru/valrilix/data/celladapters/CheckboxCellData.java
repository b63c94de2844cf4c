/*
 * Backs a checkbox cell whose checked state is stored in Safe under "CCD" plus the cell id.
 * bindView reads that state through GroupsSettingsElement.getValue, falling back to def, and each
 * toggle writes the new state back through setValue.
 */
package ru.valrilix.data.celladapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ru.valrilix.R;
import ru.valrilix.utils.Safe;

public class CheckboxCellData implements CellData, CompoundButton.OnCheckedChangeListener {

	protected String name;
	protected int id;
	protected boolean def;
	
	public CheckboxCellData(String name, int id, boolean def) {
		this.name = name;
		this.id = id;
		this.def = def;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public int resourceLayout() {
		return R.layout.a_checkbox_cell;
	}

	@Override
	public void bindView(View view) {
		CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
		cb.setText(name);
		// Because the listener is attached before setChecked, a setChecked that changes the box's
		// state fires onCheckedChanged and stores the loaded value through setValue.
		cb.setOnCheckedChangeListener(this);
		cb.setChecked(GroupsSettingsElement.getValue(id, def));

	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setValue(id, isChecked);
	}
	
	public static void setValue(int key, boolean value) {
		// Example: id 31 stores under "CCD31", the same key that GroupsSettingsElement.getValue
		// builds when it reads that setting.
		Safe.setTemp("CCD" + key, value);
		
	}

}
