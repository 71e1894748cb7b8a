/*
 * Capacitor plugin registered as "IvanovCustom" that gives the web layer native helpers: the
 * advertising ID, a bitmap memory budget based on the screen size, install referrer data with a
 * country code, a consent-form flow, tracker startup, ad revenue reporting, and a refresh of the
 * widget, the ongoing notification and the screen-on receiver. Plugin methods answer by resolving
 * their PluginCall with a JSObject, in some cases later from an SDK callback. Settings live in the
 * "CapacitorStorage" SharedPreferences file, which the plugin writes a force flag into and the
 * background services read. The refresh path hands work to JobIntentService subclasses and a
 * repeating alarm, so its effects land after the call has resolved.
 */
package com.tortelix.lovewidget.android;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.kochava.tracker.Tracker;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import analytics.AdRevenueEvent;
import analytics.AnalyticsConfig;
import analytics.AnalyticsManager;

import java.util.Locale;

import com.getcapacitor.annotation.CapacitorPlugin;

import consent.ConsentInformation;
import consent.ConsentRequestParameters;
import consent.UserMessagingPlatform;

@CapacitorPlugin(name = "IvanovCustom")
public class IvanovCustomCapacitorPlugin extends Plugin {
    /**
     * Name of the SharedPreferences file shared with IvanovPersistentNotificationService,
     * IvanovScreenService and LockScreenActivity, which spell the same name out literally;
     * renaming it here alone would split the settings.
     */
    private static final String storageConfigurationGroup = "CapacitorStorage";



