/*
 * Builds a statistics screen from the payment list that the bound service returns from
 * getLastPayments, once the service connects. An empty or null list sends the user back; otherwise
 * refresh inflates a layout and fills it. It counts distinct terminals and providers, totals
 * amounts per source and target currency, adds a commission row per currency with an optional
 * expandable graph, then groups payments by transaction type. For each type, addInfo adds one
 * summary row per status 0–3 that has payments. Which graphs are expanded lives in
 * graphVisibility, which is saved and restored through the instance state bundle under key "v".
 */
package ru.valrilix.fragments.payments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.data.reqparams.PaymentSearchParams;
import ru.valrilix.data.xmlobjects.Payment;
import ru.valrilix.fragments.cmn.MainFragment;
import ru.valrilix.service.IService;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.Utils;
import ru.valrilix.utils.graph.Graphic;
import ru.valrilix.utils.periods.CustomPeriod;
import ru.valrilix.utils.periods.Period;

/**
 * The layout is rebuilt from scratch by refresh and swapped into the custom view, so the screen
 * holds no per-row state beyond graphVisibility.
 */
public class QiwiPaymentsStatisticFragment extends MainFragment {

    /**
     * Set in onServiceConnect and non-empty whenever refresh runs, because refresh reads its first
     * and last elements without a size check.
     */
    private List<Payment> collection;
    /**
     * Only its period is read, to show the begin and end dates of the statistics.
     */
    private PaymentSearchParams searchParams;

    /**
     * фабрика
     *
     * @return фрагмент
     */
    public static QiwiPaymentsStatisticFragment newInstance() {
        // Every standard section is hidden except the custom one, which is where refresh places
        // the inflated statistics layout.
        QiwiPaymentsStatisticFragment fragment = new QiwiPaymentsStatisticFragment();
        fragment.setProgressVisible(false);
        fragment.setSearchVisible(false);
        fragment.setListVisible(false);
        fragment.setHeaderVisible(false);
        fragment.setCustomVisible(true);
        return fragment;
    }

    @Override
    public void onStart() {
        // The cast assumes the host activity is a QiwiActivity; any other host throws
        // ClassCastException here.
        super.onStart();
        ((QiwiActivity) getActivity()).trackView("Payments statistic");
    }

