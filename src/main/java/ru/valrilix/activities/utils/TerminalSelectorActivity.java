package ru.valrilix.activities.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import ru.valrilix.activities.cmn.SimpleFragmentActivity;
import ru.valrilix.fragments.TerminalsFragment;

/**
 * Terminal picker. TerminalsFragment forwards its clicks here; the row id comes back as the
 * "terminal" extra, 0 being "all terminals".
 */
public class TerminalSelectorActivity extends SimpleFragmentActivity implements AdapterView.OnItemClickListener {

    @Override
    protected Fragment createFragment(Context ctx) {
        return TerminalsFragment.newInstance();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("terminal", (int) id));
        finish();
    }
}
