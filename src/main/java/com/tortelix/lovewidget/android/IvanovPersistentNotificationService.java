/*
 * Background job that builds and posts the ongoing notification with ID 787878 from the partner
 * photos, names and relationship start time stored in "CapacitorStorage". It counts full days
 * since the start time and reposts only when that count differs from "savedDaysBetweenPN" or when
 * the plugin has set "forceUpdatePersistentNotification". Both views, the small collapsed one and
 * the big expanded one, are rebuilt from scratch on each run. Preference changes are committed
 * only after a successful post, so a failed post is retried on the next run.
 */
package com.tortelix.lovewidget.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.time.Instant;
import java.util.Locale;

public class IvanovPersistentNotificationService extends JobIntentService {
    static void enqueuePersistentNotificationWork(Context context, Intent work) {
        // Job ID 198433 must stay constant for this class and differ from the 198434 used by
        // IvanovScreenService.
        enqueueWork(context, IvanovPersistentNotificationService.class, 198433, work);
    }


    private Uri getDefaultSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }




    @Override
    protected void onHandleWork(Intent work) {
        SharedPreferences widgetPreferences = getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);

        String relationshipStartDateUnix = widgetPreferences.getString("relationshipStartDateUnix", "");
        String partner1PhotoBase64 = widgetPreferences.getString("partner1PhotoBase64V1", "");
        String partner2PhotoBase64 = widgetPreferences.getString("partner2PhotoBase64V1", "");
        String partner1Name = widgetPreferences.getString("partner1Name", "");
        String partner2Name = widgetPreferences.getString("partner2Name", "");
        String renderDaysInLove = widgetPreferences.getString("renderDaysInLove", "true");
        String darkMode = widgetPreferences.getString("darkMode", "false");
        boolean forceUpdatePersistentNotification = (widgetPreferences.getString("forceUpdatePersistentNotification", "").equals("true"));

        SharedPreferences.Editor editor = widgetPreferences.edit();


        boolean isDaysUpdated = false; // true when the day count changed or an update is forced

        // Zero stands for "no start time". An empty or non-numeric value also leaves it at 0,
        // which skips the day logic, so isDaysUpdated stays false.
        int relationshipStartDateUnixInt = 0;
        try {
            relationshipStartDateUnixInt = Integer.parseInt(relationshipStartDateUnix);
        } catch (NumberFormatException ignore) { }

        int fullDaysInLove = 0;
        if (relationshipStartDateUnixInt != 0) {
            long currentTime;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                currentTime = Instant.now().toEpochMilli();
            } else {
                currentTime = System.currentTimeMillis();
            }
            // Whole seconds since the epoch minus the start time, divided by 86,400 and floored.
            // For example, a start 200,000 s ago gives 2.31, so 2; a start 1,000 s in the future
            // gives -0.01, so -1.
            fullDaysInLove = (int)Math.floor ( ( (double)(int)Math.floor(currentTime / 1000.0) - relationshipStartDateUnixInt ) / 86400.0 );

            String savedDaysBetweenPN = widgetPreferences.getString("savedDaysBetweenPN", "");

            // This write is only staged in the editor; apply at the end commits it, so when
            // nothing is posted the stored count stays as it was.
            editor.putString("savedDaysBetweenPN", "" + fullDaysInLove);
            // The counts are compared as strings; an empty saved value, as on the first run,
            // counts as a change.
            if (forceUpdatePersistentNotification || savedDaysBetweenPN.isEmpty() || !savedDaysBetweenPN.equals("" + fullDaysInLove)) {
                isDaysUpdated = true;
            }
        }

        // These views start from the layout defaults on each run. A forced post with no valid
        // start time therefore shows only those defaults, with no photos or names.
        RemoteViews smallWidgetLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_small);
        RemoteViews bigWidgetLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_big);

        if (isDaysUpdated)
        {
            if (!partner1PhotoBase64.isEmpty()) {
                byte[] imageAsBytes = Base64.decode(partner1PhotoBase64, Base64.DEFAULT);
                Bitmap partner1Bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                smallWidgetLayout.setImageViewBitmap(R.id.notificationPartner1Photo, partner1Bitmap);
                bigWidgetLayout.setImageViewBitmap(R.id.notificationBigPartner1Photo, partner1Bitmap);
            }
            if (!partner2PhotoBase64.isEmpty()) {
                byte[] imageAsBytes = Base64.decode(partner2PhotoBase64, Base64.DEFAULT);
                Bitmap partner2Bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                smallWidgetLayout.setImageViewBitmap(R.id.notificationPartner2Photo, partner2Bitmap);
                bigWidgetLayout.setImageViewBitmap(R.id.notificationBigPartner2Photo, partner2Bitmap);
            }

            // The small view cuts each name to its first 10 characters, so "Alexandrina" becomes
            // "Alexandrin"; the big view shows the full name.
            smallWidgetLayout.setTextViewText(R.id.notificationPartner1Name, partner1Name.length() > 10 ? partner1Name.substring(0, 10) : partner1Name);
            smallWidgetLayout.setTextViewText(R.id.notificationPartner2Name, partner2Name.length() > 10 ? partner2Name.substring(0, 10) : partner2Name);
            bigWidgetLayout.setTextViewText(R.id.notificationBigPartner1Name, partner1Name);
            bigWidgetLayout.setTextViewText(R.id.notificationBigPartner2Name, partner2Name);

            int blackColor = getResources().getColor(android.R.color.black);
            smallWidgetLayout.setTextColor(R.id.notificationPartner1Name, blackColor);
            smallWidgetLayout.setTextColor(R.id.notificationPartner2Name, blackColor);
            smallWidgetLayout.setTextColor(R.id.notificationDaysInLove, blackColor);
            bigWidgetLayout.setTextColor(R.id.notificationBigPartner1Name, blackColor);
            bigWidgetLayout.setTextColor(R.id.notificationBigPartner2Name, blackColor);
            bigWidgetLayout.setTextColor(R.id.notificationBigDaysInLove, blackColor);
        }

        if (isDaysUpdated)
        {
            // If day rendering is off and the run is not forced, visibility is not set, so the
            // views keep their layout default.
            if (!renderDaysInLove.equals("false")) { // true on default (if empty or undefined also true)
                smallWidgetLayout.setViewVisibility(R.id.notificationDaysInLove, View.VISIBLE);
                bigWidgetLayout.setViewVisibility(R.id.notificationBigDaysInLove, View.VISIBLE);

                int fullDaysConcat = 0;
                String systemLanguage = Locale.getDefault().getLanguage();
                // Any language other than ru, be or uk gets the two-form English plural.
                boolean isEnglishGrammar = !(systemLanguage.equals("ru") || systemLanguage.equals("be") || systemLanguage.equals("uk"));
                if (isEnglishGrammar) {
                    if (fullDaysInLove == 1) {
                        fullDaysConcat = R.string.day;
                    } else { // else always "days" like for 0, 2, 3 and so on
                        fullDaysConcat = R.string.days;
                    }
                } else {
                    // Russian, Ukrainian and Belarusian languages will be formatted by russian rules
                    int lastNumber = fullDaysInLove % 10;
                    // Slavic plural: a last digit of 1 gives "day" except for 11, so 21 gives
                    // "day" and 11 gives "days". A last digit of 2 to 4 gives "daysFew" except in
                    // the teens, so 22 gives "daysFew" and 12 gives "days". Anything else, such as
                    // 25, gives "days"; a negative count also gives "days", since -1 % 10 is -1.
                    if (lastNumber == 1 && (fullDaysInLove % 100 != 11)) {
                        fullDaysConcat = R.string.day;
                    } else if (lastNumber >= 2 && lastNumber <= 4 && !((fullDaysInLove % 100) >= 10 && (fullDaysInLove % 100) < 20)) {
                        fullDaysConcat = R.string.daysFew;
                    } else {
                        fullDaysConcat = R.string.days;
                    }
                }
                // getString resolves the word from the resources for the current locale, for
                // example "2 " followed by the plural string.
                String fullDaysInLoveText = fullDaysInLove + " " + getResources().getString(fullDaysConcat);

                smallWidgetLayout.setTextViewText(R.id.notificationDaysInLove, fullDaysInLoveText);
                bigWidgetLayout.setTextViewText(R.id.notificationBigDaysInLove, fullDaysInLoveText);
            } else if (forceUpdatePersistentNotification) {
                smallWidgetLayout.setViewVisibility(R.id.notificationDaysInLove, View.GONE);
                bigWidgetLayout.setViewVisibility(R.id.notificationBigDaysInLove, View.GONE);
            }
        }



        if (forceUpdatePersistentNotification || isDaysUpdated)
        {
            NotificationManager notifManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            // FLAG_UPDATE_CURRENT reuses the existing request-code-0 PendingIntent and updates it.
            int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            String notificationChannelID = "permanent_love_channel";

            // Repeating this on each post with the same channel ID only updates the name and
            // description; it does not create a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "Love_permanent_notification_channel";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelID, channelName, importance);
                notificationChannel.setDescription("Channel for love permanent notification");
                notifManager.createNotificationChannel(notificationChannel);
            }

            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, pendingIntentFlags);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannelID);

            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            notificationBuilder.setSound(getDefaultSoundUri());
            notificationBuilder.setContentIntent(contentIntent);
            // Ongoing, so the user cannot swipe the notification away.
            notificationBuilder.setOngoing(true);
            // Unforced refreshes, such as the once-a-day count change, replace the posted
            // notification without replaying its sound. Forced posts follow the plugin's cancel,
            // so they can alert again.
            if (!forceUpdatePersistentNotification) { notificationBuilder.setOnlyAlertOnce(true); }

            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(smallWidgetLayout);
	        notificationBuilder.setCustomBigContentView(bigWidgetLayout);

            try {
                // Posting under the same ID the plugin cancels replaces the previous notification
                // rather than adding another.
                notifManager.notify(787878, notificationBuilder.build());
            } catch (Exception e) { return; }

            // Removed only after a successful post, so a forced redraw is not lost if this run
            // posted nothing.
            if (forceUpdatePersistentNotification) {
                editor.remove("forceUpdatePersistentNotification");
            }
            editor.apply();
        }
    }
}
