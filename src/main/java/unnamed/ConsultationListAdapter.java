/*
 * Shows a list of consultation orders followed by one footer row, with a live countdown for some
 * of them. setConsultations replaces the list and reseeds a map from order id to remaining
 * seconds. That map is shared by reference with every item holder and guarded by a static lock.
 * refreshCountdown decrements every entry, rebinds all rows and broadcasts the ids that just
 * reached zero to the host fragment. The from string chooses what a row shows: "1" and "4" show
 * amount, unread badge and countdown, "2" shows last time without amount, and "3" shows amount and
 * over time. Tapping a row's action view opens either a history web page or the IM detail screen.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.result.ConsListResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.im.IM;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConsultationListAdapter extends RecyclerView.Adapter implements HostAttachable {

    /**
     * Monitor shared by refreshCountdown and bindCountdownLabel so a bind never reads
     * surplusSeconds in the middle of the decrement loop.
     */
    public static final byte[] LOCK = {0};

    /**
     * The host is held softly; every use checks for null, and text falls back to raw values when
     * the host is gone.
     */
    public SoftReference<HostFragment> hostRef = new SoftReference<>(null);
    public String from;
    public List<ConsListResult.Consultation> consultations = new ArrayList<>();
    /**
     * Keyed by consultation id; values can sit at -1 after a refresh, so every reader clamps to
     * zero.
     */
    public Map<String, Integer> surplusSeconds = new HashMap<>();

    public static byte[] getLock() {
        return LOCK;
    }

    public static class ConsultationViewHolder extends RecyclerView.ViewHolder {

        public SoftReference<HostFragment> hostRef;
        /**
         * The same map instance as the adapter's, so decrements made by refreshCountdown are seen
         * on the next bind.
         */
        public Map<String, Integer> surplusSeconds;

        public ConsultationViewHolder(View itemView, HostFragment hostFragment, Map<String, Integer> seconds) {
            super(itemView);
            hostRef = new SoftReference<>(hostFragment);
            surplusSeconds = seconds;

            View itemAction = itemView.findViewById(cn.fenvatec.common.R.id.item_action);
            if (itemAction != null) {
                // The listener is attached once per holder; it reads the consultation and source
                // from view tags set in bind, so it always acts on the row currently bound.
                itemAction.setOnClickListener(this::onActionClick);
            }
        }

        private void onActionClick(View view) {
            // Clicks do nothing while IM reports no connection.
            if (!IM.isConnected()) {
                return;
            }

            ConsListResult.Consultation consultation = (ConsListResult.Consultation) view.getTag(R.id.id_consultation);
            // A recycled view bound with a null consultation carries a null tag, which ends the
            // click here.
            if (consultation == null) return;

            HostFragment host = hostRef == null ? null : hostRef.get();
            if (host == null) return;

            // The source tag may be missing; it is sent as an empty string in that case.
            String source = (String) view.getTag(R.id.id_consultation_from);

            // 检查IM连接状态
            if (!IM.isConnected()) {
                host.sendLocalBroadcast("CheckIMConnectionStatus", null);
            }

            FragmentActivity activity = host.getActivity();
            // Both destinations need a BaseActivity; clicks from any other activity type have no
            // effect.
            if (activity instanceof BaseActivity) {
                String historyUrl = consultation.getHistoryUrl();

                // 如果有历史记录URL，直接跳转
                if (!TextUtils.isEmpty(historyUrl)) {
                    SimpleWebFragment.open((BaseActivity) activity, historyUrl);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("From", source != null ? source : "");
                    bundle.putString("IMUserId", consultation.getIMUserId());
                    bundle.putString("Name", consultation.getName());
                    bundle.putString("OrderId", consultation.getId());
                    bundle.putString("OrderNo", consultation.getOrderNo());
                    bundle.putString("PatientId", consultation.getPatientId());
                    bundle.putInt("Gender", consultation.getSex());
                    bundle.putInt("Age", consultation.getAge());

                    // 启动详情页
                    IM.getInstance().startIMConsDetailFragment(activity, consultation.getIMUserId(), bundle);
                }
            }
        }

        /**
         * Splits seconds into days, hours, minutes and seconds, starting from the largest non-zero
         * unit; 90061 gives 1 second, 1501 minutes → 1 minute, 25 hours → 1 hour, 1 day, so
         * "1天1小时1分1秒". Lower zero units are still printed, e.g. 3600 gives "1小时0分0秒". Zero or
         * negative input returns "0秒" without the font tag.
         */
        public final String formatSurplusTime(int seconds) {
            int remaining = seconds < 0 ? 0 : seconds;
            if (remaining == 0) {
                return "0秒";
            }

            int sec = remaining % 60;
            int temp = remaining / 60;
            int min = temp % 60;
            temp = temp / 60;
            int hour = temp % 24;
            int day = temp / 24;

            if (day > 0) {
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d天%d小时%d分%d秒</font>", day, hour, min, sec);
            } else if (hour > 0) {
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d小时%d分%d秒</font>", hour, min, sec);
            } else if (min > 0) {
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d分%d秒</font>", min, sec);
            } else if (sec > 0) {
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d秒</font>", sec);
            }

            return "0秒";
        }

        /**
         * Sets the time label for the static states. For "1" and "4" it shows the formatted pay
         * time, or the raw create time when the host is gone. "2" uses the last time and "3" the
         * over time. Any other from value leaves the label as a previous bind left it.
         */
        public final void bindTimeLabel(ConsListResult.Consultation consultation, String from) {
            HostFragment host = hostRef == null ? null : hostRef.get();
            TextView itemTime = itemView.findViewById(R.id.item_time);

            if (itemTime != null) {
                if ("4".equals(from) || "1".equals(from)) {
                    String time = consultation.getCreateTime();
                    itemTime.setText(host == null ? time
                            : host.getResString(R.string.consultation_list_time_a, consultation.getPayTime()));
                }

                if ("2".equals(from)) {
                    String time = consultation.getLastTime();
                    itemTime.setText(host == null ? time : host.getResString(R.string.consultation_list_time_b, time));
                }

                if ("3".equals(from)) {
                    String time = consultation.getOverTime();
                    itemTime.setText(host == null ? time : host.getResString(R.string.consultation_list_time_c, time));
                }
            }
        }

        /**
         * For "1" and "4", reads the remaining seconds under the lock, clamps them at zero, and
         * wraps formatSurplusTime's HTML in a second font tag inside the host's template.
         * Html.fromHtml then parses it, so the color shows. Without a host, the create time is
         * shown instead.
         */
        public final void bindCountdownLabel(ConsListResult.Consultation consultation, String from) {
            HostFragment host = hostRef == null ? null : hostRef.get();
            TextView itemTime = itemView.findViewById(R.id.item_time);

            if (itemTime != null) {
                // "4" 和 "1" 显示倒计时
                if ("4".equals(from) || "1".equals(from)) {
                    int seconds = 0;

                    // 从共享数据中获取剩余秒数
                    synchronized (ConsultationListAdapter.getLock()) {
                        Integer surplus = surplusSeconds.get(consultation.getId());
                        if (surplus != null) {
                            seconds = surplus;
                        }
                        seconds = Math.max(seconds, 0);
                    }

                    CharSequence timeText = host == null ? consultation.getCreateTime() :
                            Html.fromHtml(host.getResString(R.string.consultation_list_time_d,
                                    "<font color='#f24d4d'>" + formatSurplusTime(seconds) + "</font>"));
                    itemTime.setText(timeText);
                }

                // 其他状态显示普通时间
                if ("2".equals(from)) {
                    String time = consultation.getLastTime();
                    itemTime.setText(host == null ? time : host.getResString(R.string.consultation_list_time_b, time));
                }

                if ("3".equals(from)) {
                    String time = consultation.getOverTime();
                    itemTime.setText(host == null ? time : host.getResString(R.string.consultation_list_time_c, time));
                }
            }
        }

        @SuppressLint("SetTextI18n")
        public void bind(ConsListResult.Consultation consultation, String from) {
            // 设置Action按钮的标签
            View itemAction = itemView.findViewById(cn.fenvatec.common.R.id.item_action);
            if (itemAction != null) {
                itemAction.setTag(R.id.id_consultation, consultation);
                itemAction.setTag(R.id.id_consultation_from, from);
            }

            // For a null consultation the other widgets keep whatever the previous bind set.
            if (consultation == null) {
                return;
            }

            HostFragment host;

            // 设置患者姓名
            TextView itemName = itemView.findViewById(R.id.item_name);
            if (itemName != null) {
                String name = consultation.getName();
                if (TextUtils.isEmpty(name)) {
                    itemName.setText("");
                } else {
                    itemName.setText(name);
                }
            }

            // 设置性别标签
            TextView itemSex = itemView.findViewById(R.id.item_sex);
            if (itemSex != null) {
                // Sex value 2 selects the selected state and the tip51 text; every other value,
                // including unknown ones, gets tip50.
                if (consultation.getSex() == 2) {
                    itemSex.setSelected(true);
                    itemSex.setText(R.string.consultation_tip51);
                } else {
                    itemSex.setSelected(false);
                    itemSex.setText(R.string.consultation_tip50);
                }
            }

            // 设置年龄
            TextView itemAge = itemView.findViewById(R.id.item_age);
            if (itemAge != null) {
                String ageStr = consultation.getAgeStr();
                // A ready-made age string wins; otherwise the numeric age is formatted into the
                // tip52 template.
                itemAge.setText(TextUtils.isEmpty(ageStr) ? itemAge.getContext().getString(R.string.consultation_tip52, consultation.getAge()) : ageStr);
                if (consultation.getSex() == 2) {
                    itemAge.setSelected(true);
                } else {
                    itemAge.setSelected(false);
                }
            }

            // 按是否快速问诊切换类型标签
            View itemTypeA = itemView.findViewById(R.id.item_type_a);
            if (itemTypeA != null) {
                // The two type badges always show opposite states, and INVISIBLE keeps the layout
                // space of the hidden one.
                itemTypeA.setVisibility(consultation.isFastCons() ? View.INVISIBLE : View.VISIBLE);
            }

            View itemTypeB = itemView.findViewById(R.id.item_type_b);
            if (itemTypeB != null) {
                itemTypeB.setVisibility(consultation.isFastCons() ? View.VISIBLE : View.INVISIBLE);
            }

            host = hostRef == null ? null : hostRef.get();
            TextView rmbLabel = itemView.findViewById(R.id.rmb_label);
            TextView newMessage = itemView.findViewById(R.id.item_new_message);

            // "1"、"3"、"4" 显示金额和未读消息
            if ("1".equals(from) || "3".equals(from) || "4".equals(from)) {
                if (rmbLabel != null) {
                    rmbLabel.setVisibility(View.VISIBLE);
                    // "¥" is the fallback prefix when the host is no longer reachable.
                    String rmb = host == null ? "¥" : host.getResString(cn.fenvatec.common.R.string.rmb);
                    rmbLabel.setText(rmb + consultation.getOrderAmount());
                }

                if (newMessage != null) {
                    if (consultation.getUnreadCount() > 0) {
                        newMessage.setVisibility(View.VISIBLE);
                    } else {
                        newMessage.setVisibility(View.GONE);
                    }
                }
            }

            // "2" 只显示未读消息
            if ("2".equals(from)) {
                if (rmbLabel != null) {
                    rmbLabel.setVisibility(View.GONE);
                }

                if (newMessage != null) {
                    if (consultation.getUnreadCount() > 0) {
                        newMessage.setVisibility(View.VISIBLE);
                    } else {
                        newMessage.setVisibility(View.GONE);
                    }
                }
            }

            // 设置问诊描述
            TextView itemDesc = itemView.findViewById(R.id.item_desc);
            if (itemDesc != null) {
                itemDesc.setText(consultation.getIllDesc());
            }

            // 绑定时间标签
            if (!"4".equals(from) && !"1".equals(from)) {
                bindTimeLabel(consultation, from);
            } else {
                bindCountdownLabel(consultation, from);
            }
        }
    }

    public static class ConsultationFooterViewHolder extends RecyclerView.ViewHolder {

        public ConsultationFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void attachHost(HostFragment fragment) {
        // Holders created before this call keep their own reference to the earlier host.
        this.hostRef = new SoftReference<>(fragment);
    }

    /**
     * Clamps each entry to zero and then subtracts one, so only a 1 → 0 step counts as expiry. An
     * entry at 0 or below becomes -1 and stays there on later calls, e.g. 1 → 0 (reported), then
     * -1, then -1 again, never reported twice.
     */
    public void refreshCountdown() {
        StringBuilder expiredIds = new StringBuilder();
        boolean hasExpired = false;

        synchronized (LOCK) {
            Iterator<String> iterator = surplusSeconds.keySet().iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                Integer currentSeconds = surplusSeconds.get(id);
                int current = currentSeconds == null ? 0 : currentSeconds;
                current = Math.max(current, 0);

                // 倒计时减一
                int newSeconds = current - 1;

                // 秒数为0时添加到过期列表
                if (newSeconds == 0) {
                    // Ids are comma-joined with a trailing comma, e.g. "a,b,".
                    expiredIds.append(id).append(",");
                }

                hasExpired |= newSeconds == 0;
                surplusSeconds.put(id, newSeconds);
            }
        }

        // 通知更新UI
        notifyDataSetChanged();

        // 如果有过期的订单，通知宿主刷新状态
        if (hasExpired) {
            HostFragment host = hostRef == null ? null : hostRef.get();
            // When the host is gone, the expiry broadcast is silently skipped even though the map
            // was updated.
            if (host != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Timeout", true);
                bundle.putString("IDs", expiredIds.toString());
                host.sendLocalBroadcast("RefreshConsultationStatus", bundle);
            }
        }
    }

    /**
     * A null list empties the adapter. The countdown map is rebuilt from scratch, so countdowns
     * restart from each order's surplus seconds. If ids repeat, the later order's value wins.
     */
    public void setConsultations(List<ConsListResult.Consultation> list, String from) {
        this.from = from;
        consultations.clear();

        if (list != null) {
            consultations.addAll(list);
        }

        // 重置倒计时数据
        surplusSeconds.clear();
        for (ConsListResult.Consultation consultation : consultations) {
            surplusSeconds.put(consultation.getId(), consultation.getSurplusSecond());
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // 有数据时显示列表+底部视图
        return consultations.size() <= 0 ? 0 : consultations.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 0: 列表项  1: 底部视图
        return (position >= 0 && position < consultations.size()) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {
        // Footer holders are not bound.
        if (vh instanceof ConsultationViewHolder) {
            ConsultationViewHolder holder = (ConsultationViewHolder) vh;
            holder.bind(consultations.get(pos), from);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_consultation_recycler_item,
                    parent,
                    false
            );
            // Each holder captures the host at creation time; if it is null then, that holder
            // always uses the raw-text fallbacks.
            return new ConsultationViewHolder(itemView, hostRef.get(), surplusSeconds);
        } else {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_consultation_recycler_item_bottom,
                    parent,
                    false
            );
            return new ConsultationFooterViewHolder(footerView);
        }
    }
}
