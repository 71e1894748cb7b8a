/*
 * Tests showAdmobConsent under two locales. In a German locale, a dialog asks for consent and the
 * call resolves only once a button is pressed. In a US locale, the call resolves at once without a
 * dialog and reports that the user is outside the GDPR zone.
 */
package com.tortelix.lovewidget.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConsentTest extends PluginCallTest {
    /** Asks for consent, answers the dialog with the button, and returns what the call resolved. */
    JSONObject answerTheForm(int button, String buttonText) throws Exception {
        // Null means the call has not resolved yet, because its answer waits for the dialog.
        assertNull(call("showAdmobConsent", "{}"));
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(buttonText, form.getButton(button).getText().toString());
        form.getButton(button).performClick();
        // answer reads the last evaluated JavaScript again after the click, which picks up the
        // resolve the button triggered.
        JSONObject result = answer();
        // An answered dialog must be closed.
        assertFalse(form.isShowing());
        return result;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentInTheGdprZone() throws Exception {
        JSONObject result = answerTheForm(DialogInterface.BUTTON_POSITIVE, "Consent");
        assertEquals("{\"granted\":true,\"gdprZone\":true}", result.toString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void noConsentInTheGdprZone() throws Exception {
        JSONObject result = answerTheForm(DialogInterface.BUTTON_NEGATIVE, "Do not consent");
        assertEquals("{\"granted\":false,\"gdprZone\":true}", result.toString());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void noFormOutsideTheGdprZone() throws Exception {
        assertEquals("{\"granted\":false,\"gdprZone\":false}", call("showAdmobConsent", "{}").toString());
        // Outside the zone, no dialog was shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
