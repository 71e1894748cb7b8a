// Stand-in for the analytics SDK's configuration (that SDK is not served here).
package analytics;

public class AnalyticsConfig {
    public final String apiKey;
    public final String secret;

    public AnalyticsConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }
}
