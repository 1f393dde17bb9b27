/*
 * Wires four buttons to certificate calls on AnalyticsManager. Each call gets the hosting
 * BaseActivity and the one shared callback. updateCertState is the single place that reads hasCert
 * and decides which buttons show. It runs once when the view is built and again after every
 * callback result.
 */
package cn.fenvatec.app.ca;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.UserInfoResult;
import cn.yl.beijing.xijingid.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.AnalyticsManager;
import unnamed.BaseFragmentPresenter;
import unnamed.CertCallback;
import unnamed.HostFragment;

/**
 * CA证书设置（用户中心打开）：显示本机是否已有签名证书；没有时用绑定的手机号下载，有时可查看、
 * 更新证书或重设签名密码。证书操作都交给 AnalyticsManager（CA 签名）。
 */
public class CACertSettingFragment extends HostFragment<BaseFragmentPresenter> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ca_cert_setting, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.uc_ca_cert_title);
        setToolbarBackEnabled(true);
        findView(R.id.ca_cert_download).setOnClickListener(v -> {
            UserInfoResult.UserStatusInfo statusInfo = SP.getInstance2().getUserStatusInfo();
            // A missing status record and an empty mobile number both end in the no-phone toast
            // instead of a download attempt.
            String phone = statusInfo == null ? "" : statusInfo.getMobile();
            if (TextUtils.isEmpty(phone)) {
                showToast(getResString(R.string.uc_ca_cert_no_phone));
            } else if (getActivity() instanceof BaseActivity) {
                AnalyticsManager.getInstance().downloadCert((BaseActivity) getActivity(), phone, certCallback);
            }
        });
        findView(R.id.ca_cert_show).setOnClickListener(v -> {
            if (getActivity() instanceof BaseActivity) {
                AnalyticsManager.getInstance().showCert((BaseActivity) getActivity(), certCallback);
            }
        });
        findView(R.id.ca_cert_update).setOnClickListener(v -> {
            if (getActivity() instanceof BaseActivity) {
                AnalyticsManager.getInstance().updateCert((BaseActivity) getActivity(), certCallback);
            }
        });
        findView(R.id.ca_cert_reset_pin).setOnClickListener(v -> {
            if (getActivity() instanceof BaseActivity) {
                AnalyticsManager.getInstance().resetPin((BaseActivity) getActivity(), certCallback);
            }
        });
        // Runs after the listeners are set, so the first screen already reflects hasCert.
        updateCertState();
    }

    /** The answer of a certificate action: shown, then the state is read again. */
    public final CertCallback certCallback = new CertCallback() {
        @Override
        public void onResult(String tag, String message) {
            // A null or empty message shows no toast. The state is re-read either way, so the
            // buttons match hasCert after a failed action too.
            if (!TextUtils.isEmpty(message)) showToast(message);
            updateCertState();
        }
    };

    public final void updateCertState() {
        // hasCert is the only input. True shows view, update and reset PIN and hides download;
        // false does the reverse, so exactly one group is visible.
        boolean hasCert = AnalyticsManager.getInstance().hasCert();
        TextView state = findView(R.id.ca_cert_state);
        if (state != null) state.setText(hasCert ? R.string.uc_ca_cert_state_ok : R.string.uc_ca_cert_state_none);
        int withCert = hasCert ? View.VISIBLE : View.GONE;
        findView(R.id.ca_cert_download).setVisibility(hasCert ? View.GONE : View.VISIBLE);
        findView(R.id.ca_cert_show).setVisibility(withCert);
        findView(R.id.ca_cert_update).setVisibility(withCert);
        findView(R.id.ca_cert_reset_pin).setVisibility(withCert);
    }
}
