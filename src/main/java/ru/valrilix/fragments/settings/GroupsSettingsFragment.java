/*
 * Shows group settings as a list of CellData rows; list behaviour comes from the base adapter
 * fragment, and this class only supplies a GroupsSettingsAdapter for the host activity.
 */
package ru.valrilix.fragments.settings;

import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.adapters.GroupsSettingsAdapter;
import ru.valrilix.data.celladapters.CellData;
import ru.valrilix.fragments.cmn.QiwiAdapterFragment;
import ru.valrilix.service.IService;

public class GroupsSettingsFragment extends QiwiAdapterFragment<CellData> {
    public GroupsSettingsFragment() {
    }

    public static GroupsSettingsFragment newInstance() {
        return new GroupsSettingsFragment();
    }

    @Override
    public FilteredAdapterEx<CellData> createAdapter(IService service) {
        return new GroupsSettingsAdapter(getActivity());
    }
}
