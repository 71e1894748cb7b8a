package com.tortelix.lovewidget.android;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * The app's start: Capacitor's web app activity, with the native IvanovCustom plugin registered
 * before the bridge is made.
 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate builds the bridge, or calls to IvanovCustom find no
        // plugin.
        registerPlugin(IvanovCustomCapacitorPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
