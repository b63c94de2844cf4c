/*
 * Shows timeout settings as a list of CellData rows; the base adapter fragment runs the list, and
 * this class only supplies a TimeoutsAdapter for the host activity.
 */
package ru.valrilix.fragments.settings;

import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.adapters.TimeoutsAdapter;
import ru.valrilix.data.celladapters.CellData;
import ru.valrilix.fragments.cmn.QiwiAdapterFragment;
import ru.valrilix.service.IService;

public class TimeoutsSettingsFragment extends QiwiAdapterFragment<CellData> {
    public TimeoutsSettingsFragment() {
    }

    public static TimeoutsSettingsFragment newInstance() {
        return new TimeoutsSettingsFragment();
    }

    @Override
    public FilteredAdapterEx<CellData> createAdapter(IService service) {
        return new TimeoutsAdapter(getActivity());
    }
}
