/*
 * A shared screen for viewing or editing one profile text field; subclasses supply the minimum and
 * maximum length and the server field key. onViewCreated reads Reviewing, Editable and Input from
 * the arguments and picks one of three modes. Reviewing shows the text read-only, editable shows
 * the input box with a save menu, and the remaining case shows the text read-only with a tip.
 * Saving goes from the menu item through a length check and a confirm dialog to submit, which
 * sends setUserInfo. On success, loadUserInfo re-fetches the profile through SP and closes the
 * screen. inputText is the shared state: it is seeded from the arguments, kept in step with the
 * edit box, and sent by submit.
 */
package cn.fenvatec.app.usercenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.SetUserInfoResult;
import cn.fenvatec.app.result.UserInfoResult;

import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.AppUtils;
import unnamed.HostFragment;
import unnamed.ResponseCallback;
import unnamed.BaseFragmentPresenter;

/**
 * 设置擅长or简介
 */
public abstract class UCUserSSFragment extends HostFragment<BaseFragmentPresenter> {

    // 正在审核中
    public boolean reviewing = false;

    // 可编辑状态
    public boolean editable = false;

    // 录入的文字信息
    public String inputText = "";

    public UCUserSSFragment() {
        // Empty
    }

    /**
     * The minimum is enforced by checkInputLength; the maximum caps the edit box and is shown in
     * the counter; the field key is sent as "type".
     */
    public abstract int getMinLength();

    public abstract int getMaxLength();

