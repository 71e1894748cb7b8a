// Stand-in for the analytics SDK's ad revenue event (that SDK is not served here).
package analytics;

public class AdRevenueEvent {
    public final String network;
    public final String currency;
    public final double value;

    public AdRevenueEvent(String network, String currency, double value) {
        this.network = network;
        this.currency = currency;
        this.value = value;
    }
}
