/*
 * Lets a fragment ask the user for one piece of text and get it back as the "res" extra.
 * startForResult packs a title, default text and a numeric flag into the intent, and
 * createFragment copies them into TextEditFragment's arguments. The fragment's save button hands
 * the text to the activity's onClick through the clicked view's tag, and the activity then
 * finishes with RESULT_OK.
 */
package ru.valrilix.activities.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.SimpleFragmentActivity;
import ru.valrilix.fragments.cmn.MyFragment;

public class TextEditActivity extends SimpleFragmentActivity implements View.OnClickListener {
    /**
     * Started through the fragment, so the result reaches that fragment's onActivityResult with
     * requestCode.
     */
    public static void startForResult(Fragment f, String title, String def, boolean num,
                                   int requestCode) {
        final Intent intent = new Intent(f.getActivity(), TextEditActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("def", def);
        intent.putExtra("num", num);
        f.startActivityForResult(intent, requestCode);
    }

    @Override
    protected Fragment createFragment(Context ctx) {
        String title = getIntent().getStringExtra("title");
        String def = getIntent().getStringExtra("def");
        // A missing "num" extra counts as text input.
        boolean num = getIntent().getBooleanExtra("num", false);
        return TextEditFragment.newInstance(title, def, num);
    }

    public void onClick(View view) {
        // TextEditFragment sets the tag just before forwarding the click; it holds the edited
        // text.
        String text = (String) view.getTag();
        Intent res = new Intent();
        res.putExtra("res", text);
        setResult(RESULT_OK, res);
        finish();
    }

    public static class TextEditFragment extends MyFragment implements View.OnClickListener {
        private EditText et;
        private TextView title;

        public static TextEditFragment newInstance(String title, String def, boolean num) {
            TextEditFragment fragment = new TextEditFragment();

            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("def", def);
            args.putBoolean("num", num);
            fragment.setArguments(args);

            return fragment;
        }

        protected String title() {
            return getString(R.string.edittext_title);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.edittext, container, false);

            vg.findViewById(R.id.et_clear).setOnClickListener(this);
            vg.findViewById(R.id.et_save).setOnClickListener(this);
            et = (EditText) vg.findViewById(R.id.edittext);
            title = (TextView) vg.findViewById(R.id.TextView01);

            String ttl = getArguments().getString("title");
            // An empty or missing title or default keeps what the layout already shows.
            if (!TextUtils.isEmpty(ttl)) {
                title.setText(ttl);
            }

            String def = getArguments().getString("def");
            if (!TextUtils.isEmpty(def)) {
                et.setText(def);
            }

            boolean num = getArguments().getBoolean("num");
            // Non-numeric requests switch to plain text; when num is true, the layout's own input
            // type stays.
            if (!num) {
                et.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            return vg;
        }

        public void onClick(View view) {
            if (view.getId() == R.id.et_clear) {
                et.setText("");
            } else if (view.getId() == R.id.et_save) {
                // The text travels in the tag because onClick only receives a View. If the host
                // activity isn't a click listener, save does nothing.
                view.setTag(et.getText().toString());
                if (getActivity() instanceof View.OnClickListener) {
                    ((View.OnClickListener) getActivity()).onClick(view);
                }
            }
        }
    }
}
