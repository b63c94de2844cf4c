/*
 * Edits a period's begin and end instants, optionally with time of day, and returns it to the
 * caller as a CustomPeriod. The working period arrives in the "period" extra or in saved state and
 * is kept in prd. The layout decides how it is edited: either through buttons that open
 * DateSelectorDialogActivity for each field and merge each result back into prd, or through inline
 * date and time pickers that buildPeriod reads when the user confirms or state is saved. The
 * static helpers do all date arithmetic in UTC and treat a time of day as milliseconds since the
 * start of the UTC day; DateSelectorDialogActivity reuses them.
 */
package ru.valrilix.activities.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.utils.Logs;
import ru.valrilix.utils.Utils;
import ru.valrilix.utils.periods.CustomPeriod;
import ru.valrilix.utils.periods.Period;

public class CustomPeriodSelectorActivity extends QiwiActivity implements View.OnClickListener {
    /**
     * Current period being edited. It is updated field by field from dialog results and replaced
     * by a new CustomPeriod each time buildPeriod runs.
     */
    private Period prd;

    private Button btnBeginDate, btnBeginTime;
    private Button btnEndDate, btnEndTime;
    private DatePicker dpBeginDate, dpEndDate;
    private TimePicker tpBeginTime, tpEndTime;
    private Button btnSelect;

    /**
     * True when the layout has inline pickers. buildPeriod then reads the pickers; otherwise it
     * keeps prd's stored dates.
     */
    private boolean hasDateTimePickers = false;

    /**
     * Request codes for the per-field dialogs, matched in onActivityResult to know which field a
     * result belongs to.
     */
    private final static int BTN_BEGIN_DATE = 1;
    private final static int BTN_BEGIN_TIME = 2;
    private final static int BTN_END_DATE = 3;
    private final static int BTN_END_TIME = 4;

    /**
     * Shows dt's UTC hour and minute in 24-hour form, so the picker shows UTC wall time rather
     * than the device's local time.
     */
    public static void initTimePickerWithDate(TimePicker forInit, Date dt) {
        Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cl.setTime(dt);
        forInit.setIs24HourView(true);
        forInit.setCurrentHour(cl.get(Calendar.HOUR_OF_DAY));
        forInit.setCurrentMinute(cl.get(Calendar.MINUTE));
    }

    /**
     * Loads dt's UTC year, zero-based month and day into the picker, matching the fields
     * getDateFromDatePicker reads back.
     */
    public static void initDatePickerWithDate(DatePicker forInit, Date dt) {
        Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cl.setTime(dt);
        int year = cl.get(Calendar.YEAR);
        int month = cl.get(Calendar.MONTH);
        int day = cl.get(Calendar.DAY_OF_MONTH);
        forInit.updateDate(year, month, day);
    }

    public static Date getDateFromDatePicker(DatePicker dp) {
        Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Starting from the epoch clears hour, minute, second and millisecond, so the result is
        // midnight UTC of the picked day.
        cl.setTimeInMillis(0);
        cl.set(Calendar.YEAR, dp.getYear());
        cl.set(Calendar.MONTH, dp.getMonth());
        cl.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
        return cl.getTime();
    }

    public static Date getTimeFromTimePicker(TimePicker tp) {
        Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Starting from the epoch puts the time on 1 January 1970 UTC, so the millisecond value is
        // the offset into the day: 14:30 gives 14*3600000 + 30*60000 = 52200000. setTimeToDateTime
        // relies on this form.
        cl.setTimeInMillis(0);
        cl.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
        cl.set(Calendar.MINUTE, tp.getCurrentMinute());
        return cl.getTime();
    }

    /**
     * Replaces dt's hour and minute in UTC; seconds and milliseconds stay as dt had them.
     */
    public static Date addTimeFromTimePickerToDate(TimePicker tp, Date dt) {
        Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cl.setTime(dt);
        cl.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
        cl.set(Calendar.MINUTE, tp.getCurrentMinute());
        return cl.getTime();
    }

    public static Date extractTimeFromDateTime(Date datetime) {
        long time = datetime.getTime();

        // Remainder after whole UTC days: 106200000 % 86400000 = 19800000, which is 05:30 on the
        // epoch day.
        time = time % TimeUnit.DAYS.toMillis(1);

        return new Date(time);
    }