    /**
     * Prefers the SIM's country and falls back to the network's country only on non-CDMA phones.
     * The result is lowercased, for example "US" becomes "us". Returns null when neither value has
     * at least two characters, or when any call throws, such as a missing telephony service.
     */
    private String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() >= 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() >= 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }


    /**
     * Every branch of showAdmobConsent ends here, so each consent request resolves its call
     * exactly once, with "granted" and "gdprZone" as booleans.
     */
    private void returnAdConsentResult(PluginCall pluginCall, boolean success, boolean gdprPartOfTheWorld) {
        JSObject ret = new JSObject();
        ret.put("granted", success);
        ret.put("gdprZone", gdprPartOfTheWorld);
        pluginCall.resolve(ret);
    }

    /**
     * Despite its name, this only queues a job for IvanovScreenService, which then registers or
     * drops the screen-on receiver according to the "lockscreenActivity" preference; no activity
     * is started from here.
     */
    private void showLockscreenActivity() {
        Context context = getContext().getApplicationContext();
        Intent screenWork = new Intent(context, IvanovScreenService.class);
        IvanovScreenService.enqueueScreenWork(context, screenWork);
    }


    /**
     * Keeps the ongoing notification and its one-minute alarm in step with isEnabled. It always
     * cancels the current notification with ID 787878 first, the same ID the service posts under.
     * When disabled, it also stops the alarm. When enabled, it forces a redraw through the service
     * and schedules the alarm only if none exists yet.
     */
    private void showPermanentNotification(boolean isEnabled) {
        Context context = getContext().getApplicationContext();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] notifications = manager.getActiveNotifications();
        for (StatusBarNotification notif : notifications) {
            if (notif.getId() == 787878) { // persistent notification id
                manager.cancel(787878);
            }
        }
        Intent intent = new Intent(context, IvanovAlarmReceiver.class);
        intent.setAction("IvanovAlarmScheduler");
        // A mutability flag is required on Android 12 and higher
        int flagMutable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent, so
        // this tests whether an alarm intent with request code 1380 and this action was scheduled
        // before. The cancel and schedule calls below must use the same code and intent, or this
        // check would miss them.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 1380, intent, PendingIntent.FLAG_NO_CREATE | flagMutable) != null);

        if (!isEnabled) {
            if (alarmUp) {
                int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
                PendingIntent pi = PendingIntent.getBroadcast(context, 1380, intent, pendingIntentFlags);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pi);
                // Cancelling the PendingIntent itself, not just the alarm, makes the
                // FLAG_NO_CREATE lookup return null afterwards, so enabling again will schedule a
                // new alarm.
                pi.cancel();
            }
            return;
        }

        SharedPreferences widgetPreferences = context.getSharedPreferences(storageConfigurationGroup, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = widgetPreferences.edit();
        // The notification was just cancelled, so the service must repost even if the day count
        // has not changed. It removes this flag only after a successful post.
        editor.putString("forceUpdatePersistentNotification", "true");
        editor.apply();
        Intent persistentWork = new Intent(context, IvanovPersistentNotificationService.class);
        IvanovPersistentNotificationService.enqueuePersistentNotificationWork(context, persistentWork);

        // An alarm that is already running is left as it is, so repeated refreshes do not reset
        // its schedule.
        if (alarmUp) {
            return;
        }

        int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pi = PendingIntent.getBroadcast(context, 1380, intent, pendingIntentFlags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first fire is immediate and repeats follow every 60 * 1000 = 60,000 ms.
        // ELAPSED_REALTIME does not wake the device, so fires that fall due while it sleeps are
        // delivered when it wakes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 60 * 1000, pi);
    }


    @PluginMethod
    public void getAdId(PluginCall call) {
        // If the ID lookup throws for any reason, the call still resolves, just without an "adId"
        // key.
        JSObject ret = new JSObject();
        try {
            Context context = getContext().getApplicationContext();
            ret.put("adId", AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        } catch (Exception e) { }
        call.resolve(ret);
    }


    @PluginMethod
    public void getFreeMemoryForAvatars(PluginCall call) {
        try {
            // Bitmap memory budget: 6 bytes per pixel of the real screen size
            Context context = getContext().getApplicationContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            // Six bytes for each physical pixel; for example, a 1080 x 2400 screen gives 6 * 1080
            // * 2400 = 15,552,000 bytes. getRealSize counts system bars too.
            int maxWidgetBitmapMemory = (6 * size.x * size.y);
            JSObject ret = new JSObject();
            ret.put("maxWidgetBitmapMemory", maxWidgetBitmapMemory);
            call.resolve(ret);
        } catch (Exception e) {
        }
    }


    @PluginMethod
    public void getInstallReferrer(PluginCall call) {
        Context context = getContext().getApplicationContext();
        JSObject ret = new JSObject();
        // The country and the ad ID are each optional and filled in before connecting, so they
        // appear in the result whichever referrer branch runs.
        try { ret.put("countryCode", getUserCountry(context)); } catch (Exception e) { }
        try { ret.put("adId", AdvertisingIdClient.getAdvertisingIdInfo(context).getId()); } catch (Exception e) { }
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        // The call is resolved from inside this listener, not when the method returns: once after
        // setup finishes, or when the service disconnects.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    // Both timestamps are in seconds. If reading the details throws, the result
                    // keeps only the country and the ad ID, with no "error" key.
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                            ret.put("referrerUrl", referrerUrl);
                            ret.put("referrerClickTime", referrerClickTime);
                            ret.put("appInstallTime", appInstallTime);
                            ret.put("instantExperienceLaunched", instantExperienceLaunched);
                        } catch (Exception e) { }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        ret.put("error", "Cannot get ReferrerDetails: FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        ret.put("error", "Cannot get ReferrerDetails: SERVICE_UNAVAILABLE");
                        break;
                    default:
                        ret.put("error", "Undefined reason");
                }
                // The connection is closed before resolving; the client is local and is not
                // reused.
                referrerClient.endConnection();
                call.resolve(ret);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                ret.put("error", "Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
                call.resolve(ret);
            }
        });
    }


    @PluginMethod
    public void showAdmobConsent(PluginCall call) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        final Context applicationContext = getContext().getApplicationContext();
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(applicationContext);
        // The chain runs in order: refresh the consent info, then load the form if one is
        // available, then show it only when the status is REQUIRED. gdprZone is true exactly when
        // a form was available, even if loading it failed.
        consentInformation.requestConsentInfoUpdate(getActivity(), params, () -> {
            // The consent information state was updated. You are now ready to check if a form is available.
            if (consentInformation.isConsentFormAvailable()) {
                // The consent form data was successfully loaded and a form is available now.
                UserMessagingPlatform.loadConsentForm(applicationContext, (consentForm) -> {
                    if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(getActivity(), (loadAndShowError) -> {
                            // Form dismissed: report whether consent was obtained
                            returnAdConsentResult(call, consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED, true);
                        });
                    } else {
                        // Consent is not required now
                        returnAdConsentResult(call, true, true);
                    }
                },
                (formError) -> {
                    // Handle the error.
                    returnAdConsentResult(call, false, true);
                });
            } else {
                // No consent form available
                returnAdConsentResult(call, false, false);
            }
        },
        (formError) -> {
            // Handle the error.
            returnAdConsentResult(call, false, false);
        });
    }


    /**
     * The metrica SDK is activated on every call. The other trackers depend on the "limited" and
     * "customUserId" options, and AnalyticsManager.init runs after limitDataSharing and
     * setCustomUserId have been applied. The result always reports started: true.
     */
    @PluginMethod
    public void startTrackers(PluginCall call) {
        Context context = getContext().getApplicationContext();
        YandexMetricaConfig yandexConfig = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        YandexMetrica.activate(context, yandexConfig);

        String limited = call.getString("limited");
        // Only the exact string "true" limits data sharing, but any non-null "limited" value,
        // including "false", also skips the tracker start below.
        if (limited != null && limited.equals("true")) {
            AnalyticsManager.limitDataSharing(true);
        }

        String customUserId = call.getString("customUserId");
        if (customUserId != null && !customUserId.isEmpty()) {
            // The identity link is registered before startWithAppGuid runs further down.
            Tracker.getInstance().registerIdentityLink("User ID", customUserId);
            AnalyticsManager.setCustomUserId(customUserId);
        }

        if (limited == null) {
            Tracker.getInstance().startWithAppGuid(context, "YOUR_KOCHAVA_APP_GUID");
        }

        AnalyticsManager.init(context, new AnalyticsConfig("YOUR_ANALYTICS_API_KEY", "YOUR_ANALYTICS_SECRET"));
        JSObject ret = new JSObject();
        ret.put("started", true);
        call.resolve(ret);
    }

    @PluginMethod
    public void trackAdRevenue(PluginCall call) {
        Double value = call.getDouble("value");
        boolean success = false;
        // A missing, zero or negative value sends nothing and resolves with sent: false.
        if (value != null && value > 0) {
            // Network and currency are fixed; only the amount comes from the caller.
            AnalyticsManager.trackAdRevenue(new AdRevenueEvent("AdMob", "USD", value));
            success = true;
        }
        JSObject ret = new JSObject();
        ret.put("sent", success);
        call.resolve(ret);
    }


    @PluginMethod
    public void updateIvanovAppWidget(PluginCall call) {
        Context context = getContext().getApplicationContext();
        Intent widgetWork = new Intent(context, IvanovAppWidgetService.class);
        IvanovAppWidgetService.enqueueAppWidgetWork(context, widgetWork);

        SharedPreferences widgetPreferences = context.getSharedPreferences(storageConfigurationGroup, Context.MODE_PRIVATE);
        // A missing value defaults to "", so the notification counts as disabled unless the stored
        // value is exactly "true".
        String permanentNotification = widgetPreferences.getString("permanentNotification", "");
        showPermanentNotification(permanentNotification.equals("true"));

        showLockscreenActivity();

        JSObject ret = new JSObject();
        ret.put("updated", true);
        call.resolve(ret);
    }

}
