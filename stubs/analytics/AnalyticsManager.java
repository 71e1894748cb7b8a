// Stand-in for the analytics SDK's manager (that SDK is not served here, and its servers cannot be
// reached): it keeps what the app gives it in memory and sends nothing.
package analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsManager {
    public static AnalyticsConfig config;
    public static boolean dataSharingLimited;
    public static String customUserId;
    public static final List<AdRevenueEvent> adRevenueEvents = new ArrayList<>();

    public static void init(Context context, AnalyticsConfig analyticsConfig) {
        config = analyticsConfig;
    }

    public static void limitDataSharing(boolean limited) {
        dataSharingLimited = limited;
    }

    public static void setCustomUserId(String userId) {
        customUserId = userId;
    }

    public static void trackAdRevenue(AdRevenueEvent event) {
        adRevenueEvents.add(event);
    }
}
