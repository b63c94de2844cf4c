/*
 * Lists four preset periods plus a custom entry and returns the chosen one as the "period" extra.
 * The current period pr comes from the intent or saved state and seeds the custom entry. Picking
 * custom opens CustomPeriodSelectorActivity and forwards its result, while picking a preset
 * returns a fresh instance at once.
 */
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

public class PeriodSelectorActivity extends QiwiListActivity {
    /**
     * Current period. It must be non-null before the adapter is built, since the custom entry
     * copies its dates.
     */
    private Period pr;

    private class PeriodSelectorAdapter extends MenuAdapter {
        /**
         * Each entry is keyed by its period type, which comes back as the item id in onItemClick.
         */
        public PeriodSelectorAdapter(Context ctx) {
            super(ctx);

            Period period;

            period = new TodayPeriod();
            add(period.getPeriodType(), PeriodSelectorActivity.this.getString(period.getPeriodDescriptionResource()), period.getPeriodNative(ctx), period);
            period = new YesterdayPeriod();
            add(period.getPeriodType(), PeriodSelectorActivity.this.getString(period.getPeriodDescriptionResource()), period.getPeriodNative(ctx), period);
            period = new WeekPeriod();
            add(period.getPeriodType(), PeriodSelectorActivity.this.getString(period.getPeriodDescriptionResource()), period.getPeriodNative(ctx), period);
            period = new MonthPeriod();
            add(period.getPeriodType(), PeriodSelectorActivity.this.getString(period.getPeriodDescriptionResource()), period.getPeriodNative(ctx), period);
            // The custom entry is a copy, so the list shows pr's range without sharing the object.
            period = new CustomPeriod(pr.getBeginDate(), pr.getEndDate(), pr.getShowTime());
            add(period.getPeriodType(), PeriodSelectorActivity.this.getString(period.getPeriodDescriptionResource()), period.getPeriodNative(ctx), period);

            refresh();
        }
    }

    public AdapterEx createNewAdapter() {
        return new PeriodSelectorAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so pr is already set if the base class builds the adapter
        // during creation. Saved state overrides the intent.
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
        // Saves pr so that after recreation the custom entry and editor still start from the same
        // period.
        outState.putSerializable("period", pr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PERIOD_CUSTOM is the request code for the custom editor. finish runs for any result, so
        // cancelling the custom editor also closes this list.
        if (requestCode == Period.PERIOD_CUSTOM && resultCode == RESULT_OK) {
            // The editor's intent is passed on unchanged, so the caller reads the same "period"
            // extra.
            setResult(RESULT_OK, data);
        }
        finish();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, final long id) {
        // the item id is the period type
        switch ((int) id) {
            case Period.PERIOD_TODAY:
                pr = new TodayPeriod();
                break;
            case Period.PERIOD_YESTERDAY:
                pr = new YesterdayPeriod();
                break;
            case Period.PERIOD_WEEK:
                pr = new WeekPeriod();
                break;
            case Period.PERIOD_MONTH:
                pr = new MonthPeriod();
                break;
            case Period.PERIOD_CUSTOM:
                final Intent start = new Intent(PeriodSelectorActivity.this, CustomPeriodSelectorActivity.class);
                // The editor starts from the current period pr, not from the custom list entry.
                start.putExtra("period", pr);
                startActivityForResult(start, Period.PERIOD_CUSTOM);
                return;
            // An unknown id leaves pr unchanged, and it is returned as is.
            default:
                break;
        }

        Intent data = new Intent();
        data.putExtra("period", pr);
        setResult(RESULT_OK, data);
        finish();
    }
}
