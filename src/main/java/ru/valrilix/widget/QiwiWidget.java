/*
 * Home-screen widget that shows terminals, balance and last-update text, with content pushed by
 * the service through updateWidget rather than built in onUpdate. The three texts come from the
 * service's shared values, with "..." while none are stored. A progress bar replaces the image
 * while the service reports a terminals or balance update. For every placed widget, a tap on the
 * root opens the main activity and a tap on the right zone starts the service with the action
 * "update".
 */
package ru.valrilix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import ru.valrilix.R;
import ru.valrilix.activities.MainActivity;
import ru.valrilix.service.IService;
import ru.valrilix.service.QiwiService;

public class QiwiWidget extends AppWidgetProvider {
	
	public static final String TERMINALS_KEY = "widget.terminals";
	public static final String BALANCE_KEY = "widget.balance";
	public static final String BALANCE_UPDATE_KEY = "widget.balance.update";
	
	/**
	 * INVISIBLE rather than GONE keeps each view's space, so the layout does not jump when they
	 * swap.
	 */
	private static void setUpdating(RemoteViews widgetView, boolean updating) {
		widgetView.setInt(R.id.imageView, "setVisibility", (updating) ? View.INVISIBLE : View.VISIBLE);
		widgetView.setInt(R.id.progressBar, "setVisibility", (updating) ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Only the default behaviour; the widget's content is set by updateWidget.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	public static void updateWidget(IService service){
		Context context = service.getServiceContext();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), QiwiWidget.class.getName());
	    // Ids of every placed instance of this provider, so one call refreshes them all.
	    int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
	    String terminals = service.getShared(TERMINALS_KEY, "...");
	    String balance = service.getShared(BALANCE_KEY, "...");
	    String update = service.getShared(BALANCE_UPDATE_KEY, "...");
	    RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget);
	    widgetView.setTextViewText(R.id.trms_text, terminals);
	    widgetView.setTextViewText(R.id.title, balance);
	    widgetView.setTextViewText(R.id.update_text, update);
	    // One flag for all instances: busy if either update is running.
	    setUpdating(widgetView, service.isTerminalsUpdate() || service.isBalanceUpdate());
        for (int widgetID : ids) {
        	Intent openApp = new Intent(context, MainActivity.class);
        	// Using the widget id as request code gives each instance its own PendingIntent
        	// instead of one shared one.
        	PendingIntent pIntent = PendingIntent.getActivity(context, widgetID, openApp, 0);
            // One RemoteViews is reused; each pass overwrites both click targets before it is
            // applied to that widget.
            widgetView.setOnClickPendingIntent(R.id.root, pIntent);
            Intent updateIntent = new Intent(context, QiwiService.class);
            updateIntent.setAction("update");
            // The same request-code rule keeps each instance's update intent separate.
            PendingIntent pUpdate = PendingIntent.getService(context, widgetID, updateIntent, 0);            
            widgetView.setOnClickPendingIntent(R.id.rightZone, pUpdate);
            appWidgetManager.updateAppWidget(widgetID, widgetView);
	    }
	}
	
}
