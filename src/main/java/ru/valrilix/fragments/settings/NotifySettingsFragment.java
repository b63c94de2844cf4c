/*
 * Builds the notification settings screen from four checkboxes, and each one stores its setting
 * key in its view tag. Values are read with Safe.getBoolean, default true, and written on change
 * with Safe.setTemp. The master box "key_notify_enabled" turns the other three boxes and the test
 * button on or off. The test button posts a sample notification through the service. Safe.saveTemp
 * is called from the settings menu fragment's onPause.
 */
package ru.valrilix.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ru.valrilix.R;
import ru.valrilix.fragments.cmn.MyFragment;
import ru.valrilix.utils.Safe;

public class NotifySettingsFragment extends MyFragment {
    public NotifySettingsFragment() {
    }

    public static NotifySettingsFragment newInstance() {
        return new NotifySettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_notify, container, false);

        final CheckBox cbEnable = (CheckBox) v.findViewById(R.id.check);
        final CheckBox cbLight = (CheckBox) v.findViewById(R.id.checkLight);
        final CheckBox cbVibro = (CheckBox) v.findViewById(R.id.checkVibro);
        final CheckBox cbSound = (CheckBox) v.findViewById(R.id.checkSound);
        final Button btnTest = (Button) v.findViewById(R.id.button);

        // Keeping the key in the tag lets the single shared listener below find which setting to
        // write for whichever box changed.
        cbEnable.setTag("key_notify_enabled");
        cbLight.setTag("key_notify_light");
        cbVibro.setTag("key_notify_vibro");
        cbSound.setTag("key_notify_sound");

        cbEnable.setChecked(Safe.getBoolean((String) cbEnable.getTag(), true));
        cbLight.setChecked(Safe.getBoolean((String) cbLight.getTag(), true));
        cbVibro.setChecked(Safe.getBoolean((String) cbVibro.getTag(), true));
        cbSound.setChecked(Safe.getBoolean((String) cbSound.getTag(), true));

        // The initial enabled state comes from the stored flag, which matches cbEnable right after
        // the setChecked calls above.
        boolean enabled = Safe.getBoolean((String) cbEnable.getTag(), true);
        cbLight.setEnabled(enabled);
        cbVibro.setEnabled(enabled);
        cbSound.setEnabled(enabled);
        btnTest.setEnabled(enabled);

        // The listener is attached only after the initial setChecked calls; attached earlier,
        // restoring values could fire it and write them straight back.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Safe.setTemp((String) compoundButton.getTag(), isChecked);
                // After each write the master flag is read again through Safe, so changing any box
                // also reapplies the enabled state of the dependent controls.
                boolean enabled = Safe.getBoolean((String) cbEnable.getTag(), true);
                cbLight.setEnabled(enabled);
                cbVibro.setEnabled(enabled);
                cbSound.setEnabled(enabled);
                btnTest.setEnabled(enabled);
            }
        };

        cbEnable.setOnCheckedChangeListener(listener);
        cbLight.setOnCheckedChangeListener(listener);
        cbVibro.setOnCheckedChangeListener(listener);
        cbSound.setOnCheckedChangeListener(listener);

        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag is checked again even though the button is disabled while
                // notifications are off.
                if (Safe.getBoolean((String) cbEnable.getTag(), true)) {
                    getService().showNotification(getString(R.string.notify_test_msg), false);
                }
            }
        });

        return v;
    }
}
