/*
 * Stand-in for RongCloud's push SDK (push), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.push.pushconfig;

/** Which phone makers' push services the app has keys for. */
public class PushConfig {
    private String appKey;
    private boolean hwPush;
    private String miAppId;
    private String miAppKey;
    private String oppoAppKey;
    private String oppoAppSecret;

    public String getAppKey() {
        return appKey;
    }

    public boolean isHWPushEnabled() {
        return hwPush;
    }

    public boolean isMiPushEnabled() {
        return miAppId != null && !miAppId.isEmpty() && miAppKey != null && !miAppKey.isEmpty();
    }

    public boolean isOppoPushEnabled() {
        return oppoAppKey != null && !oppoAppKey.isEmpty() && oppoAppSecret != null && !oppoAppSecret.isEmpty();
    }

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            config.hwPush = enable;
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            config.miAppId = appId;
            config.miAppKey = appKey;
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            config.oppoAppKey = appKey;
            config.oppoAppSecret = appSecret;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
