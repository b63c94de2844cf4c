/*
 * Shows one cashout passed in the arguments: its date and time, id, terminal and, for each
 * currency with a positive sum, its name, amount and note details. The view is built once in
 * onCreateView from the serialized Cashout. It sits in a ScrollView inside the custom area, and
 * swiping is turned off. The terminal label is underlined and clickable. onClick opens a
 * QiwiTerminalFragment in this fragment's own container, taking the terminal from
 * MySafe.getTerminals() when present and otherwise from the service's updateTerminal request. On
 * single-pane layouts the switch is put on the back stack so that Back returns to this detail.
 */
package ru.valrilix.fragments.cashouts;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.data.NotesDetails;
import ru.valrilix.data.xmlobjects.Cashout;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.fragments.cmn.QiwiSwipedFragment;
import ru.valrilix.fragments.observer.QiwiTerminalFragment;
import ru.valrilix.service.IService;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;

import rx.Subscriber;

public class QiwiCashoutsDetailFragment extends QiwiSwipedFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreateView. onClick depends on it and can only run after the
     * view, and so this field, exists.
     */
    private Cashout cashout;
    public static QiwiCashoutsDetailFragment newInstance(Cashout cashout) {
        QiwiCashoutsDetailFragment cdf = new QiwiCashoutsDetailFragment();
        Bundle b = new Bundle();
        // The cashout goes into the arguments, so it must be Serializable and is restored when the
        // fragment is recreated.
        b.putSerializable("cashout",cashout);
        cdf.setArguments(b);
        cdf.setListVisible(false);
        cdf.setSearchVisible(false);
        cdf.setProgressVisible(false);
        cdf.setCustomVisible(true);
        cdf.setHeaderVisible(false);
        return cdf;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((QiwiActivity)getActivity()).trackView("Cashout detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The user cannot swipe here; onClick uses the swipe indicator only to show that a
        // terminal is loading.
        setSwipeEnabled(false);
        cashout = (Cashout) this.getArguments().getSerializable("cashout");

        Context ctx = getActivity();

        ViewGroup mView = new ScrollView(ctx);

        // Inflated without a parent so the layout can be added to the ScrollView by hand.
        View ll = inflater.inflate(R.layout.co_cashoutdetail,null,false);

        mView.addView(ll);
        getCustomView().addView(mView);



        try {
            ((TextView) ll.findViewById(R.id.textView6)).setText(
                    DateFormat.getDateFormat(ctx).format(cashout.getDate()) + " " +
                            DateFormat.getTimeFormat(ctx).format(cashout.getDate()));
            ((TextView) ll.findViewById(R.id.textView1)).setText("#" + cashout.getId());
            TextView tv = ((TextView) ll.findViewById(R.id.textView7));
            // The terminal name comes from the MySafe.getTerminals() lookup. If no entry or name
            // is found, the bracketed id is shown instead, so terminal 123 shows "[123]".
            Terminal trm = MySafe.getTerminals().get(cashout.getTerminal());
            String trm_display = null;
            if (trm!=null) {
                trm_display = trm.getName();
            }
            if (trm_display!=null) {
                tv.setText(trm_display);
            }else{
                tv.setText("[" + cashout.getTerminal() + "]");
            }
            tv.setOnClickListener(this);
            // The tag holds the terminal id, but onClick reads the id from the cashout rather than
            // from this tag.
            tv.setTag(cashout.getTerminal());
            tv.getPaint().setUnderlineText(true);

            LinearLayout lx = ((LinearLayout) ll.findViewById(R.id.cashoutData));
            for (int i=0; i<cashout.getCurrenciesSize(); i++){
                Money summ = cashout.getCurrencyAt(i).getCommonSumm();
                // Currencies with a sum of zero or less are left out, as in the statistic screen.
                if (summ.getValue()>0) {
                    String curname = summ.getCurrencyName();
                    TextView nm = new TextView(ctx);
                    nm.setText(curname);
                    nm.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
                    nm.setTextColor(ctx.getResources().getColor(R.color.LIGHT_TEXT));
                    nm.setPadding(0, 0, 0, 0);
                    TextView sum = new TextView(ctx);
                    sum.setText(summ.toString());
                    sum.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
                    sum.setTextColor(Color.WHITE);
                    sum.setPadding(10, 0, 0, 0);
                    ((LinearLayout) ll.findViewById(R.id.currs)).addView(nm);
                    ((LinearLayout) ll.findViewById(R.id.summs)).addView(sum);
                    NotesDetails nd = new NotesDetails(ctx, cashout.getCurrencyAt(i), curname);
                    lx.addView(nd.getView());
                }
                if (i==cashout.getCurrenciesSize()-1) break;
            }

        } catch (Exception e) {
            // A failure while filling the fields is logged, and the view is returned with whatever
            // was filled in.
            Utils.log(e);
        }

        return v;
    }

    @Override
    protected void onServiceConnect(IService service) {
        super.onServiceConnect(service);
        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected String title() {
        return getString(R.string.cashouts_detail_title);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View view) {
        // The terminal is not cached, so it is requested from the server first and its page opens
        // with what arrives; only a failure shows a toast.
        if (MySafe.getTerminals().get(cashout.getTerminal())==null) {
            if (Utils.checkNetworkAndMessage(getActivity())) {
                // The swipe spinner serves as a progress indicator during the request. onCompleted
                // and onError both clear it.
                setSwipeRefreshing(true);
                getService().updateTerminal(cashout.getTerminal()).subscribe(new Subscriber<Terminal>() {
                    @Override
                    public void onCompleted() {
                        setSwipeRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setSwipeRefreshing(false);
                        // Nothing to show once Back has left this detail.
                        if (getActivity()==null) return;
                        Utils.toast(getActivity(),R.string.trm_detail_no_info, Toast.LENGTH_LONG);

                    }

                    @Override
                    public void onNext(Terminal terminal) {
                        if (getActivity()==null) return;
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // getId() is the container this detail sits in, so the terminal page takes
                        // its place.
                        ft.replace(getId(),QiwiTerminalFragment.newInstance(terminal));
                        // With a details pane no back-stack entry is added, so the terminal page
                        // simply replaces the detail.
                        if (!((FragmentedActivity)getActivity()).hasDetails()) ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                });
            }
        }else{
            // A terminal already in MySafe.getTerminals() opens at once, with no network check or
            // request.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(getId(),QiwiTerminalFragment.newInstance(MySafe.getTerminals().get(cashout.getTerminal())));
            if (!((FragmentedActivity)getActivity()).hasDetails()) {
                ft.addToBackStack(null);
            }
            ft.commitAllowingStateLoss();

        }
    }
}
