package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.fenvatec.app.ca.CACertSettingFragment;
import cn.org.bjca.sdk.core.CertSdk;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.yl.beijing.xijingid.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;

/**
 * The app's wrapper over the CA signing SDK (BJCA): the doctor's signing certificate, its PIN and
 * finger signing, and the certificate check before a prescription is written. Each certificate
 * action answers its CertCallback once, tagged with the action's name.
 */
public final class AnalyticsManager {

    /** The consultation of the page that passed the certificate check. */
    public interface CheckCallback {
        void onChecked(String orderNo, String patientId);
    }

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app, String appId, boolean debug) {
        CertSdk.getInstance().init(app, appId, debug);
    }

    /** The SDK's own screens get the app's status bar colour. */
    public void attach(Activity activity) {
        activity.getWindow().setStatusBarColor(BaseApplication.getInstance().getStatusBarColor());
    }

    /** On logout: the certificate and PIN of the doctor who leaves are forgotten. */
    public void reset() {
        clearCert();
        clearSignPin();
    }

    /**
     * Passes (with the page's OrderNo and PatientId extras) only when a valid certificate is here;
     * otherwise the doctor is asked to get one first.
     */
    public void check(final Activity activity, CheckCallback callback) {
        if (hasCert()) {
            Intent intent = activity.getIntent();
            callback.onChecked(intent.getStringExtra("OrderNo"), intent.getStringExtra("PatientId"));
        } else if (activity instanceof BaseActivity) {
            final BaseActivity<?> page = (BaseActivity<?>) activity;
            page.showConfirmDialog(page.getString(R.string.ca_check_no_cert), page.getString(R.string.ca_check_goto),
                    () -> page.startFragment(CACertSettingFragment.class, null), null);
        }
    }

    public boolean hasCert() {
        return CertSdk.getInstance().existsCert();
    }

    public void showCert(BaseActivity<?> activity, CertCallback callback) {
        callback.onResult("showCert", CertSdk.getInstance().getCertInfo());
    }

    public void downloadCert(BaseActivity<?> activity, String phone, CertCallback callback) {
        CertSdk.getInstance().downloadCert(activity, phone, answer("downloadCert", callback));
    }

    public void updateCert(BaseActivity<?> activity, CertCallback callback) {
        CertSdk.getInstance().updateCert(activity, answer("updateCert", callback));
    }

    public void sign(HostFragment<?> fragment, CertCallback callback, String... uids) {
        CertSdk.getInstance().sign(fragment.getActivity(), uids, answer("sign", callback));
    }

    /** The openId of the certificate removed ("" when there was none). */
    public String clearCert() {
        return CertSdk.getInstance().clearCert();
    }

    public boolean clearSignPin() {
        return CertSdk.getInstance().clearPin();
    }

    public void resetPin(BaseActivity<?> activity, CertCallback callback) {
        CertSdk.getInstance().resetPin(activity, answer("resetPin", callback));
    }

    public void keepPin(BaseActivity<?> activity, int hours, CertCallback callback) {
        CertSdk.getInstance().keepPin(activity, hours, answer("keepPin", callback));
    }

    public boolean isKeepPin() {
        return CertSdk.getInstance().isPinKept();
    }

    public FingerSignState getFingerSignState() {
        return CertSdk.getInstance().getFingerSignState();
    }

    public void setFingerSignState(Fragment fragment, FingerSignState state, CertCallback callback) {
        CertSdk.getInstance().setFingerSignState(fragment.getActivity(), state, answer("setFingerSignState", callback));
    }

    private static CertSdk.ResultListener answer(final String tag, final CertCallback callback) {
        return (ok, message) -> callback.onResult(tag, message);
    }
}
