// Stand-in for the ad-consent service (that SDK is not served here): the device is in the GDPR zone
// when its locale's country is in the EEA, the UK or Switzerland; there consent is REQUIRED and a
// form is available until the user answers it. Kept in memory for the application.
package consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    public enum ConsentStatus { REQUIRED, NOT_REQUIRED, OBTAINED }

    public interface InfoUpdateSuccessListener { void onConsentInfoUpdateSuccess(); }

    public interface InfoUpdateFailureListener { void onConsentInfoUpdateFailure(ConsentForm.FormError error); }

    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "IS", "LI", "NO", "GB", "CH");

    final Context context;
    ConsentStatus consentStatus = ConsentStatus.NOT_REQUIRED;
    boolean answered;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         InfoUpdateSuccessListener onSuccess, InfoUpdateFailureListener onFailure) {
        if (consentStatus != ConsentStatus.OBTAINED) {
            // The region comes from the locale, whereas the real service decides it server-side.
            boolean gdprZone = GDPR_COUNTRIES.contains(Locale.getDefault().getCountry());
            consentStatus = gdprZone ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        }
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return consentStatus == ConsentStatus.REQUIRED && !answered;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }
}
