// Stand-in for the ad SDK's entry point (the ad SDK is an ad service and not served): init keeps
// the config it was handed, so its controller can be asked as the SDK would. No ads are shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdConfig getConfig() {
        return config;
    }
}
