/*
 * Shows one month of income as a list of per-day rows. onContentViewCreated takes year and month
 * from the "Date" argument or the current calendar, then starts a refresh. getRefreshRequest sends
 * them as a "month" parameter, and onRefreshSuccess fills the sum view and the profits list that
 * getItemTotal and bindItem read. Clicking a DayViewHolder row expands or collapses it and records
 * expanded dates in the static selectedDates list, which bind reads so that recycled rows redraw
 * in the right state. Picking a new month from the menu clears those selections and refreshes.
 */
package cn.fenvatec.app.income;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SimpleDateSelector;
import cn.fenvatec.app.result.DayProfitResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;

/**
 * 收入详情 fragment
 */
public class ICMonthDetailFragment //
        extends BaseSimpleFragment<BaseFragmentPresenter, DayProfitResult, DayProfitResult> {

    /**
     * Year and month are kept as strings exactly as received, so their format depends on the
     * source: the calendar path gives March as "3", while a "Date" argument gives the two
     * characters at positions 5-6, such as "03".
     */
    public String year;
    public String month;
    /**
     * Set only from the "Day" argument. bindItem joins it with month as "month/day" (month "3" and
     * day "15" give "3/15"), and a row whose date equals that string opens expanded. With no
     * arguments at all it stays null and the string ends in "/null".
     */
    public String day;

    /**
     * 获取 年 信息
     *
     * @param f fragment
     * @return year
     */
    public static String getYear(ICMonthDetailFragment f) {
        return f.year;
    }

    /**
     * 设置 年度 信息
     *
     * @param f    fragment
     * @param year 年度
     * @return year
     */
    public static String setYear(ICMonthDetailFragment f, String year) {
        // Stores the value and returns it; the month selector's listener uses this together with
        // setMonth before it rebuilds the title.
        f.year = year;
        return f.year;
    }

    /**
     * 获取 月 信息
     *
     * @param f fragment
     * @return month
     */
    public static String getMonth(ICMonthDetailFragment f) {
        return f.month;
    }

    /**
     * 设置 月度 信息
     *
     * @param f     fragment
     * @param month 月度
     * @return month
     */
    public static String setMonth(ICMonthDetailFragment f, String month) {
        f.month = month;
        return f.month;
    }

    // 收入列表
    public List<DayProfitResult.Profit> profits = new ArrayList<>();

    // 选中的 日期
    public static List<String> selectedDates = new ArrayList<>();

    /**
     * 获取 选中的 日期
     *
     * @return 日期列表
     */
    public static List getSelectedDates() {
        // This returns the shared static list itself, so callers add to and remove from it
        // directly. It is cleared when the content view is created and when a month is selected.
        return ICMonthDetailFragment.selectedDates;
    }

    /**
     * day view holder
     */
    public static class DayViewHolder extends BaseSimpleFragment.FragmentViewHolder {

        /** The layout's compound drawables of the entry, kept to put back on a recycled row. */
        private static Drawable[] drawablesOf(View itemView, int id) {
            // If the layout has no view with this id, the result is null and bind never restores
            // drawables for that entry. Otherwise the array holds four entries in left, top,
            // right, bottom order.
            TextView money = itemView.findViewById(id);
            return money != null ? money.getCompoundDrawables() : null;
        }

        /**
         * These are captured in the constructor, before any bind can clear them. That way they
         * still hold the layout's own icons when a recycled row needs them back.
         */
        private final Drawable[] vaDrawables;
        private final Drawable[] wordAskDrawables;
        private final Drawable[] mzDrawables;
        private final Drawable[] ugcDrawables;

        /**
         * constructor
         *
         * @param itemView item view
         */
        public DayViewHolder(View itemView) {
            super(itemView);
            // The click listener reads views through this captured root, so it always acts on the
            // row's current contents.
            final View root = this.itemView;
            vaDrawables = drawablesOf(itemView, R.id.sub_item_d_money);
            wordAskDrawables = drawablesOf(itemView, R.id.sub_item_j_money);
            mzDrawables = drawablesOf(itemView, R.id.sub_item_k_money);
            ugcDrawables = drawablesOf(itemView, R.id.sub_item_m_money);
            // Each row starts collapsed; bind then sets the real state for the profit it shows.
            itemView.findViewById(R.id.sub_item_detail_container).setVisibility(View.GONE);
            itemView.findViewById(cn.fenvatec.common.R.id.item_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View icon = root.findViewById(R.id.item_icon);
                    final View detailContainer = root.findViewById(R.id.sub_item_detail_container);
                    final TextView dateView = root.findViewById(R.id.item_date);
                    final TextView moneyLabelView = root.findViewById(R.id.item_money_label);
                    final TextView moneyView = root.findViewById(R.id.item_money);
                    // The current visibility decides the direction of the toggle: a hidden
                    // container means this click opens the row.
                    boolean open = detailContainer.getVisibility() == View.GONE;
                    if (open) {
                        // show
                        icon.setSelected(true);
                        detailContainer.setVisibility(View.VISIBLE);
                        // The tag holds the row's date, set in bind. Adding skips dates already
                        // present, so remove below drops the only occurrence.
                        if (!ICMonthDetailFragment.getSelectedDates().contains(icon.getTag())) {
                            // The cast relies on bind having set the tag to profit.getDate()
                            // before any click can happen.
                            ICMonthDetailFragment.getSelectedDates().add((String) icon.getTag());
                        }
                        final BaseSimpleFragment f = getFragment();
                        if (f != null) {
                            // Only the opening path notifies the fragment and sends the tracking
                            // event. Collapsing does neither, and nothing happens when the holder
                            // has no fragment.
                            f.updateItem(root, 0, dpToPx(180.0F));
                            f.trackEvent("320002");
                        }

                        if (dateView != null) {
                            // Expanded rows use the opaque colour 0xff43adc8 and collapsed rows
                            // use 0xff222222. bind applies the same pair, so a colour change must
                            // be made in both places.
                            dateView.setTextColor(0xff43adc8);
                        }

                        if (moneyLabelView != null) {
                            moneyLabelView.setTextColor(0xff43adc8);
                        }

                        if (moneyView != null) {
                            moneyView.setTextColor(0xff43adc8);
                        }

                    } else {
                        // hide
                        icon.setSelected(false);
                        detailContainer.setVisibility(View.GONE);
                        // List.remove(Object) drops the first equal element. Because the add above
                        // never inserts duplicates, this clears the date entirely.
                        ICMonthDetailFragment.getSelectedDates().remove((String) icon.getTag());

                        if (dateView != null) {
                            dateView.setTextColor(0xff222222);
                        }

                        if (moneyLabelView != null) {
                            moneyLabelView.setTextColor(0xff222222);
                        }

                        if (moneyView != null) {
                            moneyView.setTextColor(0xff222222);
                        }
                    }
                }
            });
        }

        @SuppressLint("SetTextI18n")
        public void bind(final DayProfitResult.Profit profit, String date) {
            // Views are looked up again on every bind rather than cached in the holder.
            View icon = itemView.findViewById(R.id.item_icon);
            View detailContainer = itemView.findViewById(R.id.sub_item_detail_container);

            TextView dateView = itemView.findViewById(R.id.item_date);
            if (dateView != null) {
                dateView.setText(profit.getDate());
            }

            TextView moneyLabelView = itemView.findViewById(R.id.item_money_label);
            TextView moneyView = itemView.findViewById(R.id.item_money);
            if (moneyView != null) {
                moneyView.setText(profit.getTotalMoney());
            }

            // A row counts as expanded if the user opened it earlier, or if its date matches the
            // "month/day" string from the arguments. The second test ignores selectedDates, so a
            // matching row is drawn expanded on every bind, even after it was collapsed.
            boolean selected = ICMonthDetailFragment.getSelectedDates().contains(profit.getDate()) || profit.getDate().equals(date);
            // The tag is refreshed on every bind. On a recycled holder, the click listener
            // therefore adds or removes this row's date, not the date of the profit shown before.
            icon.setTag(profit.getDate());
            if (selected) {
                icon.setSelected(true);
                detailContainer.setVisibility(View.VISIBLE);

                if (dateView != null) {
                    dateView.setTextColor(0xff43adc8);
                }

                if (moneyLabelView != null) {
                    moneyLabelView.setTextColor(0xff43adc8);
                }

                if (moneyView != null) {
                    moneyView.setTextColor(0xff43adc8);
                }
            } else {
                icon.setSelected(false);
                detailContainer.setVisibility(View.GONE);

                if (dateView != null) {
                    dateView.setTextColor(0xff222222);
                }

                if (moneyLabelView != null) {
                    moneyLabelView.setTextColor(0xff222222);
                }

                if (moneyView != null) {
                    moneyView.setTextColor(0xff222222);
                }
            }

            // The PV entry only shows text; it has no URL, drawable or click handling.
            TextView pvMoneyView = itemView.findViewById(R.id.sub_item_a_money);
            if (pvMoneyView != null) {
                pvMoneyView.setText(profit.getPVMoney());
            }

            final String voiceUrl = profit.getVoiceUrl();
            TextView vaMoneyView = itemView.findViewById(R.id.sub_item_d_money);
            if (vaMoneyView != null) {
                vaMoneyView.setText(profit.getVaMoney());
            }
            // Each side-entry follows the same rule. With no URL, the drawable is removed and any
            // click listener is cleared. With a URL, clicking opens it in SimpleWebFragment.
            if (vaMoneyView != null && TextUtils.isEmpty(voiceUrl)) {
                vaMoneyView.setCompoundDrawables(null, null, null, null);
            } else if (vaMoneyView != null && vaDrawables != null) {
                // The layout's original drawables are put back here because an earlier bind on
                // this recycled holder may have removed them.
                vaMoneyView.setCompoundDrawables(vaDrawables[0], vaDrawables[1], vaDrawables[2], vaDrawables[3]);
            }
            View vaActionView = itemView.findViewById(R.id.sub_item_d_action);
            if (vaActionView != null && !TextUtils.isEmpty(voiceUrl)) {
                // The lambda captures this bind's URL. Rebinding replaces the listener, so the
                // previous profit's URL is never opened.
                vaActionView.setOnClickListener(view -> openVoiceUrl(voiceUrl, view));
            } else if (vaActionView != null) {
                // Clearing the listener matters on recycled rows; otherwise a row with no URL
                // would still open the URL of the profit it showed earlier.
                vaActionView.setOnClickListener(null);
            }

            // The RM entry shows text only.
            TextView rmMoneyView = itemView.findViewById(R.id.sub_item_e_money);
            if (rmMoneyView != null) {
                rmMoneyView.setText(profit.getRmMoney());
            }

            final String askUrl = profit.getAskUrl();
            TextView wordAskMoneyView = itemView.findViewById(R.id.sub_item_j_money);
            if (wordAskMoneyView != null) {
                wordAskMoneyView.setText(profit.getWordAskMoney());
            }
            if (wordAskMoneyView != null && TextUtils.isEmpty(askUrl)) {
                wordAskMoneyView.setCompoundDrawables(null, null, null, null);
            } else if (wordAskMoneyView != null && wordAskDrawables != null) {
                wordAskMoneyView.setCompoundDrawables(wordAskDrawables[0], wordAskDrawables[1], wordAskDrawables[2], wordAskDrawables[3]);
            }
            View askActionView = itemView.findViewById(R.id.sub_item_j_action);
            if (askActionView != null && !TextUtils.isEmpty(askUrl)) {
                askActionView.setOnClickListener(view -> openAskUrl(askUrl, view));
            } else if (askActionView != null) {
                askActionView.setOnClickListener(null);
            }

            final String orderUrl = profit.getOrderUrl();
            TextView mzMoneyView = itemView.findViewById(R.id.sub_item_k_money);
            if (mzMoneyView != null) {
                mzMoneyView.setText(profit.getMZServiceMoney());
            }
            if (mzMoneyView != null && TextUtils.isEmpty(orderUrl)) {
                mzMoneyView.setCompoundDrawables(null, null, null, null);
            } else if (mzMoneyView != null && mzDrawables != null) {
                mzMoneyView.setCompoundDrawables(mzDrawables[0], mzDrawables[1], mzDrawables[2], mzDrawables[3]);
            }
            View orderActionView = itemView.findViewById(R.id.sub_item_k_action);
            if (orderActionView != null && !TextUtils.isEmpty(orderUrl)) {
                orderActionView.setOnClickListener(view -> openOrderUrl(orderUrl, view));
            } else if (orderActionView != null) {
                orderActionView.setOnClickListener(null);
            }

            // Ugc action
            final String ugcUrl = profit.getUgcUrl();
            TextView ugcMoneyView = itemView.findViewById(R.id.sub_item_m_money);
            if (ugcMoneyView != null) {
                ugcMoneyView.setText(profit.getUgcVideoMoney());
            }
            if (ugcMoneyView != null && TextUtils.isEmpty(ugcUrl)) {
                ugcMoneyView.setCompoundDrawables(null, null, null, null);
            } else if (ugcMoneyView != null && ugcDrawables != null) {
                ugcMoneyView.setCompoundDrawables(ugcDrawables[0], ugcDrawables[1], ugcDrawables[2], ugcDrawables[3]);
            }
            final View ugcActionView = itemView.findViewById(R.id.sub_item_m_action);
            if (ugcActionView != null && !TextUtils.isEmpty(ugcUrl)) {
                ugcActionView.setOnClickListener(view -> openUgcUrl(ugcUrl, view));
            } else if (ugcActionView != null) {
                ugcActionView.setOnClickListener(null);
            }
        }

        /**
         * All four open methods work the same way: they open the URL in SimpleWebFragment from the
         * host fragment and do nothing when the holder has no fragment.
         */
        private void openVoiceUrl(String url, View view) {
            BaseSimpleFragment f = getFragment();
            if (f != null) {
                SimpleWebFragment.open(f, url);
            }
        }

        private void openAskUrl(String url, View view) {
            BaseSimpleFragment f = getFragment();
            if (f != null) {
                SimpleWebFragment.open(f, url);
            }
        }

        private void openOrderUrl(String url, View view) {
            final BaseSimpleFragment f = getFragment();
            if (f != null) {
                SimpleWebFragment.open(f, url);
            }
        }

        // Ugc action
        private void openUgcUrl(String url, View view) {
            final BaseSimpleFragment f = getFragment();
            if (f != null) {
                SimpleWebFragment.open(f, url);
            }
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // selectedDates is static, so it outlives fragment instances. Clearing it here stops
        // expansions from an earlier screen from leaking into this one.
        selectedDates.clear();

        showToolbar();

        setToolbarMenu(R.menu.menu_select_moth);

        // 标题
        Bundle bundle = getArguments();
        // Without a non-empty "Date" argument, the branch below falls back to the current calendar
        // month.
        String date = "";
        if (bundle != null) {
            date = bundle.getString("Date", "");
            day = bundle.getString("Day", "");
        }
        if (TextUtils.isEmpty(date)) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from zero, so 1 is added to get the month number people use.
            year = String.valueOf(calendar.get(Calendar.YEAR));
            month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        } else {
            // year and month of a yyyy-MM date
            year = date.substring(0, 4);
            // The date must be at least 7 characters in yyyy-MM form. Characters 0-3 become the
            // year and 5-6 the month; a shorter string throws StringIndexOutOfBoundsException.
            month = date.substring(5, 7);
        }
        setToolbarTitle(getResString(R.string.ic_detail_title,
                year,
                month));

        // item
        setTopView(R.layout.view_ic_detail_item_month_sum);

        // style
        setContainerColor(getResources().getColor(cn.fenvatec.common.R.color.color_content_background));

        // enables
        setHeaderMarginEnabled(true);
        setFooterMarginEnabled(false);
        setLoadingTipEnabled(false);

        // year and month must be set before this call, because getRefreshRequest builds its month
        // parameter from them.
        startRefresh();
    }

    @Override
    public void onMenuItemClick(int grp, int menuId) {
        // Only the month-selection item is handled; any other menu id is ignored.
        switch (menuId) {
            case R.id.menu_id_select_month: {
                SimpleDateSelector selector = new SimpleDateSelector();
                selector.setOnDateSelectListener(new SimpleDateSelector.OnDateSelectListener() {
                    @Override
                    public void onDateSelect(String year, String month) {
                        ICMonthDetailFragment.setYear(ICMonthDetailFragment.this, year);
                        ICMonthDetailFragment.setMonth(ICMonthDetailFragment.this, month);
                        setToolbarTitle(getResString(R.string.ic_detail_title,
                                ICMonthDetailFragment.getYear(ICMonthDetailFragment.this),
                                ICMonthDetailFragment.getMonth(ICMonthDetailFragment.this)));
                        // Expanded dates from the old month do not apply to the new one, so they
                        // are dropped before the reload.
                        selectedDates.clear();
                        startRefresh();
                    }
                });
                showDialogFragment(selector);
                break;
            }
        }
    }

    @Override
    public int getItemTotal() {
        return profits.size();
    }

    @Override
    public int getItemType(int position) {
        // Every row uses type 1, which is the only type that createItemViewHolder builds as a
        // DayViewHolder.
        return 1;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof DayViewHolder) {
            ((DayViewHolder) viewHolder).bind(profits.get(position), String.format(Locale.CHINESE, "%s/%s", month, day));
        } else {
            super.bindItem(viewHolder, position);
        }
    }

    @Override
    public BaseSimpleFragment.FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = layoutInflater.inflate(R.layout.view_ic_detail_day_list_item, parent, false);
            return new DayViewHolder(itemView);
        }
        return super.createItemViewHolder(parent, viewType);
    }

    @Override
    public ApiCall<DayProfitResult> getRefreshRequest() {
        Map<String, Object> parames = new HashMap<>();
        // The parameter is year and month joined by a dash with no padding added, such as "2024-3"
        // from the calendar path or "2024-03" from a "Date" argument.
        parames.put("month", year + "-" + month);
        return ApiManager.getInstance().createCall(this,
                AppCBSApi.class, "getDayProfit", parames);
    }

    @Override
    public void onRefreshFailed(ApiCall<DayProfitResult> call, Throwable t) {
        // A failed request only shows a toast; the list and the sum view keep their previous
        // contents.
        showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
    }

    @Override
    public void onRefreshRequest(ApiCall<DayProfitResult> call) {

    }

    @Override
    public void onRefreshSuccess(ApiCall<DayProfitResult> call, DayProfitResult rs) {
        // A null result is shown as a network error, and an unsuccessful one shows the server's
        // message; in both cases the old list is kept. On success the list is cleared before
        // adding, so refreshing does not duplicate rows, and null profits leave it empty.
        if (rs != null) {
            if (rs.isSuccess()) {
                // money
                String money = rs.getTotalMoney();
                TextView moneyView = findView(R.id.ic_sum_num);
                if (moneyView != null) {
                    moneyView.setText(money);
                }

                // profit
                profits.clear();
                if (rs.getProfits() != null) {
                    profits.addAll(rs.getProfits());
                }
            } else {
                showToast(rs.getMsg());
            }
        } else {
            showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
        }
    }

}
