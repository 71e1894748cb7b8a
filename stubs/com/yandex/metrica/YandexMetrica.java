// Stand-in for AppMetrica (the served library takes only UUID keys, and its servers cannot be
// reached): it keeps the configuration it was activated with in memory and sends nothing.
package com.yandex.metrica;

import android.content.Context;

public class YandexMetrica {
    public static YandexMetricaConfig activeConfig;

    public static void activate(Context context, YandexMetricaConfig config) {
        activeConfig = config;
    }
}
