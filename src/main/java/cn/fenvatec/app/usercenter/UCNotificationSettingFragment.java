/*
 * Shows the sms, client and wx notification switches in a single list row and writes any change
 * back to the server. The fragment loads the settings once with state "0"; until that succeeds the
 * list has no rows, and on success it keeps the result and exposes one row. The row's holder sets
 * the switches from that result while suppressing its own listener. Any other change sends all
 * three switch states as a three-character string with state "1".
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.NotificationSettingResult;

import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.ResponseCallback;

public class UCNotificationSettingFragment extends BaseSimpleFragment<BaseFragmentPresenter, NotificationSettingResult, NotificationSettingResult> {

    /**
     * Last result of the load request; the row binds from it on every rebind.
     */
    public NotificationSettingResult settings;

    /**
     * Doubles as the row count: 0 before a successful load, 1 once settings have arrived. The
     * request and waiting callbacks reset it to 0 and redraw, so a reload hides the row until a
     * new result comes in.
     */
    public int loadState = 0;

    @Override
    public int getItemType(int position) {
        // The only row uses one layout, so every position gets type 1.
        return 1;
    }

    @Override
    public int getItemTotal() {
        return loadState;
    }

    @Override
    public BaseSimpleFragment.FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.view_notification_setting_switch, parent, false);
        return new SwitchHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SwitchHolder) {
            SwitchHolder holder1 = (SwitchHolder) holder;
            holder1.bindSettings(settings);
        } else {
            super.bindItem(holder, position);
        }
    }

    @Override
    public ApiCall<NotificationSettingResult> getRefreshRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("state", "0"); // 0-获取
        return ApiManager.getInstance().createCall(this, AppCBSApi.class, "getNotificationSetting", params);
    }

    @Override
    public void onRefreshRequest(ApiCall<NotificationSettingResult> call) {
        // Empties the list while a request is in flight, so switches from an older result can't be
        // seen or toggled.
        loadState = 0;
        notifyDataChanged();
    }

    @Override
    public void onRefreshWaiting(ApiCall<NotificationSettingResult> call) {
        loadState = 0;
        notifyDataChanged();
    }

    @Override
    public void onRefreshSuccess(ApiCall<NotificationSettingResult> call, NotificationSettingResult result) {
        // Setting loadState to 1 makes getItemTotal report one row; this method does not call
        // notifyDataChanged itself.
        settings = result;
        loadState = 1;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        setToolbarBackEnabled(true);
        setToolbarTitle(R.string.setting_menu_notification);

        // Pull-to-refresh and paging are off, so the load is started only here.
        setRefreshEnabled(false);
        setLoadMoreEnabled(false);
        refreshInternal(false);
    }

    /**
     * Listens to all three switches and saves on any change; suppressListener keeps the changes
     * this holder makes while binding from triggering a save.
     */
    public static class SwitchHolder extends BaseSimpleFragment.FragmentViewHolder implements CompoundButton.OnCheckedChangeListener {

        public boolean suppressListener = false;

        /**
         * Result most recently passed to bindSettings.
         */
        public NotificationSettingResult settings;

        public Switch smsSwitch;

        public Switch clientSwitch;

        public Switch wxSwitch;

        public SwitchHolder(View itemView) {
            super(itemView);

            smsSwitch = (Switch) itemView.findViewById(R.id.switch_sms);
            if (smsSwitch != null) {
                smsSwitch.setOnCheckedChangeListener(this);
            }

            clientSwitch = (Switch) itemView.findViewById(R.id.switch_client);
            if (clientSwitch != null) {
                clientSwitch.setOnCheckedChangeListener(this);
            }

            wxSwitch = (Switch) itemView.findViewById(R.id.switch_wx);
            if (wxSwitch != null) {
                wxSwitch.setOnCheckedChangeListener(this);
            }
        }

        public void bindSettings(NotificationSettingResult settings) {
            this.settings = settings;
            // A null or unsuccessful result leaves the switches as they are.
            if (this.settings == null || !this.settings.isSuccess()) return;

            if (smsSwitch != null) {
                // setChecked calls the listener only when the state actually changes, so the flag
                // is set exactly in that case and the listener clears it instead of saving.
                // Example: the switch is off and the result says on, so the flag becomes true,
                // setChecked fires onCheckedChanged once, and that resets the flag; if the state
                // already matches, the flag is false and no callback follows.
                suppressListener = smsSwitch.isChecked() != this.settings.isSMSOpen();
                smsSwitch.setChecked(this.settings.isSMSOpen());
            }

            if (clientSwitch != null) {
                suppressListener = clientSwitch.isChecked() != this.settings.isClientOpen();
                clientSwitch.setChecked(this.settings.isClientOpen());
            }

            if (wxSwitch != null) {
                suppressListener = wxSwitch.isChecked() != this.settings.isWXOpen();
                wxSwitch.setChecked(this.settings.isWXOpen());
            }
        }

        public final void saveSettings() {
            final HostFragment fg = getFragment();
            if (fg == null) return;

            // One character per switch, in the order sms, client, wx: '1' for on and '0' for off,
            // and a missing switch keeps '0'. Example: sms on, client off and wx on give "101".
            final StringBuilder state = new StringBuilder("000");
            if (smsSwitch != null) {
                state.setCharAt(0, smsSwitch.isChecked() ? '1' : '0');
            }
            if (clientSwitch != null) {
                state.setCharAt(1, clientSwitch.isChecked() ? '1' : '0');
            }
            if (wxSwitch != null) {
                state.setCharAt(2, wxSwitch.isChecked() ? '1' : '0');
            }
            Map<String, String> params = new HashMap<>();
            params.put("state", "1"); // 1-修改
            params.put("message_state", state.toString()); // 000：短信 + 客户端 + 微信
            // Uses the same endpoint as the load, told apart by state "1"; the full string is
            // sent, not just the switch that changed.
            fg.request(AppCBSApi.class, "getNotificationSetting", params,
                    new ResponseCallback<NotificationSettingResult>() {
                        // The response is not used to update the switches or the stored settings.
                        // Every outcome only closes the loading dialog opened by onRequest or
                        // onWaiting, after looking the fragment up again in case it is gone.
                        @Override
                        public void onResponse(ApiCall<NotificationSettingResult> call, NotificationSettingResult result) {
                            HostFragment fg = getFragment();
                            if (fg != null) fg.closeSimpleLoadDialog();
                        }

                        @Override
                        public void onFailure(ApiCall<NotificationSettingResult> call, Throwable e) {
                            HostFragment fg = getFragment();
                            if (fg != null) fg.closeSimpleLoadDialog();
                        }

                        @Override
                        public void onNoNetwork(ApiCall<NotificationSettingResult> call) {
                            HostFragment fg = getFragment();
                            if (fg != null) fg.closeSimpleLoadDialog();
                        }

                        @Override
                        public void onRequest(ApiCall<NotificationSettingResult> call) {
                            HostFragment fg = getFragment();
                            if (fg != null) fg.showSimpleLoadDialog();
                        }

                        @Override
                        public void onWaiting(ApiCall<NotificationSettingResult> call) {
                            HostFragment fg = getFragment();
                            if (fg != null) fg.showSimpleLoadDialog();
                        }
                    });
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A flagged change is consumed and skipped, so only the next change saves; every
            // unflagged change calls saveSettings.
            if (suppressListener) {
                suppressListener = false;
            } else {
                saveSettings();
            }
        }
    }
}
