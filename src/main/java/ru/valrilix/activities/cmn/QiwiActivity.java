/*
 * Base for the app's screens, keeping state shared by all of them in static fields: a list of live
 * instances, a lazily built analytics tracker and the time a screen was last paused. onPause
 * stamps that time. The next onResume compares it with App.LOCK_TIMEOUT and, when the lock
 * applies, closes every listed screen and opens PinInputActivity. The class also offers analytics,
 * menu and action bar helpers.
 */
package ru.valrilix.activities.cmn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ru.valrilix.App;
import ru.valrilix.R;
import ru.valrilix.activities.utils.PinInputActivity;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.fragments.PinInputFragment;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;

public class QiwiActivity extends AppCompatActivity {

    private static Tracker mTracker;
    /**
     * Holds instances from their first onResume until onDestroy, so finishAllQiwiActivity can
     * close them together.
     */
    private static ArrayList<Activity> ranActivity = new ArrayList<Activity>(7);


    public static void finishAllQiwiActivity(){
        for (Activity activity: ranActivity){
            activity.finish();
        }
        // Clearing the list here leaves the later onDestroy removals with nothing to remove.
        ranActivity.clear();
    }
    protected App getApp(){
        return (App)getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to the activity; keep a single entry
        if (!ranActivity.contains(this))
            ranActivity.add(this);

        // Back after more than LOCK_TIMEOUT away with a PIN set: every screen closes and the PIN
        // screen comes first.
        if (sLeftAt != 0 && System.currentTimeMillis() - sLeftAt > App.LOCK_TIMEOUT
                && !(this instanceof PinInputActivity) && !isFinishing() && !PinInputFragment.unlocks(this, null)) {
            // For example, a screen paused at t and resumed at t + 25 000 ms gives 25 000 > 20
            // 000, so the lock runs unless PinInputFragment.unlocks(this, null) returns true.
            // Resetting sLeftAt to 0 stops the next resume from repeating the lock. Since 0 is
            // also the value before any pause, a fresh start never locks.
            sLeftAt = 0;
            finishAllQiwiActivity();
            startActivity(new Intent(this, PinInputActivity.class));
        }
    }

    /**
     * When a screen of the app was last left; going from one screen to the next takes no time.
     */
    private static long sLeftAt;

    @Override
    protected void onPause() {
        super.onPause();
        sLeftAt = System.currentTimeMillis();
    }


    @Override
    protected void onDestroy() {

        ranActivity.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button acts as Back; any failure there is reported, and the item is still passed
        // to the superclass.
        if (item.getItemId() == android.R.id.home){
            try{onBackPressed();}
            catch (Exception e){trackException(e);}
        }
        return super.onOptionsItemSelected(item);
    }

    protected final void setMenuProgress(MenuItem mi, boolean showProgress) {
        if (mi != null) {
            // A progress bar replaces the item's icon as its action view; passing null restores
            // the normal icon.
            MenuItemCompat.setActionView(mi, showProgress ? LayoutInflater.from(this).inflate(R.layout.progressbar,null,false) : null);
        }
    }

    protected final MenuItem initMenu(Menu menu, int group, int order, int stringId, int image, boolean initAsProgress) {
        // stringId serves as both the item id and the title. Only items in Menu.NONE may show in
        // the action bar; items in other groups go to the overflow.
        MenuItem mi = menu.add(group,stringId, order, stringId);
        mi.setIcon(image);
        mi.setVisible(true);
        MenuItemCompat.setShowAsAction(mi, group == Menu.NONE ? MenuItemCompat.SHOW_AS_ACTION_IF_ROOM: MenuItemCompat.SHOW_AS_ACTION_NEVER );
        setMenuProgress(mi,initAsProgress);
        return mi;
    }

    public void event(String category, String action, String label){
        event(category,action,label,null);

    }

    public void event(String category, String action, String label, Long value){
        HitBuilders.EventBuilder  eb = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);
        // The numeric value is optional and is only set when given.
        if(value!=null)eb.setValue(value);
        tracker().send(eb.build());

    }


    public void trackStartApp(){
        // The event's action carries the number of stored auth entries, and its label the number
        // of root agents.
        String authCount = String.valueOf(AuthManager.instance(this).size());
        String rootAgentCount = String.valueOf(MySafe.getAgents().findRoots().size());
        event("start app",authCount,rootAgentCount);
    }

    public void trackView(String screenName){
        tracker().setScreenName(screenName);
        tracker().send(new HitBuilders.ScreenViewBuilder().build());
        // Each view is sent twice: once as a screen view hit and once as a "view" event.
        event("view",screenName,"");
    }

    public void trackException(Exception e){
        trackException(e, "");
    }
    public void trackException(String message){
        // A plain message is wrapped in a RuntimeException so it goes through the same reporting
        // path, prefixed "message:".
        trackException(new RuntimeException(message),"message:");
    }
    public void trackException(Exception e, String userMessage){
        Utils.log(e);
        String exceptionDescription = userMessage;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        try {
            PrintStream printStream = new PrintStream(baos);
            try {
                e.printStackTrace(printStream);
                // The description is the user message, then "\n\r", then the full stack trace; the
                // same trace also becomes the label of an "exception" event.
                exceptionDescription+= "\n\r"+new String(baos.toByteArray());
                tracker().send(new HitBuilders.ExceptionBuilder()
                                .setFatal(false)
                                .setDescription(exceptionDescription)
                                .build()
                );
                event("exception", userMessage, new String(baos.toByteArray()));
            }
            finally {printStream.close();}
        }
        catch (Exception ex) {
            // reporting failures are only logged
            try {baos.close();}
            catch (Exception ee) {Utils.log(ee); return;}
            Utils.log(ex);
            return;
        }
        // baos is closed on both paths, and closing errors are only logged.
        try {baos.close();}
        catch (Exception ee) {Utils.log(ee);}
    }
    private Tracker tracker(){
        // Builds the shared tracker on first use; later calls reuse it.
        initTracker(this);
        return mTracker;
    }
    public static void initTracker(Context context){
        // Only the first call creates the tracker; hits are then dispatched every 10 seconds.
        if(mTracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
            ga.setLocalDispatchPeriod(10);
            mTracker = ga.newTracker(R.xml.global_tracker);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Without an action bar the title is dropped, since super.setTitle is not called.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }
    @Override
    public void setTitle(int titleId) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(titleId);
    }

    protected final void setDisplayHomeAsUpEnabled(boolean value){
        ActionBar ab = getSupportActionBar();
        if(ab!=null) {
            // Both flags are set so the home icon shows the up arrow and reacts to taps.
            ab.setDisplayHomeAsUpEnabled(value);
            ab.setHomeButtonEnabled(value);
        }
    }
}