    public static Date extractDateFromDateTime(Date date) {
        long time = date.getTime();
        // Integer division truncates to whole UTC days: 106200000 / 86400000 = 1, and 1 * 86400000
        // = 86400000, midnight of 2 January 1970 UTC.
        time = time / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24);

        return new Date(time);
    }

    /**
     * Keeps datetime's UTC day and adds time as an offset, so time must be in the epoch-day form
     * from getTimeFromTimePicker or extractTimeFromDateTime. For example, day start 86400000 plus
     * 19800000 gives 05:30 that day.
     */
    public static Date setTimeToDateTime(Date datetime, Date time) {
        Date withoutTime = extractDateFromDateTime(datetime);
        long combined = withoutTime.getTime() + time.getTime();
        return new Date(combined);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_date_time_selector);

        // Inline pickers are detected by what the layout contains, so each layout variant picks
        // its own editing mode.
        hasDateTimePickers = findViewById(R.id.datePicker) != null;

        final Intent start = getIntent();

        // Saved state wins over the intent so edits survive recreation; onSaveInstanceState stores
        // the built period under the same key.
        if (savedInstanceState != null) {
            prd = (Period) savedInstanceState.getSerializable("period");
        } else {
            // Without an intent there is no period, so setup ends here with nothing bound.
            if (start == null) {
                return;
            }
            prd = (Period) start.getSerializableExtra("period");
        }

        // Button mode: each button shows its field's text from prd and opens the matching dialog
        // on click.
        if (findViewById(R.id.button) != null) {
            btnBeginDate = (Button) findViewById(R.id.button);
            btnBeginDate.setOnClickListener(this);
            btnBeginTime = (Button) findViewById(R.id.button2);
            btnBeginTime.setOnClickListener(this);

            btnEndDate = (Button) findViewById(R.id.button3);
            btnEndDate.setOnClickListener(this);
            btnEndTime = (Button) findViewById(R.id.button4);
            btnEndTime.setOnClickListener(this);

            btnBeginDate.setText(prd.beginDate(this));
            btnBeginTime.setText(prd.beginTime(this));

            btnEndDate.setText(prd.endDate(this));
            btnEndTime.setText(prd.endTime(this));

            TextView txtBeginTime = (TextView) findViewById(R.id.textView2);
            TextView txtEndTime = (TextView) findViewById(R.id.textView4);

            // When time isn't shown, the time buttons and their labels are removed from the layout
            // entirely. The labels are only touched if both exist.
            btnBeginTime.setVisibility(prd.getShowTime() ? View.VISIBLE : View.GONE);
            btnEndTime.setVisibility(prd.getShowTime() ? View.VISIBLE : View.GONE);

            if (txtBeginTime != null && txtEndTime != null) {
                txtBeginTime.setVisibility(prd.getShowTime() ? View.VISIBLE : View.GONE);
                txtEndTime.setVisibility(prd.getShowTime() ? View.VISIBLE : View.GONE);
            }
        }

        if (hasDateTimePickers) {
            dpBeginDate = (DatePicker) findViewById(R.id.datePicker);
            dpEndDate = (DatePicker) findViewById(R.id.datePicker2);
            tpBeginTime = (TimePicker) findViewById(R.id.timePicker);
            tpEndTime = (TimePicker) findViewById(R.id.timePicker2);

            // INVISIBLE keeps the time pickers' space, unlike the GONE used for the buttons. They
            // are only initialised when time is shown, and buildPeriod only reads them then.
            tpBeginTime.setVisibility(prd.getShowTime() ? View.VISIBLE : View.INVISIBLE);
            tpEndTime.setVisibility(prd.getShowTime() ? View.VISIBLE : View.INVISIBLE);

            initDatePickerWithDate(dpBeginDate, prd.getBeginDate());
            initDatePickerWithDate(dpEndDate, prd.getEndDate());
            if (prd.getShowTime()) {
                initTimePickerWithDate(tpBeginTime, prd.getBeginDate());
                initTimePickerWithDate(tpEndTime, prd.getEndDate());
            }

        }

        // The confirm button is looked up unconditionally, so every layout variant must contain
        // it.
        btnSelect = (Button) findViewById(R.id.button5);
        btnSelect.setOnClickListener(this);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation cancels without returning a period.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Building the period here captures the inline picker values, so they are restored into
        // prd after recreation.
        outState.putSerializable("period", buildPeriod());
    }

    /**
     * Takes begin and end from the pickers or from prd, wraps them in a new CustomPeriod with
     * prd's showTime flag, stores it in prd and returns it. With pickers and time hidden, both
     * instants are midnight UTC of the picked days.
     */
    private Period buildPeriod() {
        Date dtb, dte;

        if (hasDateTimePickers) {
            dtb = getDateFromDatePicker(dpBeginDate);
            dte = getDateFromDatePicker(dpEndDate);

            if (prd.getShowTime()) {
                dtb = addTimeFromTimePickerToDate(tpBeginTime, dtb);
                dte = addTimeFromTimePickerToDate(tpEndTime, dte);
            }
        } else {
            dtb = prd.getBeginDate();
            dte = prd.getEndDate();
        }

        prd = new CustomPeriod(dtb, dte, prd.getShowTime());

        return prd;
    }

    public void onClick(View view) {
        // Date buttons send a "date" extra and time buttons a "time" extra; the dialog shows a
        // date or a time picker according to which one is set. Both extras carry the full current
        // instant.
        if (view == btnBeginDate) {
            final Intent intent = new Intent(this, DateSelectorDialogActivity.class);
            intent.putExtra("date", prd.getBeginDate());
            intent.putExtra("title", getString(R.string.period_input_begin_date));
            startActivityForResult(intent, BTN_BEGIN_DATE);
        } else if (view == btnBeginTime) {
            final Intent intent = new Intent(this, DateSelectorDialogActivity.class);
            intent.putExtra("time", prd.getBeginDate());
            intent.putExtra("title", getString(R.string.period_input_begin_time));
            startActivityForResult(intent, BTN_BEGIN_TIME);
        } else if (view == btnEndDate) {
            final Intent intent = new Intent(this, DateSelectorDialogActivity.class);
            intent.putExtra("date", prd.getEndDate());
            intent.putExtra("title", getString(R.string.period_input_end_date));
            startActivityForResult(intent, BTN_END_DATE);
        } else if (view == btnEndTime) {
            final Intent intent = new Intent(this, DateSelectorDialogActivity.class);
            intent.putExtra("time", prd.getEndDate());
            intent.putExtra("title", getString(R.string.period_input_end_time));
            startActivityForResult(intent, BTN_END_TIME);
        } else if (view == btnSelect) {
            // The result is always a CustomPeriod, whatever type prd started as. An incorrect
            // period only shows a toast and keeps the screen open.
            Period period = buildPeriod();

            if (!period.isCorrect()) {
                Utils.toast(this, R.string.period_input_incorrect, Toast.LENGTH_SHORT);
            } else {
                Intent res = new Intent();
                res.putExtra("period", period);
                setResult(Activity.RESULT_OK, res);
                finish();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logs.i(this, requestCode + " " + resultCode + " " + data);

        // Cancelled dialogs leave prd untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case BTN_BEGIN_DATE:
                    // A new date keeps the old time of day: if the old begin is at 14:00 UTC and
                    // the returned day is at midnight, the new begin is that day at 14:00.
                    Date beginDay = (Date) data.getSerializableExtra("date");
                    beginDay = setTimeToDateTime(beginDay, extractTimeFromDateTime(prd.getBeginDate()));
                    prd.setBeginDate(beginDay);
                    btnBeginDate.setText(prd.beginDate(this));
                    break;
                case BTN_BEGIN_TIME:
                    // The returned time is an epoch-day offset, added to the UTC midnight of the
                    // current begin day.
                    Date beginTime = (Date) data.getSerializableExtra("time");
                    beginTime = setTimeToDateTime(prd.getBeginDate(), beginTime);
                    prd.setBeginDate(beginTime);
                    btnBeginTime.setText(prd.beginTime(this));
                    break;
                case BTN_END_DATE:
                    Date endDay = (Date) data.getSerializableExtra("date");
                    endDay = setTimeToDateTime(endDay, extractTimeFromDateTime(prd.getEndDate()));
                    prd.setEndDate(endDay);
                    btnEndDate.setText(prd.endDate(this));
                    break;
                case BTN_END_TIME:
                    Date endTime = (Date) data.getSerializableExtra("time");
                    endTime = setTimeToDateTime(prd.getEndDate(), endTime);
                    prd.setEndDate(endTime);
                    btnEndTime.setText(prd.endTime(this));
                    break;
            }
        }
    }
}
