package com.tortelix.lovewidget.android;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home widget; every update is drawn by IvanovAppWidgetService into all placed widgets.
 */
public class IvanovAppWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids are not passed on; the job redraws every placed widget of this provider.
        Intent widgetWork = new Intent(context, IvanovAppWidgetService.class);
        IvanovAppWidgetService.enqueueAppWidgetWork(context, widgetWork);
    }
}
