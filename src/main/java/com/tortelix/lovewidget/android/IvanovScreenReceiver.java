package com.tortelix.lovewidget.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by IvanovScreenService for SCREEN_ON; opens the lockscreen activity each time the
 * screen turns on.
 */
public class IvanovScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent lockScreen = new Intent(context, LockScreenActivity.class);
        // The receiver's context is not an activity, so the start needs NEW_TASK.
        lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(lockScreen);
    }
}
