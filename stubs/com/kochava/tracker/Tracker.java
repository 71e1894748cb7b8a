// Stand-in for Kochava's tracker (not served here, and its servers cannot be reached): it keeps the
// app guid it was started with and the identity links in memory and sends nothing.
package com.kochava.tracker;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final Tracker instance = new Tracker();

    public String appGuid;
    public final Map<String, String> identityLinks = new HashMap<>();

    public static Tracker getInstance() {
        return instance;
    }

    public void registerIdentityLink(String name, String value) {
        identityLinks.put(name, value);
    }

    public void startWithAppGuid(Context context, String appGuid) {
        this.appGuid = appGuid;
    }
}
