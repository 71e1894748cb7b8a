package com.tortelix.lovewidget.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.core.app.JobIntentService;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the app as a user does and calls the plugin the way the web app does, through the bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginCallTest {
    Context context;
    Bridge bridge;
    private int callbackId;

    @Before
    public void startApp() throws Exception {
        // Each test is a new process: JobIntentService keeps the JobScheduler of the first app it saw.
        Field workEnqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        workEnqueuers.setAccessible(true);
        ((Map<?, ?>) workEnqueuers.get(null)).clear();
        context = RuntimeEnvironment.getApplication();
        // Starting MainActivity registers the plugin and builds the bridge, as a launch does.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = app.get().getBridge();
    }

    /** Stores key, value, ... in the web app's storage. */
    void store(String... keysAndValues) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit();
        // Keys and values alternate, so an odd count throws at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // commit writes before returning, so the plugin reads the new values straight after.
        editor.commit();
    }

    /** Posts the call and returns the data it resolved with, or null while it has not resolved. */
    JSONObject call(String methodName, String options) throws Exception {
        callbackId++;
        WebView webView = bridge.getWebView();
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage("{\"type\":\"message\",\"callbackId\":\""
                + callbackId + "\",\"pluginId\":\"IvanovCustom\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}");
        CountDownLatch pluginThreadIdle = new CountDownLatch(1);
        // The latch fires once the plugin thread has run every task queued before it, so the call
        // has been handled.
        bridge.execute(pluginThreadIdle::countDown);
        // After 10 seconds the test goes on and reads whatever answer exists by then.
        pluginThreadIdle.await(10, TimeUnit.SECONDS);
        return answer();
    }

    /** The data of the last call's answer, or null while it has not resolved. */
    JSONObject answer() throws Exception {
        ShadowLooper.idleMainLooper();
        String js = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
        // Only fromNative scripts carry call results. Any other last script means no answer yet.
        if (js == null || !js.startsWith("window.Capacitor.fromNative(")) {
            return null;
        }
        JSONObject result = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        // An answer to an earlier call counts as none, so a stale result is not taken for this
        // one.
        return result.getString("callbackId").equals("" + callbackId) ? result.getJSONObject("data") : null;
    }
}
