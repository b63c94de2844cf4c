/*
 * Builds one Android view that summarises a currency's banknotes and coins. getView inflates a
 * detail layout and titles it with the given name. It then appends a notes section and a coins
 * section, each only when that category's count is above zero. Each section can start with a
 * count-and-total summary row, controlled by setShowSumm, which has to be called before getView to
 * have an effect. A horizontal strip follows, with one item per nominal whose count is nonzero and
 * backgrounds alternating between faintly shaded and transparent.
 */
package ru.valrilix.data;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.data.xmlobjects.Cash;

public class NotesDetails {

    private Cash.Currency mCurrency;
    private Context mContext;
    private String mName;
    /**
     * Defaults to true, so summary rows appear unless setShowSumm(false) is called before getView.
     */
    private boolean mShowSumm = true;

    public NotesDetails(Context ctx, Cash.Currency currency, String name) {
        mContext = ctx;
        mCurrency = currency;
        mName = name;
    }

    public void setShowSumm(boolean value) {
        mShowSumm = value;
    }

    /**
     * Silences the warning for Resources.getColor(int), which newer Android APIs deprecate in
     * favour of a theme-aware overload.
     */
    @SuppressWarnings("deprecation")
    public View getView() {
        RelativeLayout v = (RelativeLayout) View.inflate(mContext, R.layout.notes_detail, null);
        ((TextView) v.findViewById(R.id.textView1)).setText(mName);
        // R.integer.sw is a resource integer that can differ by device configuration; 0 gives 14sp
        // title text and any other value gives 18sp.
        int sw = mContext.getResources().getInteger(R.integer.sw);
        ((TextView) v.findViewById(R.id.textView1)).setTextSize(sw == 0 ? 14 : 18);
        ((TextView) v.findViewById(R.id.textView1)).setTextColor(mContext.getResources().getColor(R.color.LIGHT_TEXT));
        // A category with zero count adds nothing, so a currency with no notes and no coins yields
        // just the titled layout.
        if (mCurrency.getNotesCount() > 0) {
            if (mShowSumm) {
                // The notes summary fills only the count and total fields and keeps the layout's
                // own label, whereas the coins branch also overrides textView1.
                View notes_info = View.inflate(mContext, R.layout.a_notes_info, null);
                ((TextView) notes_info.findViewById(R.id.textView3)).setText(String.valueOf(mCurrency.getNotesCount()));
                ((TextView) notes_info.findViewById(R.id.textView4)).setText(mCurrency.getNotesSumm().toString());
                ((LinearLayout) v.findViewById(R.id.linearLayout1)).addView(notes_info);
            }
            View notes_info = View.inflate(mContext, R.layout.a_notes_info2, null);
            ((LinearLayout) v.findViewById(R.id.linearLayout1)).addView(notes_info);
            // Both the strip container and its scroll view are made non-focusable, so neither can
            // take key focus inside the enclosing layout.
            notes_info.setFocusable(false);
            notes_info.findViewById(R.id.horizontalScrollView1).setFocusable(false);
            LinearLayout ll = (LinearLayout) notes_info.findViewById(R.id.linearLayout1);
            // Sorting happens before the index loop so that the reverse walk below reads nominals
            // in the sorted order; it mutates mCurrency itself.
            mCurrency.sort();
            boolean color = true;
            // Walks nominals from last index to first after mCurrency.sort(); nominals with count 0 get
            // no item.
            for (int i = mCurrency.getNotesNominals() - 1; i >= 0; i--) {
                Cash.Nominal n = mCurrency.getNotesNominal(i);
                int nc = n.getCount();
                if (nc != 0) {
                    View item = View.inflate(mContext, R.layout.a_vertical_item, null);
                    // 0x0F000000 is black at alpha 0x0F (about 6% opacity). The flag flips only
                    // when an item is actually added, so striping stays even across skipped
                    // zero-count nominals. For example, counts 3, 0, 2 in walk order give shaded
                    // for 3 and transparent for 2.
                    item.setBackgroundColor(color ? 0x0F000000 : 0x00000000);
                    ((TextView) item.findViewById(R.id.textView1)).setText(n.getValue().toString());
                    ((TextView) item.findViewById(R.id.textView2)).setText(String.valueOf(nc));
                    ll.addView(item);
                    color = !color;
                }
            }
        }

        if (mCurrency.getCoinsCount() > 0) {
            if (mShowSumm) {
                View notes_info = View.inflate(mContext, R.layout.a_notes_info, null);
                ((TextView) notes_info.findViewById(R.id.textView1)).setText(R.string.coins);
                ((TextView) notes_info.findViewById(R.id.textView3)).setText(String.valueOf(mCurrency.getCoinsCount()));
                ((TextView) notes_info.findViewById(R.id.textView4)).setText(mCurrency.getCoinsSumm().toString());
                ((LinearLayout) v.findViewById(R.id.linearLayout1)).addView(notes_info);
            }
            View notes_info = View.inflate(mContext, R.layout.a_notes_info2, null);
            ((LinearLayout) v.findViewById(R.id.linearLayout1)).addView(notes_info);
            notes_info.setFocusable(false);
            notes_info.findViewById(R.id.horizontalScrollView1).setFocusable(false);
            LinearLayout ll = (LinearLayout) notes_info.findViewById(R.id.linearLayout1);
            boolean color = true;
            // No sort here: coins are shown last to first in the order mCurrency already holds them,
            // labelled with toFullString.
            for (int i = mCurrency.getCoinsNominals() - 1; i >= 0; i--) {
                Cash.Nominal n = mCurrency.getCoinsNominal(i);
                int nc = n.getCount();
                if (nc != 0) {
                    View item = View.inflate(mContext, R.layout.a_vertical_item, null);
                    item.setBackgroundColor(color ? 0x0F000000 : 0x00000000);
                    ((TextView) item.findViewById(R.id.textView1)).setText(mCurrency.getCoinsNominal(i).getValue().toFullString());
                    ((TextView) item.findViewById(R.id.textView2)).setText(String.valueOf(nc));
                    ll.addView(item);
                    color = !color;
                }
            }
        }
        // The returned view is freshly inflated on every call, so repeated calls build independent
        // copies.
        return v;
    }

}