    public abstract String getFieldKey();

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_ss, container, false);
    }

    /**
     * Returns false and shows a toast naming the minimum when the input is null, empty or too
     * short. Example: with the speciality minimum of 10, nine characters are rejected and ten
     * pass.
     */
    public final boolean checkInputLength(String input) {
        if (TextUtils.isEmpty(input) || input.length() < getMinLength()) {
            showToast(getResString(R.string.tip_text_j, getMinLength()));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends the cached name and doctor_id, the field key as "type" and the text as "context".
     * Nothing is sent when the length check fails or SP has no cached status info. The loading
     * dialog opens on request or waiting and closes on failure or on a null or unsuccessful
     * response.
     */
    public final void submit(String type) {
        if (checkInputLength(inputText)) {
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance2().getUserStatusInfo();
            if (userStatusInfo != null) {
                Map<String, String> param = new HashMap<>();
                param.put("name", userStatusInfo.getName());
                param.put("doctor_id", userStatusInfo.getDoctorId());
                param.put("type", type);
                param.put("context", inputText);
                request(AppCBSApi.class,
                        "setUserInfo",
                        param,
                        new ResponseCallback<SetUserInfoResult>() {
                            @Override
                            public void onRequest(ApiCall<SetUserInfoResult> request) {
                                AppUtils.log("UCUserSSFragment", request.toString());
                                showSimpleLoadDialog();
                            }

                            @Override
                            public void onWaiting(ApiCall<SetUserInfoResult> request) {
                                AppUtils.log("UCUserSSFragment", request.toString());
                                showSimpleLoadDialog();
                            }

                            @Override
                            public void onNoNetwork(ApiCall<SetUserInfoResult> request) {
                                showToast(getResString(R.string.dialog_text_m2));
                            }

                            @Override
                            public void onFailure(ApiCall<SetUserInfoResult> request, Throwable t) {
                                AppUtils.log("UCUserSSFragment", request.toString());
                                closeSimpleLoadDialog();
                                showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                            }

                            @Override
                            public void onResponse(ApiCall<SetUserInfoResult> request, SetUserInfoResult data) {
                                AppUtils.log("UCUserSSFragment", request.toString());
                                if (data != null) {
                                    // On success the loading dialog stays up while loadUserInfo
                                    // runs, and that call ends the screen.
                                    if (data.isSuccess()) {
                                        // 刷新用户信息
                                        loadUserInfo();
                                    } else {
                                        closeSimpleLoadDialog();
                                        showToast(data.getMsg());
                                    }
                                } else {
                                    closeSimpleLoadDialog();
                                    showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onMenuItemClick(int menu_id, final int item_id) {
        // Reacts only to the save item, and only when the text passes the length check. This shows
        // the toast before any dialog; submit checks again before sending.
        if (item_id == R.id.menu_id_save && checkInputLength(inputText)) {
            // 确认录入
            showConfirmDialog(Html.fromHtml(getResString(R.string.dialog_text_a2) + "<br />" + getResString(R.string.dialog_text_a21)),
                    getResString(R.string.dialog_text_b2),
                    getResString(R.string.dialog_text_c2),
                    new Runnable() {
                        @Override
                        public void run() {
                            // The field key comes from the subclass: "adept" for speciality,
                            // "intro" for introduction.
                            submit(getFieldKey());
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Nothing
                        }
                    },
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Nothing
                        }
                    }
            );
        }
    }

    /**
     * Re-fetches the profile through SP after a successful save. The screen finishes on any
     * response or failure, but stays open with a toast when there is no network.
     */
    public final void loadUserInfo() {
        SP.getInstance2().fetchUserInfo(
                this,
                new ResponseCallback<UserInfoResult>() {
                    @Override
                    public void onRequest(ApiCall<UserInfoResult> request) {
                        AppUtils.log("UCUserSSFragment", request.toString());
                    }

                    @Override
                    public void onWaiting(ApiCall<UserInfoResult> request) {
                        AppUtils.log("UCUserSSFragment", request.toString());
                    }

                    @Override
                    public void onNoNetwork(ApiCall<UserInfoResult> request) {
                        closeSimpleLoadDialog();
                        showToast(getResString(R.string.dialog_text_m2));
                    }

                    @Override
                    public void onFailure(ApiCall<UserInfoResult> request, Throwable t) {
                        AppUtils.log("UCUserSSFragment", request.toString());
                        finish();
                    }

                    @Override
                    public void onResponse(ApiCall<UserInfoResult> request, UserInfoResult data) {
                        AppUtils.log("UCUserSSFragment", request.toString());
                        finish();
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarBackEnabled(true);

        // 设置录入状态
        Bundle args = getArguments();
        // Without arguments, the defaults apply: not reviewing, not editable and empty text. That
        // leads to the read-only mode with the tip.
        if (args != null) {
            reviewing = args.getBoolean("Reviewing", false);
            editable = args.getBoolean("Editable", false);
            inputText = args.getString("Input", "");
        }

        TextView tip = findView(R.id.ss_tip);
        TextView tipInputNum = findView(R.id.ss_input_count);
        EditText input = findView(R.id.ss_input);
        TextView show = findView(R.id.ss_show);
        if (input != null && tipInputNum != null) {
            // Caps the edit box at getMaxLength characters, the same number shown as the counter's
            // denominator.
            NUtils.setMaxLength(input, getMaxLength());
            input.requestFocus();
            // The watcher is attached before the initial setText, so the argument text also passes
            // through it. Example: Input " abc " sets inputText to "abc" and the speciality
            // counter to 3/2000.
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Empty
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty
                }

                @Override
                public void afterTextChanged(Editable s) {
                    inputText = s.toString().trim();
                    // Counts the trimmed text, so leading and trailing spaces are not counted.
                    tipInputNum.setText(Html.fromHtml("<font color='#ff4000'>" + inputText.length() + "</font>" + "/" + getMaxLength()));
                }
            });
            // 设置显示内容
            input.setText(inputText);
            input.setSelection(inputText.length());
        }
        if (show != null) {
            // The read-only view is filled in every mode; the branches below only decide which
            // views are visible.
            show.setText(inputText);
        }
        // Reviewing is checked first, so a field under review is read-only even when editable is
        // true. The save menu is set only in the editable branch, so onMenuItemClick can see the
        // save item only in that mode.
        if (reviewing) {
            // 只能查看不能修改
            if (input != null) {
                input.setVisibility(View.GONE);
            }
            if (show != null) {
                show.setVisibility(View.VISIBLE);
            }
            if (tip != null) {
                tip.setVisibility(View.GONE);
            }
        } else if (editable) {
            setToolbarMenu(R.menu.menu_user_ss);
            if (input != null) {
                input.setVisibility(View.VISIBLE);
            }
            if (show != null) {
                show.setVisibility(View.GONE);
            }
            if (tip != null) {
                tip.setVisibility(View.GONE);
            }
        } else {
            // 只能查看不能修改
            if (input != null) {
                input.setVisibility(View.GONE);
            }
            if (show != null) {
                show.setVisibility(View.VISIBLE);
            }
            if (tip != null) {
                tip.setVisibility(View.VISIBLE);
            }
        }
    }

}
