/*
 * Tests the persistent notification job. The plugin update stores the settings and schedules a
 * repeating alarm, and the notification job, run directly, posts notification 787878 with a small
 * and a big layout holding the names, a photo and the days count. The job must not repost while
 * the day count is unchanged, must remove everything when the setting is turned off, must use
 * Russian plural forms, and must keep the force flag set when a post fails so that the next run
 * tries again. The static helpers photo and daysAgo are shared with the widget and lockscreen
 * tests.
 */
package com.tortelix.lovewidget.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;

public class PersistentNotificationTest extends PluginCallTest {
    static String photo() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4 by 4 bitmap compressed as PNG gives real image bytes, which the job can decode
        // into a drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    static String daysAgo(int days) {
        // The start time lies 60 seconds beyond the whole days, so the job's floor division still
        // lands on exactly the given number of days if a few seconds pass. For 3 days it is now
        // minus 259260 seconds, and the long literal keeps large day counts from overflowing an
        // int.
        return "" + (System.currentTimeMillis() / 1000 - days * 86400L - 60);
    }

    NotificationManager notifications() {
        return context.getSystemService(NotificationManager.class);
    }

    ShadowAlarmManager alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    Notification runNotificationJob() {
        Robolectric.buildService(IvanovPersistentNotificationService.class).create().get().onHandleWork(new Intent());
        // Reads notification 787878 back from the manager shadow; null means it was not posted.
        return shadowOf(notifications()).getNotification(787878);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void postsTheNotificationAndRefreshesItEveryMinute() throws Exception {
        store("partner1Name", "Alice", "partner2Name", "Bob", "partner1PhotoBase64V1", photo(),
                "relationshipStartDateUnix", daysAgo(3), "permanentNotification", "true");
        assertTrue(call("updateIvanovAppWidget", "{}").getBoolean("updated"));

        Notification notification = runNotificationJob();
        View small = notification.contentView.apply(context, null);
        View big = notification.bigContentView.apply(context, null);
        assertEquals("Alice", text(small, R.id.notificationPartner1Name));
        assertEquals("Bob", text(big, R.id.notificationBigPartner2Name));
        assertEquals("3 days", text(small, R.id.notificationDaysInLove));
        assertEquals("3 days", text(big, R.id.notificationBigDaysInLove));
        assertNotNull(((ImageView) big.findViewById(R.id.notificationBigPartner1Photo)).getDrawable());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm repeats every 60 000 milliseconds, which is one minute.
        assertEquals(60 * 1000, alarm.interval);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // Jobs queued by the first run are cancelled, so the pending job found below can only have
        // come from firing the alarm.
        jobScheduler.cancelAll();
        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        // A pending job with id 198433 shows that the alarm's receiver queued the notification
        // work.
        assertNotNull(jobScheduler.getPendingJob(198433));

        // After the notification is cancelled, running the job again posts nothing, because the
        // day count matches the count the job saved on the last post.
        notifications().cancelAll();
        assertNull("the day count is unchanged", runNotificationJob());
    }

    @Test
    public void turningItOffRemovesTheNotificationAndTheAlarm() throws Exception {
        store("relationshipStartDateUnix", daysAgo(3), "permanentNotification", "true");
        call("updateIvanovAppWidget", "{}");
        assertNotNull(runNotificationJob());

        store("permanentNotification", "false");
        call("updateIvanovAppWidget", "{}");
        // Turning the setting off must cancel the posted notification and the repeating alarm
        // alike.
        assertEquals(0, notifications().getActiveNotifications().length);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    @Config(qualifiers = "ru")
    public void countsDaysByRussianRules() {
        // Covers each Russian rule: 1 takes the singular, 3 and 22 the "few" form, and 11 and 25
        // the plural.
        String[] expected = {"1 день", "3 дня", "11 дней", "22 дня", "25 дней"};
        for (String days : expected) {
            // Each pass stores a new start time together with the force flag, then reads the days
            // text from the small layout that was just posted.
            store("relationshipStartDateUnix", daysAgo(Integer.parseInt(days.split(" ")[0])), "forceUpdatePersistentNotification", "true");
            assertEquals(days, text(runNotificationJob().contentView.apply(context, null), R.id.notificationDaysInLove));
        }
    }

    /** A notification manager whose every post fails, as a post of too large a photo does on a device. */
    @Implements(NotificationManager.class)
    public static class FailingNotificationManager extends ShadowNotificationManager {
        @Override
        @Implementation
        protected void notify(String tag, int id, Notification notification) {
            throw new IllegalArgumentException("post failed");
        }
    }

    @Test
    @Config(shadows = FailingNotificationManager.class)
    public void aFailedPostIsTriedAgainOnTheNextRun() {
        store("relationshipStartDateUnix", daysAgo(3), "forceUpdatePersistentNotification", "true");
        runNotificationJob();
        SharedPreferences storage = context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
        // After the failed post, the force flag is still "true" and no day count was saved, so the
        // next run will post again.
        assertEquals("true", storage.getString("forceUpdatePersistentNotification", ""));
        assertFalse(storage.contains("savedDaysBetweenPN"));
    }
}
