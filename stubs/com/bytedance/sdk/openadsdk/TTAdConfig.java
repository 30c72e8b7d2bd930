// Stand-in for the ad SDK's config (the ad SDK is an ad service and not served): the builder takes
// the calls MobileAds makes and keeps the app id and the controller.
package com.bytedance.sdk.openadsdk;

/**
 * Only the app id and controller reach the built config; app name, debug, theme, network types and
 * the other settings are ignored here, whereas the ad SDK's builder stores them.
 */
public class TTAdConfig {
    private final String appId;
    private final TTCustomController customController;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        customController = builder.customController;
    }

    public String getAppId() {
        return appId;
    }

    public TTCustomController getCustomController() {
        return customController;
    }

    public static class Builder {
        private String appId;
        private TTCustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            this.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
