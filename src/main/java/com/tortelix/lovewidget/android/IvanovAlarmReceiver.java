package com.tortelix.lovewidget.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reached every minute by the plugin's repeating "IvanovAlarmScheduler" alarm; runs the persistent
 * notification job, which reposts only when the day count changed.
 */
public class IvanovAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread, so the notification work is handed to a background
        // job instead.
        Intent persistentWork = new Intent(context, IvanovPersistentNotificationService.class);
        IvanovPersistentNotificationService.enqueuePersistentNotificationWork(context, persistentWork);
    }
}
