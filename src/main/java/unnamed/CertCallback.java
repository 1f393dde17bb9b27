package unnamed;

/**
 * The answer of a CA certificate action of AnalyticsManager: tag names the action ("showCert",
 * "downloadCert", ...), message is the certificate text, the result or what went wrong.
 */
public interface CertCallback {
    void onResult(String tag, String message);
}
