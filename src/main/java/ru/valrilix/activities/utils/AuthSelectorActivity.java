package ru.valrilix.activities.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.QiwiListActivity;
import ru.valrilix.adapters.AdapterEx;
import ru.valrilix.adapters.AuthAdapter;

/**
 * Account picker: the saved accounts without the "create" row. The chosen account's id comes back
 * as the "authId" extra.
 */
public class AuthSelectorActivity extends QiwiListActivity {

    @Override
    public AdapterEx<?> createNewAdapter() {
        return new AuthAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cashouts_menu_auth);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("authId", (int) id));
        finish();
    }
}
