/*
 * Shows a single date picker or time picker, chosen by the "date" or "time" extra, titled by
 * "title" or a default string, and returns the picked value in the same extra. Values go through
 * CustomPeriodSelectorActivity's UTC helpers, so a date comes back as midnight UTC and a time as
 * an offset into 1 January 1970 UTC.
 */
package ru.valrilix.activities.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Date;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.QiwiActivity;

public class DateSelectorDialogActivity extends QiwiActivity implements View.OnClickListener {
    private DatePicker dp;
    private TimePicker tp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);

        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        final Date date = (Date) getIntent().getSerializableExtra("date");
        final Date time = (Date) getIntent().getSerializableExtra("time");
        final String title = getIntent().getStringExtra("title");

        if (title != null) {
            setTitle(title);
        } else {
            setTitle(R.string.period_custom);
        }

        // Exactly one of the two extras must be set. With both or neither, no picker is added, and
        // OK then returns an empty result.
        if (date != null && time == null) {
            // The picker is built in code and added to the root view. The field left null tells
            // onSaveInstanceState and onClick which mode is active.
            dp = new DatePicker(this);
            ((ViewGroup) findViewById(R.id.root)).addView(dp);

            // After recreation the saved value, not the intent's, restores the user's last choice.
            if (savedInstanceState != null) {
                CustomPeriodSelectorActivity.initDatePickerWithDate(dp, (Date) savedInstanceState.getSerializable("date"));
            } else {
                CustomPeriodSelectorActivity.initDatePickerWithDate(dp, (Date) getIntent().getSerializableExtra("date"));
            }

        } else if (date == null && time != null) {
            tp = new TimePicker(this);
            ((ViewGroup) findViewById(R.id.root)).addView(tp);

            if (savedInstanceState != null) {
                CustomPeriodSelectorActivity.initTimePickerWithDate(tp, (Date) savedInstanceState.getSerializable("time"));
            } else {
                CustomPeriodSelectorActivity.initTimePickerWithDate(tp, (Date) getIntent().getSerializableExtra("time"));
            }
        } else {
            return;
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the active picker's value is saved, under the key onCreate reads back.
        if (dp != null) {
            outState.putSerializable("date", CustomPeriodSelectorActivity.getDateFromDatePicker(dp));
        }

        if (tp != null) {
            outState.putSerializable("time", CustomPeriodSelectorActivity.getTimeFromTimePicker(tp));
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btnOk) {
            Intent res = new Intent();
            if (dp != null) {
                res.putExtra("date", CustomPeriodSelectorActivity.getDateFromDatePicker(dp));
            }
            if (tp != null) {
                res.putExtra("time", CustomPeriodSelectorActivity.getTimeFromTimePicker(tp));
            }
            setResult(RESULT_OK, res);
            finish();
        } else if (view.getId() == R.id.btnCancel) {
            // Cancel finishes with no data. CustomPeriodSelectorActivity only acts on RESULT_OK,
            // so its period stays unchanged.
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }
}