    /**
     * Maps a currency code to whether its commission graph is expanded. refresh adds false for
     * each source currency with no entry, and the row's click listener flips it.
     */
    final HashMap<Integer, Boolean> graphVisibility = new HashMap<Integer, Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the expansion state written by onSaveInstanceState under the same key. The map
        // is cleared first so the saved map fully replaces it.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            HashMap<Integer, Boolean> visibility = (HashMap<Integer, Boolean>) savedInstanceState.getSerializable("v");
            graphVisibility.clear();
            graphVisibility.putAll(visibility);
        }

    }

    /**
     * Builds the whole screen on each call. Any exception is logged, and the old content of the
     * custom view stays, because the new layout is swapped in only as the last step.
     */
    private void refresh() {
        final Context ctx = getActivity();
        try {
            final ViewGroup mView = (ViewGroup) View.inflate(ctx, R.layout.payments_statistic, null);

            //<editor-fold desc="подготовка">
            ArrayList<Integer> terminalIds = new ArrayList<Integer>();
            ArrayList<Integer> providerIds = new ArrayList<Integer>();

            Hashtable<Integer, Long> from = new Hashtable<Integer, Long>();
            Hashtable<Integer, Long> to = new Hashtable<Integer, Long>();

            // The booking dates of the first and last list elements give the time range passed to
            // the Graphic.
            final Date firstPayment = this.collection.get(0).getBookingDate();
            final Date lastPayment = this.collection.get(this.collection.size() - 1).getBookingDate();

            final Graphic graphic = new Graphic(firstPayment, lastPayment);

            // Terminal and provider ids are made distinct with a list contains check, so each
            // check scans the list built so far.
            for (Payment payment : this.collection) {
                if (!terminalIds.contains(payment.getTerminalId())) {
                    terminalIds.add(payment.getTerminalId());
                }

                if (!providerIds.contains(payment.getProvider())) {
                    providerIds.add(payment.getProvider());
                }

//			from
                Long fromSum = from.get(payment.getFromCurrency());
                // On the first payment in a currency the total starts at 0 and is then overwritten
                // with the sum. For example, two payments in one source currency with fromAmount
                // 100 and 250 leave 350 in from.
                if (fromSum == null) {
                    fromSum = 0L;
                    from.put(payment.getFromCurrency(), fromSum);
                }
                fromSum += payment.getFromAmount();
                from.put(payment.getFromCurrency(), fromSum);

//			to
                Long toSum = to.get(payment.getToCurrency());
                if (toSum == null) {
                    toSum = 0L;
                    to.put(payment.getToCurrency(), toSum);
                }
                toSum += payment.getToAmount();
                to.put(payment.getToCurrency(), toSum);

                // Each payment adds one graph point under its target currency, at its booking
                // date's key, with the value fromAmount minus toAmount. For example, 1050 charged
                // and 1000 credited adds 50.
                graphic.addValue(payment.getToCurrency(), graphic.convertDateToValueKey(payment.getBookingDate()),
                        payment.getFromAmount() - payment.getToAmount());
            }

//			платежеи
            ((TextView) mView.findViewById(R.id.textView2)).setText(String.valueOf(this.collection.size()));

//			терминалов
            ((TextView) mView.findViewById(R.id.textView4)).setText(String.valueOf(terminalIds.size()));

//			дата
            Period period = new CustomPeriod(this.searchParams.period.getBeginDate(),
                    this.searchParams.period.getEndDate());
            ((TextView) mView.findViewById(R.id.textView10)).setText(period.getDescription(ctx));

//			провайдеров
            ((TextView) mView.findViewById(R.id.textView9)).setText(String.valueOf(providerIds.size()));
//</editor-fold>

//			светлый текст
            ((TextView) mView.findViewById(R.id.textView6)).setTextColor(ctx.getResources().getColor(R.color.LIGHT_TEXT));
            ((TextView) mView.findViewById(R.id.textView7)).setTextColor(ctx.getResources().getColor(R.color.LIGHT_TEXT));
            ((TextView) mView.findViewById(R.id.textView8)).setTextColor(ctx.getResources().getColor(R.color.LIGHT_TEXT));

//			списание
            LinearLayout llContainer = (LinearLayout) mView.findViewById(R.id.linearLayout1);
            // Keys and values come from two enumerations advanced in step, so each amount is
            // paired with the key taken in the same iteration.
            Enumeration<Integer> keys = from.keys();
            Enumeration<Long> values = from.elements();

            final LinearLayout detailContainer = (LinearLayout) mView.findViewById(R.id.linearLayout3);
            // This container receives both the commission rows and, further down, the per-type
            // sections.
            detailContainer.removeAllViews();
            while (keys.hasMoreElements()) {
                final int cur = keys.nextElement();
                final Long amount = values.nextElement();

                TextView tv = new TextView(ctx);
                tv.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
                tv.setTextColor(Color.WHITE);
                tv.setText(new Money(amount, cur).toFullString());

                // A currency seen for the first time starts collapsed. Values restored from the
                // bundle are kept.
                if (this.graphVisibility.get(cur) == null) {
                    this.graphVisibility.put(cur, false);
                }

                llContainer.addView(tv);
            }

            // Holds the graph view per currency. An entry exists only where showExpandCommission
            // was true.
            final HashMap<Integer, View> views = new HashMap<Integer, View>();

//			зачисление
            llContainer = (LinearLayout) mView.findViewById(R.id.linearLayout2);
            keys = to.keys();
            values = to.elements();
            while (keys.hasMoreElements()) {
                final int cur = keys.nextElement();
                final Long amount = values.nextElement();

                TextView tv = new TextView(ctx);
                tv.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
                tv.setTextColor(Color.WHITE);
                tv.setText(new Money(amount, cur).toFullString());
                llContainer.addView(tv);

                // A target currency that never appears as a source currency (a conversion) has no
                // commission row.
                if (!from.containsKey(cur)) {
                    continue;
                }
                // The commission for cur is the total charged minus the total credited in the same
                // currency. For example, 1050 − 1000 shows 50.
                final long valueFrom = from.get(cur);

                final View detailView = LayoutInflater.from(ctx).inflate(R.layout.a_detail_element, mView, false);

                ((TextView) detailView.findViewById(R.id.textView1)).setText(R.string.pd_commission);
                ((TextView) detailView.findViewById(R.id.textView2)).setText(new Money(valueFrom - amount, cur).toFullString());

                // The arrow appears only when the commission exceeds 99, there is more than one
                // payment, and calcLine accepts the currency. Because && short-circuits, calcLine
                // runs only after the first two checks pass. A commission of 50 hides the arrow
                // without calling calcLine.
                boolean showExpandCommission = valueFrom - amount > 99 && this.collection.size() > 1 && graphic.calcLine(cur);
                detailView.findViewById(R.id.imageView).setVisibility(showExpandCommission ? View.VISIBLE : View.GONE);

                detailContainer.addView(detailView);

                if (showExpandCommission) {
                    final View graphView = graphic.getGraphicView(ctx);
                    views.put(cur, graphView);

                    // Boolean.TRUE.equals treats a missing entry as collapsed, so a null value
                    // cannot cause an unboxing error.
                    graphView.setVisibility(Boolean.TRUE.equals(this.graphVisibility.get(cur)) ? View.VISIBLE : View.GONE);
                    detailContainer.addView(graphView);

                    ((ImageButton) detailView.findViewById(R.id.imageView)).setImageResource(
                            graphView.getVisibility() == View.VISIBLE ? R.drawable.arrow_down :
                                    R.drawable.arrow_right);
                }

                // The listener is attached to every row. The arrow is visible, and views holds an
                // entry for cur, only when showExpandCommission was true.
                detailView.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored flag is the state after the toggle: true when the graph is
                        // currently hidden, so it survives recreation.
                        QiwiPaymentsStatisticFragment.this.graphVisibility.put(cur,
                                views.get(cur).getVisibility() != View.VISIBLE);

                        final View graphView = views.get(cur);
                        graphView.setVisibility(graphView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                        ((ImageButton) detailView.findViewById(R.id.imageView)).setImageResource(
                                views.get(cur).getVisibility() == View.VISIBLE ? R.drawable.arrow_down :
                                        R.drawable.arrow_right);
                    }
                });
            }

