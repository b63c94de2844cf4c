/*
 * Sends a process request for one terminal, using only the terminal and email rows the base class
 * builds. Pressing send checks that the email is at least 3 characters long and that the network
 * is available. It then fills a ReqProcess with the terminal's auth id, the email and the terminal
 * id, and submits it through the service as getProcess. The host activity finishes when the
 * observer reports that the stream has finished, and any exception is passed to the activity's
 * trackException.
 */
package ru.valrilix.fragments.terminalreq;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.adapters.RequestAdapter;
import ru.valrilix.data.reqparams.ReqProcess;
import ru.valrilix.service.rx.TerminalManageRequest;
import ru.valrilix.service.rx.cmn.FinishObserver;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;

public class QiwiProcessFragment extends QiwiRequestFragment {

    public static QiwiProcessFragment newInstance(int trm){
        QiwiProcessFragment f = new QiwiProcessFragment();
        Bundle b = new Bundle();
        b.putInt("trm",trm);
        f.setArguments(b);
        return f;
    }

    /**
     * Adds no extra rows, so only position 1 (email) reacts to taps through the base class.
     */
    @Override
    protected void fillRequestAdapter(Bundle b, RequestAdapter requestAdapter) {

    }

    @Override
    public void onClick(View v) {
        // Same 3-character minimum as the other request screens, checked before the network.
        if(email == null || email.length()<3){
            Utils.toast(getActivity(), R.string.terminal_request_no_email, Toast.LENGTH_LONG);
        }else if(Utils.checkNetworkAndMessage(getActivity())) try {
            ReqProcess rp = new ReqProcess();
            rp.authId = MySafe.getTerminals().get(terminal).getAuthID();
            rp.email = this.email;
            rp.terminal = this.terminal;

            getService().terminalManage(terminal, TerminalManageRequest.TerminalRequestElement.getProcess.withParams(rp))
                    .subscribe(new FinishObserver() {
                        @Override
                        public void onFinish() {
                            getActivity().finish();
                        }
                    });
        } catch (Exception e) {
            ((QiwiActivity)getActivity()).
                    trackException(e, "QiwiProcessFragment");
        }
    }
}
