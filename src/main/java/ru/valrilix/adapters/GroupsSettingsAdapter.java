/*
 * Builds the fixed cell list for the groups settings screen. It adds a heading, four checkbox
 * options each keyed by a GroupsSettingsElement constant with its default value, a second heading,
 * and then one toggle cell per group. The order of the add calls is the display order. It need not
 * match the order of the group list used elsewhere. refresh runs once, after every cell has been
 * added.
 */
package ru.valrilix.adapters;

import android.content.Context;

import ru.valrilix.R;
import ru.valrilix.data.celladapters.CellData;
import ru.valrilix.data.celladapters.CheckboxCellData;
import ru.valrilix.data.celladapters.GroupsSettingsElement;
import ru.valrilix.data.celladapters.SplitterCellData;
import ru.valrilix.data.celladapters.ToggleButtonCellData;

public class GroupsSettingsAdapter extends CellDataAdapter<CellData> {

	public GroupsSettingsAdapter(Context context) {
		super(context);
		add(new SplitterCellData(context.getString(R.string.groups_settings_groupviewtitle)));
		// The last argument is the checkbox default; of the four options only full info defaults
		// to true.
		add(new CheckboxCellData(context.getString(R.string.groups_settings_splitsubagent), GroupsSettingsElement.GSE_SPLIT_SUBS, false));
		add(new CheckboxCellData(context.getString(R.string.groups_settings_searchbysubagent), GroupsSettingsElement.GSE_SEARCH_BY_SUBS, false));
		add(new CheckboxCellData(context.getString(R.string.groups_settings_sortbyalphabet), GroupsSettingsElement.GSE_SORT_BY_ALPHABET, false));
		add(new CheckboxCellData(context.getString(R.string.groups_settings_fullinfo), GroupsSettingsElement.GSE_FULL_INFO, true));
		add(new SplitterCellData(context.getString(R.string.groups_settings_showtitle)));
		// Toggle cells carry only a label and an element key, without a default argument like the
		// checkboxes.
		add(new ToggleButtonCellData(context.getString(R.string.groups_unworking), GroupsSettingsElement.GSE_UNWORKING));
		add(new ToggleButtonCellData(context.getString(R.string.groups_no_payments), GroupsSettingsElement.GSE_NO_PAYMENTS));
		add(new ToggleButtonCellData(context.getString(R.string.groups_stopped), GroupsSettingsElement.GSE_STOPPED));
		add(new ToggleButtonCellData(context.getString(R.string.groups_printer_errors), GroupsSettingsElement.GSE_PRINTER_ERRORS));
		add(new ToggleButtonCellData(context.getString(R.string.groups_cashin_errors), GroupsSettingsElement.GSE_CASHIN_ERRORS));
		add(new ToggleButtonCellData(context.getString(R.string.groups_errors), GroupsSettingsElement.GSE_ERRORS));
		add(new ToggleButtonCellData(context.getString(R.string.groups_hdderrors), GroupsSettingsElement.GSE_HDDERRORS));
		add(new ToggleButtonCellData(context.getString(R.string.groups_paperout), GroupsSettingsElement.GSE_PAPEROUT));
		add(new ToggleButtonCellData(context.getString(R.string.groups_cashin_full), GroupsSettingsElement.GSE_CASHIN_FILL));
		add(new ToggleButtonCellData(context.getString(R.string.groups_warning), GroupsSettingsElement.GSE_WARNING));
		add(new ToggleButtonCellData(context.getString(R.string.groups_working), GroupsSettingsElement.GSE_WORKING));
		add(new ToggleButtonCellData(context.getString(R.string.groups_no_signal_long_time), GroupsSettingsElement.GSE_NO_SIGNAL_LONG_TIME));
        add(new ToggleButtonCellData(context.getString(R.string.groups_all_terminals), GroupsSettingsElement.GSE_ALL_TERMINALS));
        add(new ToggleButtonCellData(context.getString(R.string.groups_hidden_terminals), GroupsSettingsElement.GSE_HIDDEN_TERMINALS));
		refresh();
	}

}