//			распределение по типам
            Hashtable<Integer, Vector<Payment>> paymentsByType = new Hashtable<Integer, Vector<Payment>>();
            // Groups the whole collection by transaction type, keeping each payment's order within
            // its group.
            for (Payment payment : this.collection) {
                Vector<Payment> typePayments = paymentsByType.get(payment.getTxnType());
                if (typePayments == null) {
                    typePayments = new Vector<Payment>();
                    paymentsByType.put(payment.getTxnType(), typePayments);
                }
                typePayments.add(payment);
            }

            // Type sections go under the commission rows in the same container.
            LinearLayout lls = detailContainer;
            String[] txnTypeNames = ctx.getResources().getStringArray(R.array.txn_type);

            Enumeration<Vector<Payment>> typeValues = paymentsByType.elements();
            Enumeration<Integer> typeKeys = paymentsByType.keys();

            // Every type header except the first gets 15 px of top padding to separate sections.
            boolean useTopPadding = false;
            while (typeValues.hasMoreElements()) {
                Integer txnType = typeKeys.nextElement();
                Vector<Payment> typePayments = typeValues.nextElement();

                TextView textView = new TextView(ctx);
                if (useTopPadding) {
                    textView.setPadding(0, 15, 0, 0);
                }
                useTopPadding = true;

                // A type code outside the txn_type array throws, and the exception is logged. The
                // header then shows the raw code in brackets, for example "[7]".
                try {
                    textView.setText(txnTypeNames[txnType]);
                } catch (Exception e) {
                    Utils.log(e);
                    textView.setText(String.format(Locale.getDefault(), "[%d]", txnType));
                }
                textView.setTextSize(15f);
                lls.addView(textView);

                // Statuses 0 to 3 each get a row. addInfo returns null for a status with no
                // payments of this type, and no row is added then.
                for (int status = 0; status < 4; ++status) {
                    View view = addInfo(ctx, status, typePayments);
                    if (view != null) {
                        lls.addView(view);
                    }
                }
            }

