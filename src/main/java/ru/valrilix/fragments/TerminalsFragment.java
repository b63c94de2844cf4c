/*
 * Lists all terminals in a searchable adapter list. Item clicks go to the base handling and are
 * then passed on to the hosting activity when it is an item-click listener.
 */
package ru.valrilix.fragments;

import android.view.View;
import android.widget.AdapterView;

import ru.valrilix.R;
import ru.valrilix.adapters.AllTerminalsAdapter;
import ru.valrilix.adapters.FilteredAdapterEx;
import ru.valrilix.data.TerminalStub;
import ru.valrilix.fragments.cmn.QiwiAdapterFragment;
import ru.valrilix.service.IService;

public class TerminalsFragment extends QiwiAdapterFragment<TerminalStub> {

    public static TerminalsFragment newInstance() {
        TerminalsFragment fr =  new TerminalsFragment();
        fr.setSearchVisible(true);
        return fr;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
        // Activities that do not implement OnItemClickListener receive only the base class
        // handling.
        if (getActivity() instanceof AdapterView.OnItemClickListener){
            ((AdapterView.OnItemClickListener)getActivity()).onItemClick(adapterView,view,position,id);
        }
    }

    @Override
    public FilteredAdapterEx<TerminalStub> createAdapter(IService service) {
        // This adapter is built from the activity alone; the service argument is not used.
        return new AllTerminalsAdapter(getActivity());
    }

    @Override
    protected String title() {
        return getActivity().getString(R.string.terminal_selector_title);
    }

}
