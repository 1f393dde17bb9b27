package unnamed;

/**
 * What the app tells ApiManager about itself.
 */
public final class ApiOptions {
    private ApiOptions() {
    }

    public interface Provider {
        /** The folder where request logs go in a debuggable build. */
        String getLogFolder(String packageName);

        /** The device id sent as IMEI in getDeviceInfo. */
        String getDeviceId();
    }
}
