/*
 * Background job that registers an IvanovScreenReceiver for screen-on broadcasts when the
 * "lockscreenActivity" preference is "true", and unregisters it otherwise. A static field holds
 * the registration between jobs, which prevents registering the receiver twice.
 */
package com.tortelix.lovewidget.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

public class IvanovScreenService extends JobIntentService {
    static void enqueueScreenWork(Context context, Intent work) {
        // Job ID 198434 must stay constant for this class and differ from the 198433 used by the
        // notification service.
        enqueueWork(context, IvanovScreenService.class, 198434, work);
    }

    /**
     * Null means no receiver is registered; the field lives as long as the app process.
     */
    public static BroadcastReceiver screenReceiver;


    @Override
    protected void onHandleWork(Intent work) {
        SharedPreferences widgetPreferences = getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
        String lockscreenActivity = widgetPreferences.getString("lockscreenActivity", "");
        if (lockscreenActivity.equals("true")) {
            if (screenReceiver == null) {
                screenReceiver = new IvanovScreenReceiver();

                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                // Screen-on broadcasts reach only receivers registered at runtime. The application
                // context is used so the registration outlives this short-lived service.
                getApplicationContext().registerReceiver(screenReceiver, filter);
            }
        } else {
            // Errors from unregistering are ignored, and the field is cleared either way, so the
            // next enable registers again.
            try { if (screenReceiver != null) { getApplicationContext().unregisterReceiver(screenReceiver); } } catch (Exception e) { } finally { screenReceiver = null; };
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
