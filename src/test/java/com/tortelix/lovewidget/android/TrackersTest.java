/*
 * Tests startTrackers and trackAdRevenue against SDK classes that keep what they are given in
 * static fields. A limited start sets up AppMetrica and the analytics manager with data sharing
 * limited, but does not start Kochava. A later full start also starts Kochava and links the custom
 * user ID. Ad revenue is recorded only for a positive value.
 */
package com.tortelix.lovewidget.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kochava.tracker.Tracker;
import com.yandex.metrica.YandexMetrica;

import analytics.AdRevenueEvent;
import analytics.AnalyticsManager;

import org.junit.Test;

public class TrackersTest extends PluginCallTest {
    @Test
    public void startsTheTrackersLimitedThenFully() throws Exception {
        assertTrue(call("startTrackers", "{\"limited\":\"true\",\"customUserId\":\"\"}").getBoolean("started"));
        assertEquals("YOUR_APPMETRICA_API_KEY", YandexMetrica.activeConfig.apiKey);
        assertNull("Kochava is not started when limited", Tracker.getInstance().appGuid);
        assertTrue(AnalyticsManager.dataSharingLimited);
        // An empty customUserId must add no identity link.
        assertTrue("an empty id links nothing", Tracker.getInstance().identityLinks.isEmpty());
        assertEquals("YOUR_ANALYTICS_API_KEY", AnalyticsManager.config.apiKey);

        // This call omits limited, and the plugin then does a full start, which gives Kochava its
        // app GUID.
        assertTrue(call("startTrackers", "{\"customUserId\":\"u1\"}").getBoolean("started"));
        assertEquals("YOUR_KOCHAVA_APP_GUID", Tracker.getInstance().appGuid);
        assertEquals("u1", Tracker.getInstance().identityLinks.get("User ID"));
        assertEquals("u1", AnalyticsManager.customUserId);
    }

    @Test
    public void tracksOnlyPositiveAdRevenue() throws Exception {
        // The event list is static and may hold events from earlier tests, so its size before the
        // call serves as the index of the new event.
        int tracked = AnalyticsManager.adRevenueEvents.size();
        assertTrue(call("trackAdRevenue", "{\"value\":2.5}").getBoolean("sent"));
        AdRevenueEvent event = AnalyticsManager.adRevenueEvents.get(tracked);
        assertEquals("AdMob USD 2.5", event.network + " " + event.currency + " " + event.value);

        // Zero is not positive, so the call answers sent false and the list does not grow.
        assertFalse(call("trackAdRevenue", "{\"value\":0}").getBoolean("sent"));
        assertEquals(tracked + 1, AnalyticsManager.adRevenueEvents.size());
    }
}
