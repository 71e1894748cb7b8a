// Stand-in for the ad-consent service's entry point (that SDK is not served here): one consent
// state for the application, and a form to load while the user has not answered.
package consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public interface FormLoadSuccessListener { void onConsentFormLoadSuccess(ConsentForm consentForm); }

    public interface FormLoadFailureListener { void onConsentFormLoadFailure(ConsentForm.FormError error); }

    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null || consentInformation.context != context) {
            consentInformation = new ConsentInformation(context);
        }
        return consentInformation;
    }

    public static void loadConsentForm(Context context, FormLoadSuccessListener onSuccess, FormLoadFailureListener onFailure) {
        ConsentInformation information = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (information.isConsentFormAvailable()) {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm(information));
            } else {
                onFailure.onConsentFormLoadFailure(new ConsentForm.FormError("No consent form is available"));
            }
        });
    }
}
