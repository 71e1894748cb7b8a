/*
 * Tests the lockscreen path. After the plugin update, the screen job registers
 * IvanovScreenReceiver; a SCREEN_ON broadcast then starts LockScreenActivity, which draws the
 * stored names, photo, days, background and text colour. The receiver is held in a static field of
 * IvanovScreenService, which is reset before each test so that no registration carries over.
 * Turning the setting off must unregister the receiver, so that the screen-on broadcast starts
 * nothing.
 */
package com.tortelix.lovewidget.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class LockScreenTest extends PluginCallTest {
    @Before
    public void newProcess() {
        // Static fields outlive a single test in the same JVM, so clearing this one makes each
        // test start as a fresh process would.
        IvanovScreenService.screenReceiver = null;
    }

    /** Runs the plugin's update and the screen job, then turns the screen on; returns what that started. */
    Intent updateAndTurnScreenOn() throws Exception {
        call("updateIvanovAppWidget", "{}");
        // The screen job runs directly, so its receiver is registered before the broadcast below
        // is sent.
        Robolectric.buildService(IvanovScreenService.class).create().get().onHandleWork(new Intent());
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The broadcast is delivered on the main looper, so the looper is idled before the test
        // asks which activity was started.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity gives null when nothing was started, and the test with the
        // setting off relies on that.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    LockScreenActivity show(Intent intent) {
        // setup drives the activity through create, start and resume, so its views are filled
        // before they are read.
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    static int textColor(LockScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    static int background(LockScreenActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.lockScreenContent).getBackground()).getColor();
    }

    @Test
    public void screenOnShowsTheLockScreen() throws Exception {
        store("lockscreenActivity", "true", "partner1Name", "Alice", "partner2Name", "Bob", "partner1PhotoBase64V1",
                PersistentNotificationTest.photo(), "relationshipStartDateUnix", PersistentNotificationTest.daysAgo(12),
                "widgetBackgroundAHEX", "#FF336699");
        Intent started = updateAndTurnScreenOn();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        LockScreenActivity lockScreen = show(started);
        assertEquals("Alice", ((TextView) lockScreen.findViewById(R.id.lockScreenPartner1Name)).getText().toString());
        assertEquals("Bob", ((TextView) lockScreen.findViewById(R.id.lockScreenPartner2Name)).getText().toString());
        // A start 12 days and one minute ago gives 12, with the English plural.
        assertEquals("12 days", ((TextView) lockScreen.findViewById(R.id.lockScreenDaysInLoveText)).getText().toString());
        assertEquals(0xFF336699, background(lockScreen));
        // Dark mode is not stored here, so it defaults to "false" and the text is white.
        assertEquals(Color.WHITE, textColor(lockScreen, R.id.lockScreenPartner1Name));
    }

    @Test
    public void turnedOffTheScreenOnStartsNothing() throws Exception {
        store("lockscreenActivity", "true");
        updateAndTurnScreenOn();
        // The first run registered the receiver. With the setting now "false", the second run must
        // unregister it, so the screen-on broadcast starts nothing and the static field is
        // cleared.
        store("lockscreenActivity", "false");
        assertNull(updateAndTurnScreenOn());
        assertNull(IvanovScreenService.screenReceiver);
    }

    @Test
    public void hiddenDaysBadBackgroundAndDarkMode() {
        store("renderDaysInLove", "false", "widgetBackgroundAHEX", "not a colour", "darkMode", "true");
        LockScreenActivity lockScreen = show(new Intent());
        assertEquals(View.GONE, lockScreen.findViewById(R.id.lockScreenDaysInLove).getVisibility());
        // "not a colour" fails to parse and falls back to black, as in the widget; dark mode
        // "true" makes the text black as well.
        assertEquals(Color.BLACK, background(lockScreen));
        assertEquals(Color.BLACK, textColor(lockScreen, R.id.lockScreenDaysInLoveText));
    }
}
