/*
 * Base list screen: a subclass supplies the adapter and handles item clicks through onItemClick.
 * This class builds the simple_list layout and turns on up navigation.
 */
package ru.valrilix.activities.cmn;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.valrilix.R;
import ru.valrilix.adapters.AdapterEx;

public abstract class QiwiListActivity extends QiwiActivity implements AdapterView.OnItemClickListener {

    public abstract AdapterEx<?> createNewAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_list);

        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(createNewAdapter());
        lv.setOnItemClickListener(this);

        // The caller sees RESULT_CANCELED unless a subclass sets another result before finishing.
        setResult(RESULT_CANCELED);

        ActionBar ab = getSupportActionBar();
        if (ab!=null)
            ab.setDisplayHomeAsUpEnabled(true);
    }
}
