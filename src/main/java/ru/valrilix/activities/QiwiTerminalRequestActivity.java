/*
 * Hosts one terminal request screen chosen by the caller. Each static starter puts the terminal id
 * under "trm" and a fragment kind under "key". createFragment reads both back and builds the
 * matching log, process or Z-report fragment.
 */
package ru.valrilix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.valrilix.activities.cmn.SimpleFragmentActivity;
import ru.valrilix.fragments.terminalreq.QiwiLogFragment;
import ru.valrilix.fragments.terminalreq.QiwiProcessFragment;
import ru.valrilix.fragments.terminalreq.QiwiRequestFragment;
import ru.valrilix.fragments.terminalreq.QiwiZReportFragment;

public class QiwiTerminalRequestActivity extends SimpleFragmentActivity {
    /**
     * The kinds are 1 to 3; 0 is the default for a missing extra and matches none of them.
     */
    private static final int FRAGMENT_LOG = 1;
    private static final int FRAGMENT_PROCESS = 2;
    private static final int FRAGMENT_ZREPORT = 3;

    public static void startLogRequest(Activity activity, int termId) {
        activity.startActivity(new Intent(activity, QiwiTerminalRequestActivity.class)
                        .putExtra("trm", termId)
                        .putExtra("key", FRAGMENT_LOG)
        );
    }

    public static void startProcessRequest(Activity activity, int termId) {
        activity.startActivity(new Intent(activity, QiwiTerminalRequestActivity.class)
                        .putExtra("trm", termId)
                        .putExtra("key", FRAGMENT_PROCESS)
        );
    }

    public static void startZReportRequest(Activity activity, int termId) {
        activity.startActivity(new Intent(activity, QiwiTerminalRequestActivity.class)
                        .putExtra("trm", termId)
                        .putExtra("key", FRAGMENT_ZREPORT)
        );
    }

    @Override
    protected Fragment createFragment(Context ctx) {
        // For example, startZReportRequest(a, 42) sends key 3 and trm 42, which gives
        // QiwiZReportFragment.newInstance(42).
        int kind = getIntent().getIntExtra("key", 0);
        // A missing terminal id becomes 0.
        int termId = getIntent().getIntExtra("trm", 0);
        QiwiRequestFragment fragment;
        switch (kind) {
            case FRAGMENT_LOG:
                fragment = QiwiLogFragment.newInstance(termId);
                break;
            case FRAGMENT_PROCESS:
                fragment = QiwiProcessFragment.newInstance(termId);
                break;
            case FRAGMENT_ZREPORT:
                fragment = QiwiZReportFragment.newInstance(termId);
                break;
            // An unknown or missing kind returns null, and SimpleFragmentActivity then leaves the
            // frame empty.
            default:
                fragment = null;
        }

        return fragment;
    }
}
