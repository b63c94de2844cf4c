/*
 * Builds the about screen: it shows the installed version name and wires three tappable views that
 * open external pages through ACTION_VIEW intents. Those pages are a documentation URL and a
 * second URL, both from string resources, and this app's store details page. A failed launch is
 * always logged, and for the two resource URLs a short toast is shown too. On resume the activity
 * title is set, but only when the fragment sits in one of two known containers.
 */
package ru.valrilix.fragments.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ru.valrilix.R;
import ru.valrilix.fragments.cmn.MyFragment;
import ru.valrilix.utils.Utils;

public class AboutFragment extends MyFragment {
    public AboutFragment() {
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setDisplayHomeAsUpEnabled(true);
        View v = inflater.inflate(R.layout.aboutform, container, false);
        try {
            // Flags 0 ask only for basic info about this app's own package. The checked
            // NameNotFoundException is caught and logged, so textView2 then keeps its layout text.
            // For example, versionName "1.2" is shown as "ver. 1.2".
            PackageInfo pinfo = inflater.getContext().getPackageManager().getPackageInfo(inflater.getContext().getPackageName(), 0);
            String versionName = pinfo.versionName;
            TextView verText = (TextView) v.findViewById(R.id.textView2);
            verText.setText("ver. " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Utils.log(e);
        }

        v.findViewById(R.id.textView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no installed activity handles this URI, startActivity throws
                    // ActivityNotFoundException, which the catch turns into a log entry and a
                    // toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.doc_url))));
                } catch (Exception e) {
                    Utils.log(e);
                    Utils.toast(getActivity(), getString(R.string.error_at_pdf), Toast.LENGTH_SHORT);
                }
            }
        });
        v.findViewById(R.id.textView6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.qiwi_url))));
                } catch (Exception e) {
                    Utils.log(e);
                    Utils.toast(getActivity(), getString(R.string.error_at_url), Toast.LENGTH_SHORT);
                }
            }
        });

        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final String appPackageName = v.getContext().getPackageName();
                    // The store URI uses the market scheme plus the package name read from the
                    // clicked view's context.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    // NEW_TASK with MULTIPLE_TASK opens the store in a task separate from this
                    // app, and NO_HISTORY keeps that activity off the history stack once the user
                    // leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intent);
                } catch (Exception e) {
                    // Unlike the two links above, a failure here is only logged, and the user sees
                    // no toast.
                    Utils.log(e);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title changes only for these two container ids, and in any other container the
        // current title stays.
        if (getId() == R.id.frame || getId() == R.id.frameContent) { // TODO если это не так, то обновить заголовок, если текст взять там некуда, в activity
            getActivity().setTitle(R.string.settings_menu_about);
        }
    }
}
