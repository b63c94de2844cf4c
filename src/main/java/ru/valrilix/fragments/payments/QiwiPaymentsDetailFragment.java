/*
 * Shows the details of one payment and lets the user open its terminal. The factory stores the
 * Payment in the arguments, and onCreateView reads it back into the pt field. It then fills fixed
 * labels in the inflated layout and appends optional rows for commission, error code and comment.
 * The underlined terminal label calls onClick, which opens a terminal fragment in this fragment's
 * own container. That terminal is either taken from the MySafe cache or first loaded through the
 * service. onClick reads pt, so it relies on onCreateView having run first.
 */
package ru.valrilix.fragments.payments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.adapters.PaymentsAdapter;
import ru.valrilix.data.xmlobjects.Payment;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.fragments.cmn.QiwiSwipedFragment;
import ru.valrilix.fragments.observer.QiwiTerminalFragment;
import ru.valrilix.service.IService;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QiwiPaymentsDetailFragment extends QiwiSwipedFragment implements View.OnClickListener
{
    /**
     * The payment travels as the serializable "payment" argument, so it is available again when
     * the fragment is recreated; the flags leave only the custom area visible.
     */
    public static QiwiPaymentsDetailFragment newInstance(Payment pt)
    {
        QiwiPaymentsDetailFragment f = new QiwiPaymentsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("payment", pt);
        f.setArguments(bundle);
        f.setListVisible(false);
        f.setSearchVisible(false);
        f.setProgressVisible(false);
        f.setCustomVisible(true);
        f.setHeaderVisible(false);

        return f;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((QiwiActivity) getActivity()).trackView("Payment detail");
    }

    private Payment pt;

    /**
     * Nothing is reloaded here because the whole screen is built from the payment in the
     * arguments, and onCreateView also turns swiping off.
     */
    @Override
    public void onRefresh()
    {
        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base view is what gets returned; the payment layout is only added into its custom
        // container obtained from getCustomView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setSwipeEnabled(false);

        // Getting parameters
        pt = (Payment) getArguments().getSerializable("payment");
        Context ctx = getActivity();
        // Build detail fragment
        View mView = inflater.inflate(R.layout.a_payment_detail, null, false);
        getCustomView().addView(mView);

        // Called with the activity context before any payment field is bound to a view.
        pt.buildForView(ctx);

        // The integer status is used directly as an index into this array, so every status value
        // must be a valid index into pd_status_array.
        String[] paymentsStatus = ctx.getResources().getStringArray(R.array.pd_status_array);

        // A null booking date shows the unknown string; otherwise the locale's date and time
        // formats are joined with one space.
        Date bd = pt.getBookingDate();
        if (bd != null)
        {
            String payment_date = DateFormat.getDateFormat(ctx).format(bd) + " " + DateFormat.getTimeFormat(ctx).format(bd);
            ((TextView) mView.findViewById(R.id.textView6)).setText(payment_date);
        }
        else
            ((TextView) mView.findViewById(R.id.textView6)).setText(R.string.unknown);

        // Same rule as the booking date: null gives the unknown string, otherwise date and time
        // joined by a space.
        Date rd = pt.getReceiptDate();
        if (rd != null)
        {
            String receipt_date = DateFormat.getDateFormat(ctx).format(rd) + " " + DateFormat.getTimeFormat(ctx).format(rd);
            ((TextView) mView.findViewById(R.id.textView19)).setText(receipt_date);
        }
        else
            ((TextView) mView.findViewById(R.id.textView19)).setText(R.string.unknown);

        // One status value drives the icon, the status text and its colour together.
        mView.findViewById(R.id.imageView1).setBackgroundResource(PaymentsAdapter.getImageResourceByStatus(pt.getStatus()));
        ((TextView) mView.findViewById(R.id.textView2)).setText(paymentsStatus[pt.getStatus()]);
        ((TextView) mView.findViewById(R.id.textView2)).setTextColor(PaymentsAdapter.getColorByStatus(pt.getStatus()));
        ((TextView) mView.findViewById(R.id.textView4)).setText("#" + pt.getId()); // txn

        // The terminal name comes from the cache; on a miss the raw id is shown in brackets, so
        // terminal 1234 displays as "[1234]".
        Terminal trm = MySafe.getTerminals().get(pt.getTerminalId());
        TextView tv = ((TextView) mView.findViewById(R.id.textView8));
        tv.setText(trm == null ? "[" + pt.getTerminalId() + "]" : trm.getName()); // terminal
        // The underline marks the label as clickable, and this fragment is its click handler.
        tv.getPaint().setUnderlineText(true);
        tv.setTag(pt.getTerminalId());
        tv.setOnClickListener(this);

        ((TextView) mView.findViewById(R.id.textView9)).setText(pt.str_provider); // provider
        ((TextView) mView.findViewById(R.id.textView10)).setText(pt.getAccount()); // account
        ((TextView) mView.findViewById(R.id.textView13)).setText(new Money(pt.getFromAmount(), pt.getFromCurrency()).toFullString()); // amount
        ((TextView) mView.findViewById(R.id.textView14)).setText(new Money(pt.getToAmount(), pt.getToCurrency()).toFullString()); // credited amount
        ((TextView) mView.findViewById(R.id.textView20)).setText(String.valueOf(pt.getReceiptId()));

        ((TextView) mView.findViewById(R.id.textView9)).setTextColor(ctx.getResources().getColor(R.color.LIGHT_TEXT));
        ((TextView) mView.findViewById(R.id.textView11)).setTextColor(ctx.getResources().getColor(R.color.LIGHT_TEXT));
        ((TextView) mView.findViewById(R.id.textView12)).setTextColor(ctx.getResources().getColor(R.color.LIGHT_TEXT));

        LinearLayout ll = (LinearLayout) mView.findViewById(R.id.linearLayout1);
//        Commission (only when both amounts share a currency)
        if (pt.getFromCurrency() == pt.getToCurrency())
        {
            View element = LayoutInflater.from(ctx).inflate(R.layout.a_detail_element, null);
            ((TextView) element.findViewById(R.id.textView1)).setText(R.string.pd_commission);
            ((TextView) element.findViewById(R.id.textView2)).setText(new Money(pt.getFromAmount() - pt.getToAmount(), pt.getFromCurrency()).toFullString());
            ll.addView(element);
        }

//        Error code
        if (pt.getErrorCode() != 0)
        {
            View element = LayoutInflater.from(ctx).inflate(R.layout.a_detail_element, null);
            ((TextView) element.findViewById(R.id.textView1)).setText(R.string.pd_error_code);
            String errorText = MySafe.getResults().getResult(ctx, pt.getErrorCode());
            ((TextView) element.findViewById(R.id.textView2)).setText(errorText);
            ll.addView(element);
        }

//        Comment
        if (!TextUtils.isEmpty(pt.getComment()))
        {
            View element = LayoutInflater.from(ctx).inflate(R.layout.a_detail_element, null);
            ((TextView) element.findViewById(R.id.textView1)).setText(R.string.pd_comment);
            ((TextView) element.findViewById(R.id.textView2)).setText(pt.getComment());
            ll.addView(element);
        }

        return view;
    }

    @Override
    protected void onServiceConnect(IService service)
    {
        super.onServiceConnect(service);
        // The up button is enabled only once the service has connected.
        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v)
    {
        // On a cache miss the terminal is requested from the service, but only if the network
        // check passes; otherwise no request is made and nothing opens.
        if (MySafe.getTerminals().get(pt.getTerminalId()) == null)
        {
            if (Utils.checkNetworkAndMessage(getActivity()))
            {
                // Show progress
                setSwipeRefreshing(true);
                // The request runs on the io scheduler, and its callbacks are delivered on the
                // main thread, where the fragment transaction is built.
                getService().updateTerminal(pt.getTerminalId())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Terminal>()
                        {
                            @Override
                            public void onCompleted()
                            {
                                // Hide progress
                                setSwipeRefreshing(false);
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                setSwipeRefreshing(false);
                                // Loading failed, so the progress is hidden and no terminal screen
                                // opens. Once Back has left this detail there is nothing to show.
                                if (getActivity() == null) return;
                                Utils.toast(getActivity(), R.string.trm_detail_no_info, Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onNext(Terminal terminal)
                            {
                                // A terminal that arrives after the fragment has lost its activity
                                // is dropped, because the fragment manager and the activity cast
                                // both need an attached activity.
                                if (getActivity() == null) return;
                                // Open terminal details
                                FragmentManager fm = getFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                // The terminal screen replaces this fragment in its own container;
                                // it is added to the back stack only when hasDetails is false, so
                                // Back can return to this payment.
                                ft.replace(getId(), QiwiTerminalFragment.newInstance(terminal));
                                if (!((FragmentedActivity) getActivity()).hasDetails()) ft.addToBackStack(null);
                                // commitAllowingStateLoss lets the replacement go through even if
                                // the activity state has already been saved when the result
                                // arrives.
                                ft.commitAllowingStateLoss();
                            }
                        });
            }
        }
        else
        {
            // A cached terminal is opened at once with the same transaction, and no network access
            // is needed.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(getId(), QiwiTerminalFragment.newInstance(MySafe.getTerminals().get(pt.getTerminalId())));
            if (!((FragmentedActivity) getActivity()).hasDetails()) ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected String title()
    {
        return getString(R.string.payments_detail_title);
    }
}
