/*
 * Shows terminal settings as a list of CellData rows; the base adapter fragment runs the list, and
 * this class only supplies a TerminalsSettingsAdapter for the host activity.
 */
package ru.valrilix.fragments.settings;

import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.adapters.TerminalsSettingsAdapter;
import ru.valrilix.data.celladapters.CellData;
import ru.valrilix.fragments.cmn.QiwiAdapterFragment;
import ru.valrilix.service.IService;

public class TerminalsSettingsFragment extends QiwiAdapterFragment<CellData> {
    public TerminalsSettingsFragment() {
    }

    public static TerminalsSettingsFragment newInstance() {
        return new TerminalsSettingsFragment();
    }

    @Override
    public FilteredAdapterEx<CellData> createAdapter(IService service) {
        return new TerminalsSettingsAdapter(getActivity());
    }
}
