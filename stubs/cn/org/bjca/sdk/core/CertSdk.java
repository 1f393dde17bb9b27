/*
 * STAND-IN for the BJCA signing SDK (cn.org.bjca.sdk.core; not served by any registry here), the
 * part that unnamed.AnalyticsManager calls. The CA service behind the SDK (issuing a doctor's
 * certificate, SMS checks, key escrow) is not rebuilt. This stand-in keeps one certificate in
 * memory: downloading it makes a fresh SM2 key pair through the BJCA soft crypto engine
 * (cn.org.bjca.wsecx, SM2 handed on to BouncyCastle) and a one-year validity, under a 6-digit
 * signing PIN that the user sets in a plain dialog. Signing, updating the certificate, keeping the
 * PIN and switching finger signing all ask that PIN in a dialog (or use a kept PIN that has not
 * expired); a wrong PIN, a missing or expired certificate fail. There is no fingerprint reader
 * here: finger signing can be switched on only where the device reports one, and the PIN is still
 * asked when signing.
 */
package cn.org.bjca.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.wsecx.soft.crypto.SoftCryptoEngine;
import cn.org.bjca.wsecx.soft.crypto.SoftSm2Engine;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class CertSdk {

    /** The answer of one call: ok, and a message for the user (or the result). */
    public interface ResultListener {
        void onResult(boolean ok, String message);
    }

    public static final long CERT_VALID_MILLIS = 365L * 24 * 3600 * 1000;
    public static final long HOUR_MILLIS = 3600L * 1000;

    private static final CertSdk INSTANCE = new CertSdk();

    public Context context;
    public String clientId;
    public boolean debug;

    public String phone;
    public String openId;
    public byte[] publicKey;
    public byte[] privateKey;
    public long notBefore;
    public long notAfter;
    public String pin;
    public long keepPinUntil;
    public FingerSignState fingerSignState = FingerSignState.off;

    public static CertSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String clientId, boolean debug) {
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.debug = debug;
    }

    /** A certificate is here and still valid. */
    public boolean existsCert() {
        long now = System.currentTimeMillis();
        return publicKey != null && now >= notBefore && now < notAfter;
    }

    public String getCertInfo() {
        if (!existsCert()) return "无证书";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        return String.format(Locale.CHINESE, "证书用户:%s\nOpenId:%s\n有效期:%s 至 %s\n公钥:%s",
                phone, openId, format.format(new Date(notBefore)), format.format(new Date(notAfter)),
                Base64.encodeToString(publicKey, Base64.NO_WRAP));
    }

    /** Issues a certificate for the phone number, under a PIN the user sets now. */
    public void downloadCert(Activity activity, final String phone, final ResultListener listener) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            listener.onResult(false, "手机号格式不正确");
            return;
        }
        askPin(activity, "设置6位数字签名密码", new PinListener() {
            @Override
            public void onPin(String input) {
                if (!input.matches("\\d{6}")) {
                    listener.onResult(false, "签名密码须为6位数字");
                    return;
                }
                CertSdk.this.phone = phone;
                openId = UUID.randomUUID().toString().replace("-", "");
                pin = input;
                keepPinUntil = 0;
                newKeys();
                listener.onResult(true, "证书下载成功");
            }
        }, listener);
    }

    /** Renews the keys and the validity of the certificate. */
    public void updateCert(Activity activity, final ResultListener listener) {
        verifyPin(activity, new Runnable() {
            @Override
            public void run() {
                newKeys();
                listener.onResult(true, "证书更新成功");
            }
        }, listener);
    }

    /** Signs each id with the certificate's key; the message lists id=signature (Base64). */
    public void sign(Activity activity, final String[] ids, final ResultListener listener) {
        if (ids == null || ids.length == 0) {
            listener.onResult(false, "无签名数据");
            return;
        }
        for (String id : ids) {
            if (TextUtils.isEmpty(id)) {
                listener.onResult(false, "签名数据为空");
                return;
            }
        }
        verifyPin(activity, new Runnable() {
            @Override
            public void run() {
                StringBuilder message = new StringBuilder("签名成功");
                SoftSm2Engine engine = new SoftSm2Engine();
                for (String id : ids) {
                    byte[] data = id.getBytes(StandardCharsets.UTF_8);
                    byte[] signature = engine.sign(privateKey, data);
                    byte[] status = SoftCryptoEngine.getInstance().verifySignature(0, data, signature, publicKey);
                    if (!Arrays.equals(status, new byte[4])) {
                        listener.onResult(false, "签名失败:" + id);
                        return;
                    }
                    message.append('\n').append(id).append('=').append(Base64.encodeToString(signature, Base64.NO_WRAP));
                }
                listener.onResult(true, message.toString());
            }
        }, listener);
    }

    /** Forgets the certificate and its PIN; the certificate's openId, or "" when there was none. */
    public String clearCert() {
        String id = publicKey == null ? "" : openId;
        phone = null;
        openId = null;
        publicKey = null;
        privateKey = null;
        notBefore = 0;
        notAfter = 0;
        pin = null;
        keepPinUntil = 0;
        fingerSignState = FingerSignState.off;
        return id;
    }

    /** Ends a kept PIN; false when there is no certificate whose PIN could be kept. */
    public boolean clearPin() {
        keepPinUntil = 0;
        return publicKey != null;
    }

    /** Sets a new PIN for the certificate. */
    public void resetPin(Activity activity, final ResultListener listener) {
        if (!existsCert()) {
            listener.onResult(false, "无证书");
            return;
        }
        askPin(activity, "设置新的6位数字签名密码", new PinListener() {
            @Override
            public void onPin(String input) {
                if (!input.matches("\\d{6}")) {
                    listener.onResult(false, "签名密码须为6位数字");
                    return;
                }
                pin = input;
                keepPinUntil = 0;
                listener.onResult(true, "签名密码已重设");
            }
        }, listener);
    }

    /** After the PIN is given once, signing asks none for the given hours. */
    public void keepPin(Activity activity, final int hours, final ResultListener listener) {
        if (hours <= 0) {
            listener.onResult(false, "免密时长须大于0小时");
            return;
        }
        askAndCheckPin(activity, new Runnable() {
            @Override
            public void run() {
                keepPinUntil = System.currentTimeMillis() + hours * HOUR_MILLIS;
                listener.onResult(true, String.format(Locale.CHINESE, "%d小时内签名免输密码", hours));
            }
        }, listener);
    }

    public boolean isPinKept() {
        return existsCert() && System.currentTimeMillis() < keepPinUntil;
    }

    public FingerSignState getFingerSignState() {
        return fingerSignState;
    }

    public void setFingerSignState(Activity activity, final FingerSignState state, final ResultListener listener) {
        final String done = state == FingerSignState.on ? "指纹签名已开启" : "指纹签名已关闭";
        if (state == fingerSignState) {
            // Already in effect: nothing to confirm.
            listener.onResult(true, done);
            return;
        }
        if (state == FingerSignState.on && (activity == null
                || !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))) {
            listener.onResult(false, "本机不支持指纹");
            return;
        }
        askAndCheckPin(activity, new Runnable() {
            @Override
            public void run() {
                fingerSignState = state;
                listener.onResult(true, done);
            }
        }, listener);
    }

    private void newKeys() {
        // 4-byte status, then X||Y (64 bytes) and d (32 bytes).
        byte[] keys = SoftCryptoEngine.getInstance().generateKeyPair();
        publicKey = Arrays.copyOfRange(keys, 4, 68);
        privateKey = Arrays.copyOfRange(keys, 68, 100);
        notBefore = System.currentTimeMillis();
        notAfter = notBefore + CERT_VALID_MILLIS;
    }

    /** Runs the action with a valid certificate, after the PIN unless one is kept. */
    private void verifyPin(Activity activity, Runnable action, ResultListener listener) {
        if (!existsCert()) {
            listener.onResult(false, "无证书");
        } else if (isPinKept()) {
            action.run();
        } else {
            askAndCheckPin(activity, action, listener);
        }
    }

    private void askAndCheckPin(Activity activity, final Runnable action, final ResultListener listener) {
        if (!existsCert()) {
            listener.onResult(false, "无证书");
            return;
        }
        askPin(activity, "请输入签名密码", new PinListener() {
            @Override
            public void onPin(String input) {
                if (input.equals(pin)) {
                    action.run();
                } else {
                    listener.onResult(false, "签名密码错误");
                }
            }
        }, listener);
    }

    private interface PinListener {
        void onPin(String input);
    }

    /** A plain PIN dialog; cancelling it fails the call. */
    private void askPin(Activity activity, String title, final PinListener pinListener, final ResultListener listener) {
        if (activity == null || activity.isFinishing()) {
            listener.onResult(false, "页面已关闭");
            return;
        }
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton("确定", (dialog, which) -> pinListener.onPin(input.getText().toString()))
                .setNegativeButton("取消", (dialog, which) -> listener.onResult(false, "已取消"))
                .setOnCancelListener(dialog -> listener.onResult(false, "已取消"))
                .show();
    }
}
