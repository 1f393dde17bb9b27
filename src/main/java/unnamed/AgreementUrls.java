/*
 * Each page address is built once, when the class initialises, by appending a fixed path to
 * H5_BASE. These values are computed at run time and are not compile-time constants. The property
 * must therefore be set before the class is first used, and changing it afterwards has no effect.
 */
package unnamed;

/**
 * Addresses of the app's web pages (agreements, guides, help). They live under one H5 base
 * address; the system property "h5.base.url" points it elsewhere.
 */
public final class AgreementUrls {
    private AgreementUrls() {
    }

    /**
     * The property's value is used exactly as given, so it must end with a slash. A base without
     * one would run straight into "h5/…". A present but empty value is kept; the default applies
     * only when the property is absent.
     */
    public static final String H5_BASE = System.getProperty("h5.base.url", "https://h5.service.example/");

    /**
     * Every page path starts with "h5/", so each address is H5_BASE followed by h5/ and the page's
     * own segment.
     */
    public static final String AGREEMENT_URL = H5_BASE + "h5/agreement";
    public static final String USER_AGREEMENT_URL = H5_BASE + "h5/user_agreement";
    public static final String SERVICE_AGREEMENT_URL = H5_BASE + "h5/service_agreement";
    public static final String PRIVACY_POLICY_URL = H5_BASE + "h5/privacy_policy";
    public static final String POLICY_URL = H5_BASE + "h5/policy";
    public static final String PROTOCOL = H5_BASE + "h5/protocol";
    public static final String AUTHORIZE_URL = H5_BASE + "h5/authorize";
    public static final String AUTH_URL = H5_BASE + "h5/auth";
    public static final String BANK_CARD_URL = H5_BASE + "h5/bank_card";
    public static final String HELP_URL = H5_BASE + "h5/help";
    public static final String SANDBOX_URL = H5_BASE + "h5/sandbox";
    public static final String INTEREST_URL = H5_BASE + "h5/interest";
    public static final String CONSULT_ACTIVITY_URL = H5_BASE + "h5/consult_activity";
    public static final String PRES_HOME_URL = H5_BASE + "h5/pres_home";
    public static final String USER_STATUS_TRY_URL = H5_BASE + "h5/user_status_try";
    public static final String VOICE_ANSWER_URL = H5_BASE + "h5/voice_answer";
    public static final String VOICE_ANSWER_GUIDE_URL = H5_BASE + "h5/voice_answer_guide";
    public static final String TEXT_ANSWER_URL = H5_BASE + "h5/text_answer";
    public static final String TEXT_ANSWER_GUIDE_URL = H5_BASE + "h5/text_answer_guide";
    public static final String VIDEO_RECORD_EXAMPLE = H5_BASE + "h5/video_record_example";
    public static final String HANDWRITTEN_URL = H5_BASE + "h5/handwritten";
    public static final String MYKPZL_URL = H5_BASE + "h5/mykpzl";
    public static final String KPGXZ_URL = H5_BASE + "h5/kpgxz";
}
