package ru.valrilix.activities.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import ru.valrilix.activities.cmn.SimpleFragmentActivity;
import ru.valrilix.fragments.ProvidersFragment;

/**
 * Provider picker. ProvidersFragment makes this activity its list's click listener; the row id
 * comes back as the "provider" extra, 0 being "all providers".
 */
public class ProviderSelectorActivity extends SimpleFragmentActivity implements AdapterView.OnItemClickListener {

    @Override
    protected Fragment createFragment(Context ctx) {
        return ProvidersFragment.newInstance();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("provider", (int) id));
        finish();
    }
}
