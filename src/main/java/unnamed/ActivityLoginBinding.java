/*
 * Holds the views of the login layout, each looked up once by id in the constructor, together with
 * the binding of the included agreement row, which is passed in already built. The fields are
 * final, so a view the layout lacks stays null for the binding's whole life.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.yl.beijing.xijingid.R;

/**
 * Binding of activity_login: the views LoginActivity works with, found once at inflation.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
    public final TextView titleView;
    public final TextView passwordTab;
    public final TextView smsTab;
    public final LinearLayout passwordLayout;
    public final LinearLayout smsLayout;
    public final EditText usernameInput;
    public final EditText mobileInput;
    public final TextView sendCodeButton;
    public final EditText smsCodeInput;
    public final LinearLayout debugLayout;
    public final TextView devToolButton;
    public final TextView submitButton;
    public final TextView forgetPasswordButton;
    /**
     * The only child binding; ActivityLoginBindingImpl forwards rebinding, invalidation and
     * pending checks to it.
     */
    public final ContentLayoutBinding agreementLayout;

    /**
     * The 0 tells ViewDataBinding there are no local observable fields to track, so no field
     * change ever triggers a rebind here.
     */
    public ActivityLoginBinding(Object component, View root, ContentLayoutBinding agreementLayout) {
        super(component, root, 0);
        this.titleView = root.findViewById(R.id.title_view);
        this.passwordTab = root.findViewById(R.id.password_tab);
        this.smsTab = root.findViewById(R.id.sms_tab);
        this.passwordLayout = root.findViewById(R.id.password_layout);
        this.smsLayout = root.findViewById(R.id.sms_layout);
        this.usernameInput = root.findViewById(R.id.username_input);
        this.mobileInput = root.findViewById(R.id.mobile_input);
        this.sendCodeButton = root.findViewById(R.id.send_code_button);
        this.smsCodeInput = root.findViewById(R.id.sms_code_input);
        this.debugLayout = root.findViewById(R.id.debug_layout);
        this.devToolButton = root.findViewById(R.id.dev_tool_button);
        this.submitButton = root.findViewById(R.id.submit_button);
        this.forgetPasswordButton = root.findViewById(R.id.forget_password_button);
        this.agreementLayout = agreementLayout;
    }

    /**
     * With a null parent and attach false, the root is added to no view and gets no layout params,
     * so the caller must set getRoot() as its content itself.
     */
    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_login, null, false);
    }
}
