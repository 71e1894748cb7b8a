// Stand-in for the ad-consent service's form (that SDK is not served here): a dialog with
// "Consent" and "Do not consent"; either answer closes it and calls the dismissed listener.
package consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
    public interface DismissedListener { void onConsentFormDismissed(FormError error); }

    public static class FormError {
        public final String message;

        FormError(String message) {
            this.message = message;
        }
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, DismissedListener onDismissed) {
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(activity)
                .setMessage("May this app and its partners use your data to personalise ads?")
                .setPositiveButton("Consent", (dialog, which) -> consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED)
                .setNegativeButton("Do not consent", null)
                .setOnDismissListener(dialog -> {
                    consentInformation.answered = true;
                    onDismissed.onConsentFormDismissed(null);
                })
                .show());
    }
}
