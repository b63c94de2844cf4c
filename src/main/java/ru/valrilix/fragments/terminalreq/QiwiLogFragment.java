/*
 * Gathers the inputs for a terminal log request and sends it. The base class supplies the terminal
 * and email rows, and this class adds a period row at position 2, which starts as today. Tapping
 * that row opens PeriodSelectorActivity with request code 2, and an accepted result replaces both
 * the period and the row's text. The send button checks the email and the network, builds a ReqLog
 * and submits it through the service as getLogs, finishing the host activity when the stream
 * finishes. The period is saved under "prd" and restored when the adapter is first filled.
 */
package ru.valrilix.fragments.terminalreq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.activities.utils.PeriodSelectorActivity;
import ru.valrilix.adapters.RequestAdapter;
import ru.valrilix.data.reqparams.ReqLog;
import ru.valrilix.service.rx.TerminalManageRequest;
import ru.valrilix.service.rx.cmn.FinishObserver;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;
import ru.valrilix.utils.periods.Period;
import ru.valrilix.utils.periods.TodayPeriod;

public class QiwiLogFragment extends QiwiRequestFragment {

    /**
     * Default period until one is restored from saved state or picked in the selector.
     */
    private Period period = new TodayPeriod();

    /**
     * The terminal id goes into the arguments under "trm", which the base onCreateView reads back.
     */
    public static QiwiLogFragment newInstance(int trm){
        QiwiLogFragment f = new QiwiLogFragment();
        Bundle b = new Bundle();
        b.putInt("trm",trm);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void fillRequestAdapter(Bundle b, RequestAdapter requestAdapter) {
        // A non-null bundle means the fragment is being recreated, so the period saved in
        // onSaveInstanceState replaces the default.
        if(b!=null) period = (Period) b.getSerializable("prd");
        final String str = period.getDescription(getActivity());
        requestAdapter.add(R.string.terminal_request_period, str, period);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("prd", period);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 2 is the period row, after the terminal row (0) and email row (1) that the base
        // adds. Every other position falls through to the base, which handles only the email row.
        if(position==2){
            startActivityForResult(new Intent(getActivity(), PeriodSelectorActivity.class).
                    putExtra("period",period),2);
        }else
            super.onItemClick(parent, view, position, id);
    }

    @Override
    public void onClick(View v) {
        // An email shorter than 3 characters counts as missing. For example, "ab" is rejected and
        // "a@b" passes.
        if(email == null || email.length()<3){
            Utils.toast(getActivity(), R.string.terminal_request_no_email, Toast.LENGTH_LONG);
        }else if(Utils.checkNetworkAndMessage(getActivity())) try {
            ReqLog rl = new ReqLog();
            // The auth id comes from the stored terminal map, looked up by this fragment's
            // terminal id.
            rl.authId = MySafe.getTerminals().get(terminal).getAuthID();
            rl.email = this.email;
            rl.terminal = this.terminal;
            rl.date = this.period;

            getService().terminalManage(terminal, TerminalManageRequest.TerminalRequestElement.getLogs.withParams(rl))
                .subscribe(new FinishObserver() {
                    @Override
                    public void onFinish() {
                        getActivity().finish();
                    }
                });
        } catch (Exception e) {
            ((QiwiActivity)getActivity()).
                    trackException(e, "QiwiLogFragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker keeps the current period.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            period = (Period) data.getSerializableExtra("period");
            final String str = period.getDescription(getActivity());
            requestAdapter().set(R.string.terminal_request_period, str, period);
        }

        // The base still runs for this result, so the adapter is notified and the changed period
        // row is redrawn.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
