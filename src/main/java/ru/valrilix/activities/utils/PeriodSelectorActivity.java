package ru.valrilix.activities.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.valrilix.activities.cmn.QiwiListActivity;
import ru.valrilix.adapters.AdapterEx;
import ru.valrilix.adapters.MenuAdapter;
import ru.valrilix.utils.periods.CustomPeriod;
import ru.valrilix.utils.periods.MonthPeriod;
import ru.valrilix.utils.periods.Period;
import ru.valrilix.utils.periods.TodayPeriod;
import ru.valrilix.utils.periods.WeekPeriod;
import ru.valrilix.utils.periods.YesterdayPeriod;

/**
 * Lists four preset periods and a custom one. It returns the chosen period as the "period" extra.
 */
public class PeriodSelectorActivity extends QiwiListActivity {
    private Period pr;

    private class PeriodSelectorAdapter extends MenuAdapter {
        public PeriodSelectorAdapter(Context ctx) {
            super(ctx);

            Period t;

            t = new TodayPeriod();
            add(t.getPeriodType(), PeriodSelectorActivity.this.getString(t.getPeriodDescriptionResource()), t.getPeriodNative(ctx), t);
            t = new YesterdayPeriod();
            add(t.getPeriodType(), PeriodSelectorActivity.this.getString(t.getPeriodDescriptionResource()), t.getPeriodNative(ctx), t);
            t = new WeekPeriod();
            add(t.getPeriodType(), PeriodSelectorActivity.this.getString(t.getPeriodDescriptionResource()), t.getPeriodNative(ctx), t);
            t = new MonthPeriod();
            add(t.getPeriodType(), PeriodSelectorActivity.this.getString(t.getPeriodDescriptionResource()), t.getPeriodNative(ctx), t);
            // The custom entry copies the current pr, so pr must be set before this adapter is
            // built.
            t = new CustomPeriod(pr.getBeginDate(), pr.getEndDate(), pr.getShowTime());
            add(t.getPeriodType(), PeriodSelectorActivity.this.getString(t.getPeriodDescriptionResource()), t.getPeriodNative(ctx), t);

            refresh();
        }
    }

    public AdapterEx createNewAdapter() {
        return new PeriodSelectorAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both reads come before super.onCreate, so pr is ready when the adapter is created. The
        // saved state overrides the intent.
        if (getIntent() != null) {
            pr = (Period) getIntent().getSerializableExtra("period");
        }

        if (savedInstanceState != null) {
            pr = (Period) savedInstanceState.getSerializable("period");
        }

        super.onCreate(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("period", pr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5 is the request code for the custom editor. finish runs for any result, so cancelling
        // the custom editor also closes this list.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
        }
        finish();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, final long position) {
        // the item id is the period type
        switch ((int) position) {
            case 1:
                pr = new TodayPeriod();
                break;
            case 2:
                pr = new YesterdayPeriod();
                break;
            case 3:
                pr = new WeekPeriod();
                break;
            case 4:
                pr = new MonthPeriod();
                break;
            case 5:
                final Intent start = new Intent(PeriodSelectorActivity.this, CustomPeriodSelectorActivity.class);
                // The current period seeds the custom editor; its result is passed on in
                // onActivityResult.
                start.putExtra("period", pr);
                startActivityForResult(start, 5);
                return;
            // An unknown id returns the current pr unchanged.
            default:
                break;
        }

        Intent data = new Intent();
        data.putExtra("period", pr);
        setResult(RESULT_OK, data);
        finish();
    }
}
