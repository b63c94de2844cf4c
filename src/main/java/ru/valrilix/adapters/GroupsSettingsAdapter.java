package ru.valrilix.adapters;

import android.content.Context;

import ru.valrilix.R;
import ru.valrilix.data.celladapters.CellData;
import ru.valrilix.data.celladapters.CheckboxCellData;
import ru.valrilix.data.celladapters.SplitterCellData;
import ru.valrilix.data.celladapters.ToggleButtonCellData;

/**
 * Rows appear in the order they are added, and each splitter opens a section. Each checkbox and
 * toggle gets its own number: 2, 4, 5 and 6 for the checkboxes, 11 to 24 for the toggles. No two
 * rows here share a number.
 */
public class GroupsSettingsAdapter extends CellDataAdapter<CellData> {

	public GroupsSettingsAdapter(Context context) {
		super(context);
		add(new SplitterCellData(context.getString(R.string.groups_settings_groupviewtitle)));
		add(new CheckboxCellData(context.getString(R.string.groups_settings_splitsubagent), 2, false));
		add(new CheckboxCellData(context.getString(R.string.groups_settings_searchbysubagent), 4, false));
		add(new CheckboxCellData(context.getString(R.string.groups_settings_sortbyalphabet), 5, false));
		// The only checkbox constructed with true.
		add(new CheckboxCellData(context.getString(R.string.groups_settings_fullinfo), 6, true));
		add(new SplitterCellData(context.getString(R.string.groups_settings_showtitle)));
		add(new ToggleButtonCellData(context.getString(R.string.groups_unworking), 11));
		add(new ToggleButtonCellData(context.getString(R.string.groups_no_payments), 12));
		add(new ToggleButtonCellData(context.getString(R.string.groups_stopped), 13));
		add(new ToggleButtonCellData(context.getString(R.string.groups_printer_errors), 14));
		add(new ToggleButtonCellData(context.getString(R.string.groups_cashin_errors), 15));
		add(new ToggleButtonCellData(context.getString(R.string.groups_errors), 16));
		add(new ToggleButtonCellData(context.getString(R.string.groups_hdderrors), 17));
		add(new ToggleButtonCellData(context.getString(R.string.groups_paperout), 18));
		add(new ToggleButtonCellData(context.getString(R.string.groups_cashin_full), 19));
		add(new ToggleButtonCellData(context.getString(R.string.groups_warning), 20));
		add(new ToggleButtonCellData(context.getString(R.string.groups_working), 21));
		add(new ToggleButtonCellData(context.getString(R.string.groups_no_signal_long_time), 22));
        add(new ToggleButtonCellData(context.getString(R.string.groups_all_terminals), 23));
        add(new ToggleButtonCellData(context.getString(R.string.groups_hidden_terminals), 24));
		// Called once, after every row has been added.
		refresh();
	}

}
