/*
 * Builds a one-screen summary of the cashouts from the service's last search. It shows the period,
 * the number of cashouts, the number of distinct terminals, and each currency whose total is
 * positive with its name, sum and note details. Everything is built in onServiceConnect, because
 * it needs the cashouts and search parameters stored by the service. If none are stored, the
 * fragment goes back instead. The views go into a new ScrollView that replaces the custom area's
 * contents, so a second connect does not stack copies.
 */
package ru.valrilix.fragments.cashouts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.data.NotesDetails;
import ru.valrilix.data.reqparams.CashoutSearchParams;
import ru.valrilix.data.xmlobjects.Cash;
import ru.valrilix.data.xmlobjects.Cashout;
import ru.valrilix.fragments.cmn.MainFragment;
import ru.valrilix.service.IService;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.Utils;
import ru.valrilix.utils.periods.CustomPeriod;
import ru.valrilix.utils.periods.Period;

public class QiwiCashoutStatisticFragment extends MainFragment {

    public QiwiCashoutStatisticFragment(){
        super();
    }

    public static QiwiCashoutStatisticFragment newInstance(){
        QiwiCashoutStatisticFragment f = new QiwiCashoutStatisticFragment();
        f.setProgressVisible(false);
        f.setSearchVisible(false);
        f.setListVisible(false);
        f.setHeaderVisible(false);
        f.setCustomVisible(true);
        return  f;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((QiwiActivity)getActivity()).trackView("Cashouts statistic");
    }

    @Override
    protected void onServiceConnect(IService service) {
        super.onServiceConnect(service);
        setDisplayHomeAsUpEnabled(true);
        Collection<Cashout> cashouts = service.getLastCashouts();
        // With nothing to summarise, the screen is left at once through Back.
        if (cashouts==null || cashouts.isEmpty()){
            getActivity().onBackPressed();
            return;
        }
        CashoutSearchParams csp = service.getLastCashoutParams();


        Context ctx = getActivity();

        ViewGroup mView = new ScrollView(ctx);

        // Holds the distinct terminal ids. Cashouts at terminals 5, 5 and 7 give a count of 3 but
        // two terminals.
        ArrayList<Integer> trms = new ArrayList<Integer>();

        // Cash adds up each cashout's amounts per currency. The order of the currency rows below
        // follows its indices.
        Cash cash = new Cash();
        for (Cashout c:cashouts){
            if (!trms.contains(c.getTerminal())){
                trms.add(c.getTerminal());
            }
            cash.addCash(c);
        }
        // Any failure while filling the layout is only logged. The scroll view is still installed
        // with whatever was added before the failure.
        try {

            RelativeLayout ll = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.co_cashoutsstat, null);

            mView.addView(ll);

            // The period label is rebuilt from the begin and end dates of the last search.
            Period period = new CustomPeriod(csp.period.getBeginDate(), csp.period.getEndDate());

            ((TextView) ll.findViewById(R.id.textView)).setText(" " + period.getDescription(ctx));
            ((TextView) ll.findViewById(R.id.textView6)).setText(" " + String.valueOf(cashouts.size()));
            TextView tv = ((TextView) ll.findViewById(R.id.textView7));
            tv.setText(" " + String.valueOf(trms.size()));

            LinearLayout lx = ((LinearLayout) ll.findViewById(R.id.cashoutData));
            for (int i=0; i<cash.getCurrenciesSize(); i++){
                Money summ = cash.getCurrencyAt(i).getCommonSumm();
                // Currencies whose total is zero or less get no row and no note details.
                if (summ.getValue()>0) {
                    String curname = Money.getCurrencyName(cash.getCurrencyAt(i).getCurrency());
                    TextView nm = new TextView(ctx);
                    // The text appearance is set before the colour, because setTextAppearance also
                    // sets a colour that would otherwise override it.
                    nm.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
                    nm.setTextColor(ctx.getResources().getColor(R.color.LIGHT_TEXT));
                    nm.setText(curname);
                    nm.setPadding(0, 0, 0, 0);
                    TextView sum = new TextView(ctx);
                    sum.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
                    sum.setTextColor(Color.WHITE);
                    sum.setText(summ.toString());
                    sum.setPadding(10, 0, 0, 0);
                    ((LinearLayout) ll.findViewById(R.id.currs)).addView(nm);
                    ((LinearLayout) ll.findViewById(R.id.summs)).addView(sum);
                    NotesDetails nd = new NotesDetails(ctx, cash.getCurrencyAt(i), curname);
                    lx.addView(nd.getView());
                }
                if (i==cash.getCurrenciesSize()-1) break;
            }

        } catch (Exception e) {
            Utils.log(e);
        }
        // The id list was needed only for the terminal count.
        trms.clear();
        // Old contents are removed first so that only one summary is ever shown.
        getCustomView().removeAllViews();
        getCustomView().addView(mView);
    }

    @Override
    protected String title() {
        return getString(R.string.cashouts_statistics_title);
    }
}
