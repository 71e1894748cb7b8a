// Stand-in for the ad-consent service's request parameters (that SDK is not served here).
package consent;

public class ConsentRequestParameters {
    public static class Builder {
        /**
         * Ignored here; the library sends this flag.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
