/*
 * Builds a fixed settings list for terminal alerts: a notes section with two cashout fill sliders,
 * then an errors section with empty-printer and empty-cash-in checkboxes, each section opened by a
 * splitter header. Rows are added in display order, and refresh runs once after all are in place.
 */
package ru.valrilix.adapters;

import android.content.Context;

import ru.valrilix.R;
import ru.valrilix.data.celladapters.CellData;
import ru.valrilix.data.celladapters.CheckboxCellData;
import ru.valrilix.data.celladapters.GroupsSettingsElement;
import ru.valrilix.data.celladapters.Slider;
import ru.valrilix.data.celladapters.SplitterCellData;

public class TerminalsSettingsAdapter extends CellDataAdapter<CellData> {

  public TerminalsSettingsAdapter(Context context) {
    super(context);
    
    add(new SplitterCellData(context.getString(R.string.settings_terminals_header_notes)));
    add(Slider.newCashoutFillCount(context));
    add(Slider.newCashoutFillPercent(context));
    add(new SplitterCellData(context.getString(R.string.settings_terminals_header_errors)));
    add(new CheckboxCellData(context.getString(R.string.settings_terminals_empty_printer), GroupsSettingsElement.TSE_EMPTY_PRINTER, true));
    add(new CheckboxCellData(context.getString(R.string.settings_terminals_empty_cashin), GroupsSettingsElement.TSE_EMPTY_CASHIN, true));
    
    refresh();
  }

}
