package unnamed;

import android.util.Log;

import cn.yl.beijing.xijingid.BuildConfig;

/**
 * Build and environment checks, and the app's log lines.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static String getBuildType() {
        return BuildConfig.BUILD_TYPE;
    }

    public static boolean isReleaseBuild() {
        return "release".equals(getBuildType());
    }

    public static boolean isTest() {
        return "test".equals(getBuildType());
    }

    public static boolean isDevBuild() {
        return !isReleaseBuild() && !isTest();
    }

    public static boolean isDebuggable() {
        return BuildConfig.DEBUG;
    }

    /** The API environment chosen in the developer tools (see AppConfig.getAppUrlType). */
    public static boolean isDevEnv() {
        return AppConfig.getInstance() != null && "develop".equals(AppConfig.getInstance().getAppUrlType());
    }

    public static boolean isTestEnv() {
        return AppConfig.getInstance() != null && "test".equals(AppConfig.getInstance().getAppUrlType());
    }

    /** Puts the API environment back to the one the build type gives. */
    public static void resetEnvironment() {
        AppConfig config = AppConfig.getInstance();
        if (config == null) return;
        if (isReleaseBuild()) config.setUrlTypeRelease();
        else if (isTest()) config.setUrlTypeTest();
        else config.setUrlTypeDevelop();
    }

    /** No device model is known to need the plain audio path. */
    public static boolean isRestrictedDevice() {
        return false;
    }

    /** No phone brand is known to need the plain audio path. */
    public static boolean isRestrictedBrand() {
        return false;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
