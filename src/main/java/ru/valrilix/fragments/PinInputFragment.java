package ru.valrilix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ru.valrilix.R;
import ru.valrilix.activities.MainActivity;
import ru.valrilix.fragments.cmn.MyFragment;
import ru.valrilix.utils.MD5;
import ru.valrilix.utils.Safe;
import ru.valrilix.utils.Utils;

/**
 * PIN screen. The right PIN starts MainActivity with its key as the "pin_key" extra, which
 * MainActivity forwards to the observer; a wrong one is refused and the screen stays.
 */
public class PinInputFragment extends MyFragment implements View.OnClickListener {

    /**
     * The form stored in pin_key; "v2." + MD5.EMPTY_HASH, the key of the empty PIN, means no PIN.
     */
    public static String keyOf(String pin) {
        return "v2." + MD5.hashAsHex(pin);
    }

    /**
     * True when no PIN is set or key is the stored one; unlocks(ctx, null) is true only with no
     * PIN.
     */
    public static boolean unlocks(Context context, String key) {
        Object stored = Safe.readObject(context, Safe.PIN_KEY);
        return stored == null || stored.equals("v2." + MD5.EMPTY_HASH) || stored.equals(key);
    }

    private EditText mPin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pin_input, container, false);
        mPin = (EditText) v.findViewById(R.id.pin);
        v.findViewById(R.id.button).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        String key = keyOf(mPin.getText().toString());
        if (unlocks(getActivity(), key)) {
            startActivity(new Intent(getActivity(), MainActivity.class).putExtra(Safe.PIN_KEY, key));
            getActivity().finish();
        } else {
            mPin.setText("");
            Utils.toast(getActivity(), R.string.pin_wrong, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected String title() {
        return getString(R.string.pin_title);
    }
}
