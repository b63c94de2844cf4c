/*
 * Base screen for the terminal request forms. onCreateView reads the terminal id and loads the
 * email kept in Safe. It then builds a list adapter with the terminal row at position 0 and the
 * email row at position 1, and lets the subclass add its own rows from position 2. Tapping the
 * email row opens TextEditActivity with request code 1. An accepted edit updates the field,
 * persists it and refreshes the row. Subclasses handle their own request codes and then call this
 * onActivityResult.
 */
package ru.valrilix.fragments.terminalreq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import ru.valrilix.R;
import ru.valrilix.activities.utils.TextEditActivity;
import ru.valrilix.adapters.RequestAdapter;
import ru.valrilix.fragments.cmn.MainFragment;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Safe;

public abstract class QiwiRequestFragment extends MainFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener{

    /**
     * Holds rows in position order, so the subclass's position checks depend on the order in which
     * rows are added below.
     */
    private RequestAdapter ra;

    protected RequestAdapter requestAdapter(){
        return ra;
    }

    /**
     * Key under which the last entered email is kept in Safe, so it carries over between request
     * screens.
     */
    private final String RMSNAME = "email";

    protected String email;

    protected int terminal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the "trm" argument is missing, the id is -1.
        terminal = getArguments().getInt("trm",-1);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // An empty default means a first-time user starts with an empty email, which onClick then
        // rejects.
        email = Safe.getString(RMSNAME, "");
        // Created and filled only once per fragment instance, so it outlives view recreation
        // with its rows.
        if(ra==null) {
            ra = new RequestAdapter(getActivity());
            ra.add(MySafe.getTerminals().get(Integer.valueOf(terminal)));
            ra.add(R.string.terminal_request_email, email, email);
            // Gets the saved state bundle, so a subclass can restore its field before adding its
            // row.
            this.fillRequestAdapter(savedInstanceState, ra);
        }
        getListView().setAdapter(ra);
        getListView().setOnItemClickListener(this);
        v.findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
        ((Button)v.findViewById(R.id.button)).setText(R.string.terminal_request_send);
        v.findViewById(R.id.button).setOnClickListener(this);
        return v;
    }

    /**
     * Called once per adapter creation. savedInstanceState is null on a fresh start.
     */
    protected abstract void fillRequestAdapter(Bundle b, RequestAdapter requestAdapter);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Other positions are ignored here, and subclasses intercept their own rows first.
        if(position == 1)
            TextEditActivity.startForResult(this, getString(R.string.terminal_request_email),email,false, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted (RESULT_OK) email edit is stored and persisted.
        // notifyDataSetChanged runs for every result, so rows that subclasses changed are redrawn
        // too.
        if(resultCode == Activity.RESULT_OK && requestCode==1){
            this.email = data.getStringExtra("res");
            Safe.setTemp(RMSNAME, email);
            Safe.saveTemp(getActivity());
            ra.set(R.string.terminal_request_email, email, email);
        }
        ra.notifyDataSetChanged();
    }
}
