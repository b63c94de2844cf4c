package ru.valrilix.data;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.data.xmlobjects.Cash;

/**
 * Builds the detail view for one currency: a name header, then a notes block and a coins block,
 * each present only when its count is above zero.
 */
public class NotesDetails {

    private Cash.Currency cc;
    private Context cx;
    private String cname;
    private boolean mShowSumm = true;

    public NotesDetails(Context ctx, Cash.Currency currency, String name) {
        cx = ctx;
        cc = currency;
        cname = name;
    }

    public void setShowSumm(boolean value) {
        mShowSumm = value;
    }

    @SuppressWarnings("deprecation")
    public View getView() {
        RelativeLayout v = (RelativeLayout) View.inflate(cx, R.layout.notes_detail, null);
        ((TextView) v.findViewById(R.id.textView1)).setText(cname);
        // Resource integer sw picks the header text size: 0 gives 14, any other value gives 18.
        int sw = cx.getResources().getInteger(R.integer.sw);
        ((TextView) v.findViewById(R.id.textView1)).setTextSize(sw == 0 ? 14 : 18);
        ((TextView) v.findViewById(R.id.textView1)).setTextColor(cx.getResources().getColor(R.color.LIGHT_TEXT));
        if (cc.getNotesCount() > 0) {
            // Summary row with count and total; setShowSumm(false) drops it and leaves only the
            // per-nominal strip.
            if (mShowSumm) {
                View notes_info = View.inflate(cx, R.layout.a_notes_info, null);
                ((TextView) notes_info.findViewById(R.id.textView3)).setText(String.valueOf(cc.getNotesCount()));
                ((TextView) notes_info.findViewById(R.id.textView4)).setText(cc.getNotesSumm().toString());
                ((LinearLayout) v.findViewById(R.id.linearLayout1)).addView(notes_info);
            }
            View notes_info = View.inflate(cx, R.layout.a_notes_info2, null);
            ((LinearLayout) v.findViewById(R.id.linearLayout1)).addView(notes_info);
            // Keeps the strip and its horizontal scroller out of focus.
            notes_info.setFocusable(false);
            notes_info.findViewById(R.id.horizontalScrollView1).setFocusable(false);
            LinearLayout ll = (LinearLayout) notes_info.findViewById(R.id.linearLayout1);
            cc.sort();
            boolean color = true;
            // Walks nominals from last index to first after cc.sort(); nominals with count 0 get
            // no item.
            for (int i = cc.getNotesNominals() - 1; i >= 0; i--) {
                Cash.Nominal n = cc.getNotesNominal(i);
                int nc = n.getCount();
                if (nc != 0) {
                    View item = View.inflate(cx, R.layout.a_vertical_item, null);
                    // Shading flips only when an item is added, so rows still alternate where zero
                    // counts are skipped. 0x0F000000 is black at alpha 15 of 255.
                    item.setBackgroundColor(color ? 0x0F000000 : 0x00000000);
                    ((TextView) item.findViewById(R.id.textView1)).setText(n.getValue().toString());
                    ((TextView) item.findViewById(R.id.textView2)).setText(String.valueOf(nc));
                    ll.addView(item);
                    color = !color;
                }
            }
        }

        if (cc.getCoinsCount() > 0) {
            if (mShowSumm) {
                View notes_info = View.inflate(cx, R.layout.a_notes_info, null);
                ((TextView) notes_info.findViewById(R.id.textView1)).setText(R.string.coins);
                ((TextView) notes_info.findViewById(R.id.textView3)).setText(String.valueOf(cc.getCoinsCount()));
                ((TextView) notes_info.findViewById(R.id.textView4)).setText(cc.getCoinsSumm().toString());
                ((LinearLayout) v.findViewById(R.id.linearLayout1)).addView(notes_info);
            }
            View notes_info = View.inflate(cx, R.layout.a_notes_info2, null);
            ((LinearLayout) v.findViewById(R.id.linearLayout1)).addView(notes_info);
            notes_info.setFocusable(false);
            notes_info.findViewById(R.id.horizontalScrollView1).setFocusable(false);
            LinearLayout ll = (LinearLayout) notes_info.findViewById(R.id.linearLayout1);
            boolean color = true;
            // No sort here: coins are shown last to first in the order cc already holds them,
            // labelled with toFullString.
            for (int i = cc.getCoinsNominals() - 1; i >= 0; i--) {
                Cash.Nominal n = cc.getCoinsNominal(i);
                int nc = n.getCount();
                if (nc != 0) {
                    View item = View.inflate(cx, R.layout.a_vertical_item, null);
                    item.setBackgroundColor(color ? 0x0F000000 : 0x00000000);
                    ((TextView) item.findViewById(R.id.textView1)).setText(cc.getCoinsNominal(i).getValue().toFullString());
                    ((TextView) item.findViewById(R.id.textView2)).setText(String.valueOf(nc));
                    ll.addView(item);
                    color = !color;
                }
            }
        }
        return v;
    }

}
