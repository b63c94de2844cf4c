/*
 * Collects a Z-report number for a terminal and sends a request for that report. The base class
 * supplies the terminal and email rows, and this class adds the report row at position 2. Tapping
 * that row opens TextEditActivity with request code 2, and an accepted value is parsed as a long
 * into zrep. zrep is saved under "zr" and restored when the adapter is first filled. Sending
 * requires a 3+ character email, a non-zero zrep and network access. It then submits a
 * ZReportParams through the service as getZReport and finishes the host activity when the stream
 * finishes.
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
import ru.valrilix.activities.utils.TextEditActivity;
import ru.valrilix.adapters.RequestAdapter;
import ru.valrilix.data.reqparams.ZReportParams;
import ru.valrilix.service.rx.TerminalManageRequest;
import ru.valrilix.service.rx.cmn.FinishObserver;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;

public class QiwiZReportFragment extends QiwiRequestFragment {

    public static QiwiZReportFragment newInstance(int trm){
        QiwiZReportFragment f = new QiwiZReportFragment();
        Bundle b = new Bundle();
        b.putInt("trm",trm);
        f.setArguments(b);
        return f;
    }

    /**
     * 0 means no report number has been chosen, which onClick rejects before any network check.
     */
    private long zrep;

    @Override
    protected void fillRequestAdapter(Bundle b, RequestAdapter requestAdapter) {
        if(b!=null) zrep = b.getLong("zr");
        // The row shows the number as text, so an unset report appears as "0".
        requestAdapter.add(R.string.terminal_request_zreport, String.valueOf(zrep),null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position==2){
            TextEditActivity.startForResult(this, getString(R.string.terminal_request_zreport), String.valueOf(zrep), true, 2);
        }else
            super.onItemClick(parent, view, position, id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            try {
                // Non-numeric input such as "12a" throws NumberFormatException, which is caught
                // and logged. zrep and its row then stay unchanged.
                zrep = Long.parseLong(data.getStringExtra("res"));
                requestAdapter().set(R.string.terminal_request_zreport, String.valueOf(zrep), null);
            } catch (Exception e) {
                Utils.log(getActivity(),e);
            }
        }

        // The base notifies the adapter, which redraws the report row after a successful set.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("zr", zrep);
    }

    @Override
    public void onClick(View v) {
        if(email == null || email.length()<3){
            Utils.toast(getActivity(), R.string.terminal_request_no_email, Toast.LENGTH_LONG);
        }else if(zrep==0){
            Utils.toast(getActivity(), R.string.terminal_request_no_zrep, Toast.LENGTH_LONG);
        }else if(Utils.checkNetworkAndMessage(getActivity())) try {
            ZReportParams rp = new ZReportParams();
            rp.authId = MySafe.getTerminals().get(terminal).getAuthID();
            rp.email = this.email;
            rp.terminal = this.terminal;
            rp.id = this.zrep;

            getService().terminalManage(terminal, TerminalManageRequest.TerminalRequestElement.getZReport.withParams(rp))
                    .subscribe(new FinishObserver() {
                        @Override
                        public void onFinish() {
                            getActivity().finish();
                        }
                    });

        } catch (Exception e) {
            ((QiwiActivity)getActivity()).
                    trackException(e, "QiwiZReportFragment");
        }
    }

}
