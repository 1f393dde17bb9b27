package unnamed;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Starts the third-party SDKs that need the user's consent first (the X5 web core). Runs once;
 * force runs it again.
 */
public final class ThirdPartySdkInit {
    private static final ThirdPartySdkInit INSTANCE = new ThirdPartySdkInit();
    public boolean initialized;

    public static ThirdPartySdkInit getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean force) {
        if (initialized && !force) return;
        initialized = true;
        // The X5 core is fetched over Wi-Fi only; pages use the system WebView until it is there.
        QbSdk.setDownloadWithoutWifi(false);
        QbSdk.initX5Environment(application, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                AppUtils.log("ThirdPartySdkInit", "X5 core init finished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                AppUtils.log("ThirdPartySdkInit", "X5 view ready: " + isX5);
            }
        });
    }
}
