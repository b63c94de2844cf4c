/*
 * Sets up the app's shared state when the process starts, and wipes it on request. onCreate first
 * sets up the analytics tracker and loads temporary storage. It then stores a default pin_key if
 * reading it yields null, initialises MySafe, refreshes group and notification settings, starts
 * XmlaInitiator and finally starts QiwiService. clearAllData resets auth and empties every MySafe
 * store, repeats most of that start-up, then cancels all notifications.
 */
package ru.valrilix;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.service.QiwiService;
import ru.valrilix.service.rx.cmn.XmlaInitiator;
import ru.valrilix.utils.MD5;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Safe;
import ru.valrilix.utils.Updater;

public class App extends Application {
    /**
     * Milliseconds (20 000, so 20 s) a screen may stay away before QiwiActivity.onResume asks for
     * the PIN again.
     */
    public static final long LOCK_TIMEOUT = 20*1000;

    @Override
    public void onCreate() {
        super.onCreate();

        QiwiActivity.initTracker(this);
        Safe.loadTemp(this);
        if (Safe.readObject(this, "pin_key") == null)
            Safe.saveObject(this, "pin_key", "v2." + MD5.EMPTY_HASH);
        MySafe.init(this);

        Updater.updateGroupsSettings();
        Updater.updateNotifySettings();

        XmlaInitiator.init();

        startService(new Intent(this, QiwiService.class));

    }

    /**
     * Each store is emptied in memory and then saved, so its stored copy becomes empty too.
     */
    public void onAuthDeleteClear() {
        MySafe.getAgents().clear();
        MySafe.saveAgents(this);

        MySafe.getTerminals().clear();
        MySafe.saveTerminals(this);

        MySafe.getBalances().clear();
        MySafe.saveBalances(this);

        MySafe.getProviders().clear();
        MySafe.saveProviders(this);

        MySafe.getResults().clear();
        MySafe.saveResults(this);

        MySafe.getTerminalsUserData().clear();
        MySafe.saveTerminalsUserData(this);
    }


    public void clearAllData(){
        AuthManager.reset(this);

        Safe.clearTemp(this);
        onAuthDeleteClear();
        Safe.saveObject(this, "pin_key", "v2." + MD5.EMPTY_HASH );
        MySafe.init(this);
        Updater.updateGroupsSettings();
        Updater.updateNotifySettings();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

    }
}