//			чистим память
            terminalIds.clear();
            // Replaces the previous content, so a repeated refresh does not stack layouts.
            getCustomView().removeAllViews();
            getCustomView().addView(mView);
        } catch (Exception e) {
            Utils.log(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onServiceConnect(IService service) {
        super.onServiceConnect(service);

        setDisplayHomeAsUpEnabled(true);
        // The unchecked cast assumes the service's list holds Payment objects.
        this.collection = (List<Payment>) service.getLastPayments();
        // refresh needs at least one payment, so an empty or missing list leaves the screen
        // instead.
        if ((this.collection == null || this.collection.isEmpty())) {
            getActivity().onBackPressed();
        } else {
            this.searchParams = service.getLastPaymentParams();
            refresh();
        }
    }

    /**
     * Totals the given payments that have the given status, per source and per target currency. It
     * inflates a summary row only when at least one payment matches and returns null otherwise.
     */
    private View addInfo(Context ctx, int status, Vector<Payment> payments) {
        Hashtable<Integer, Long> from = new Hashtable<Integer, Long>();
        Hashtable<Integer, Long> to = new Hashtable<Integer, Long>();
        int count = 0;

        for (Payment payment : payments) {
            if (payment.getStatus() != status) {
                continue;
            }

            ++count;

//                from
            Long fromSum = from.get(payment.getFromCurrency());
            if (fromSum == null) {
                fromSum = 0L;
                from.put(payment.getFromCurrency(), fromSum);
            }
            fromSum += payment.getFromAmount();
            from.put(payment.getFromCurrency(), fromSum);

//                to
            Long toSum = to.get(payment.getToCurrency());
            if (toSum == null) {
                toSum = 0L;
                to.put(payment.getToCurrency(), toSum);
            }
            toSum += payment.getToAmount();
            to.put(payment.getToCurrency(), toSum);
        }

        View convertView = null;
        if (count != 0) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.payments_statistic_element, null);

            // Picks the status icon. The default case leaves the layout's own image, which callers
            // passing 0–3 never hit.
            switch (status) {
                case 0:
                    ((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(R.drawable.payment_error);
                    break;

                case 1:
                    ((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(R.drawable.payment_wait);
                    break;

                case 2:
                    ((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(R.drawable.payment_ok);
                    break;

                case 3:
                    ((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(R.drawable.payment_auth);
                    break;

                default:
                    break;
            }

            ((TextView) convertView.findViewById(R.id.textView1))
                    .setText(ctx.getResources().getStringArray(R.array.PaymentStatusStat)[status]);
            ((TextView) convertView.findViewById(R.id.textView2)).setText(String.valueOf(count));

//		from
            LinearLayout llContainer = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
            Enumeration<Integer> keys = from.keys();
            Enumeration<Long> values = from.elements();
            while (keys.hasMoreElements()) {
                int cur = keys.nextElement();
                Long amount = values.nextElement();

                TextView tv = new TextView(ctx);
                tv.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
                tv.setTextColor(Color.BLACK);
                tv.setText(new Money(amount, cur).toFullString());
                llContainer.addView(tv);
            }
            // textView6 is visible only when exactly one source currency exists, matching the
            // single-source commission lines below. INVISIBLE keeps its space in the row.
            convertView.findViewById(R.id.textView6).setVisibility(from.size() == 1 ? View.VISIBLE : View.INVISIBLE);

//		to
            llContainer = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
            LinearLayout detailContainer = (LinearLayout) convertView.findViewById(R.id.linearLayout3);

            keys = to.keys();
            values = to.elements();
            while (keys.hasMoreElements()) {
                int cur = keys.nextElement();
                Long amount = values.nextElement();

                TextView tv = new TextView(ctx);
                tv.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
                tv.setText(new Money(amount, cur).toFullString());
                llContainer.addView(tv);

                // Commission is computed per target currency from the matching source total. This
                // is shown only in the single-source case, and only when from holds cur.
                if (from.size() == 1 && from.containsKey(cur)) {
                    tv = new TextView(ctx);
                    tv.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
                    tv.setText(new Money(from.get(cur) - amount, cur).toFullString());
                    detailContainer.addView(tv);
                }
            }
        }
        // Null when no payment matched, which refresh checks before adding the row.
        return convertView;
    }

    @Override
    protected String title() {
        // Reads a string resource, so the fragment must be attached to a context when this is
        // called.
        return getString(R.string.payments_statistics_title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the expansion map so onCreate can restore which commission graphs were open.
        outState.putSerializable("v", this.graphVisibility);
    }
}
