/*
 * Tests the plugin's advertising ID and install referrer calls through the bridge, with the SIM
 * country set to Germany before each test. The ID comes from an advertising ID client that keeps
 * one random UUID per process, so repeated calls and the referrer answer must carry the same
 * value. The referrer test installs a Play Store package whose referrer service answers through an
 * IGetInstallReferrerService stub. Without that package, the call reports FEATURE_NOT_SUPPORTED
 * but still returns the country and the ID.
 */
package com.tortelix.lovewidget.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

public class AdIdAndReferrerTest extends PluginCallTest {
    @Before
    public void simCountry() {
        // The plugin answers with the country in lower case, so the "DE" set here comes back as
        // "de".
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("DE");
    }

    @Test
    public void answersOneAdId() throws Exception {
        String adId = call("getAdId", "{}").getString("adId");
        // Parsing the string as a UUID and printing it back proves the ID is a well-formed UUID
        // string.
        assertEquals(adId, UUID.fromString(adId).toString());
        assertEquals(adId, call("getAdId", "{}").getString("adId"));
    }

    /** The Play Store: its install referrer service, answering through the client's own service stub. */
    void installPlayStore() {
        // This package and service name are the component the referrer client binds to, so the
        // stub below is only reached if they match.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = service.getPackageName();
        playStore.versionCode = 80837300;
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = service.getPackageName();
        serviceInfo.name = service.getClassName();
        playStore.services = new ServiceInfo[] {serviceInfo};
        shadowOf(context.getPackageManager()).installPackage(playStore);
        // Binding to the service component hands back this stub. Its method c echoes the
        // requesting package name into the referrer URL, so the test can check what was sent, and
        // it returns fixed click and install times.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=" + request.getString("package_name"));
                details.putLong("referrer_click_timestamp_seconds", 1700000000L);
                details.putLong("install_begin_timestamp_seconds", 1700000100L);
                return details;
            }
        });
    }

    @Test
    public void answersTheInstallReferrer() throws Exception {
        installPlayStore();
        JSONObject referrer = call("getInstallReferrer", "{}");
        assertEquals("de", referrer.getString("countryCode"));
        assertEquals(call("getAdId", "{}").getString("adId"), referrer.getString("adId"));
        assertEquals("utm_source=com.tortelix.lovewidget.android", referrer.getString("referrerUrl"));
        assertEquals(1700000000L, referrer.getLong("referrerClickTime"));
        assertEquals(1700000100L, referrer.getLong("appInstallTime"));
        // After answering, the plugin must have unbound from the referrer service, leaving no
        // connection open.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void answersTheErrorWithoutThePlayStore() throws Exception {
        JSONObject referrer = call("getInstallReferrer", "{}");
        assertEquals("de", referrer.getString("countryCode"));
        // The ID is still returned without the Play Store; 36 is the length of a UUID string with
        // its four hyphens.
        assertEquals(36, referrer.getString("adId").length());
        assertEquals("Cannot get ReferrerDetails: FEATURE_NOT_SUPPORTED", referrer.getString("error"));
    }
}
