package ru.valrilix.fragments.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ru.valrilix.R;
import ru.valrilix.fragments.PinInputFragment;
import ru.valrilix.fragments.cmn.MyFragment;
import ru.valrilix.utils.MD5;
import ru.valrilix.utils.Safe;
import ru.valrilix.utils.Utils;

/**
 * Security page: sets the PIN (entered twice) or clears it. With a PIN set, the app asks for it
 * at start and after App.LOCK_TIMEOUT away.
 */
public class SecuritySettingsFragment extends MyFragment implements View.OnClickListener {
    public SecuritySettingsFragment() {
    }

    public static SecuritySettingsFragment newInstance() {
        return new SecuritySettingsFragment();
    }

    private EditText mPin;
    private EditText mRepeat;
    private View mClear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_security, container, false);
        mPin = (EditText) v.findViewById(R.id.pin);
        mRepeat = (EditText) v.findViewById(R.id.pinRepeat);
        mClear = v.findViewById(R.id.button2);
        v.findViewById(R.id.button).setOnClickListener(this);
        mClear.setOnClickListener(this);
        mClear.setEnabled(!PinInputFragment.unlocks(getActivity(), null));
        return v;
    }

    @Override
    public void onClick(View view) {
        String key;
        if (view.getId() == R.id.button) {
            String pin = mPin.getText().toString();
            if (TextUtils.isEmpty(pin) || !pin.equals(mRepeat.getText().toString())) {
                Utils.toast(getActivity(), R.string.pin_repeat_error, Toast.LENGTH_SHORT);
                return;
            }
            key = PinInputFragment.keyOf(pin);
        } else {
            key = "v2." + MD5.EMPTY_HASH;
        }
        Safe.saveObject(getActivity(), Safe.PIN_KEY, key);
        // The open observer holds the new key, so it stays open when recreated; the next start
        // asks for the PIN.
        getActivity().getIntent().putExtra(Safe.PIN_KEY, key);
        mPin.setText("");
        mRepeat.setText("");
        mClear.setEnabled(view.getId() == R.id.button);
        Utils.toast(getActivity(), view.getId() == R.id.button ? R.string.pin_saved : R.string.pin_cleared, Toast.LENGTH_SHORT);
    }
}
