/*
 * Shows a paged, refreshable list of notices, each row showing a title and a creation time;
 * tapping a row opens the notice's URL in a detail screen and records an event. The base fragment
 * asks this class for refresh and load-more requests and passes their outcomes to the callbacks
 * below. Those callbacks keep the shared notices list and the page counter. Both requests ask for
 * type "2": refresh always asks for page 1, and load-more asks for the page after the last one
 * requested.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.NoticeResult;

import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

public class WSNoticeListFragment extends BaseSimpleFragment<BaseFragmentPresenter, NoticeResult, NoticeResult> {
    public static class NoticeHolder extends FragmentViewHolder {
        /**
         * Called from bindItem. It hands off to showNotice, which also stores the notice as the
         * row's tag for the click listener.
         */
        public static void bindNotice(NoticeHolder holder, NoticeResult.Notice notice) {
            holder.showNotice(notice);
        }

        public NoticeHolder(View root) {
            super(root);
            // The listener is attached once per holder and reads the notice from the view tag at
            // click time, so a recycled row opens whatever notice was last bound to it.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HostFragment host = getFragment();
                    if (host != null) {
                        // The tag is null until showNotice has run for this row. In that case no
                        // detail screen opens, but the event below is still tracked.
                        NoticeResult.Notice tag = (NoticeResult.Notice) root.getTag();
                        if (tag != null) {
                            WSNoticeDetailFragment.open(host, tag.getUrl());
                        }
                        host.trackEvent("270004");
                    }
                }
            });
        }

        private void showNotice(NoticeResult.Notice notice) {
            // The tag must be set here because the click listener has no other way to find the
            // row's current notice.
            itemView.setTag(notice);
            TextView tvTitle = itemView.findViewById(R.id.item_title);
            tvTitle.setText(notice.getTitle());
            TextView tvTime = itemView.findViewById(R.id.item_time);
            tvTime.setText(notice.getCreateTime());
        }
    }

    /**
     * The last page requested. A successful refresh resets it to 1, load-more raises it before
     * building the request, and a failed load-more lowers it again.
     */
    private int page;
    /**
     * Backs getItemTotal and bindItem. A successful refresh replaces its contents and a successful
     * load-more appends to it.
     */
    private List<NoticeResult.Notice> notices = new ArrayList<>();

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.ws_message_list_title);
        setToolbarBackEnabled(true);
        setContainerColor(this.getResources().getColor(cn.fenvatec.common.R.color.color_content_background));
        setRefreshEnabled(true);
        setLoadMoreEnabled(true);
        refreshInternal(false);
    }

    @Override
    public int getItemTotal() {
        return notices.size();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoticeHolder) {
            NoticeHolder.bindNotice((NoticeHolder) holder, notices.get(position));
        } else {
            super.bindItem(holder, position);
        }
    }

    @Override
    public ApiCall<NoticeResult> getLoadMoreRequest() {
        // Raised before the request is built. After a refresh, page is 1, so the first load-more
        // asks for page 2. Before any successful refresh, page is 0, so it asks for page 1. Each
        // failure callback steps it back, so the same page is asked for again next time.
        page++;
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("page", String.valueOf(page));
        return ApiManager.getInstance().createCall(this, AppCBSApi.class, "getNotices", params);
    }

    @Override
    public ApiCall<NoticeResult> getRefreshRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("page", String.valueOf(1));
        return ApiManager.getInstance().createCall(this, AppCBSApi.class, "getNotices", params);
    }

    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup p, int vt) {
        View v = layoutInflater.inflate(R.layout.view_ws_notice_list_item, p, false);
        return new NoticeHolder(v);
    }

    @Override
    public void onRefreshSuccess(ApiCall<NoticeResult> call, NoticeResult result) {
        if (result != null && result.isSuccess()) {
            // Reset only on a successful result, so a failed refresh keeps both the old page and
            // the old list.
            page = 1;
            notices.clear();
            // This local variable shadows the field; this.notices below refers to the field.
            List<NoticeResult.Notice> notices = result.getNotices();
            if (notices != null) {
                this.notices.addAll(notices);
            }
        }
    }

    @Override
    public void onLoadMoreSuccess(ApiCall<NoticeResult> call, NoticeResult result) {
        if (result != null && result.isSuccess()) {
            List<NoticeResult.Notice> notices = result.getNotices();
            if (notices != null) {
                this.notices.addAll(notices);
            }
            // An empty or missing page marks everything as loaded, but only if some notices are
            // already shown.
            if ((notices == null || notices.size() <= 0)
                    && this.notices.size() > 0) {
                setLoadAll();
            }
        } else {
            // An unsuccessful result is treated like a failure: the page raised in
            // getLoadMoreRequest is rolled back.
            page--;
        }
    }

    @Override
    public void onLoadMoreFailed(ApiCall<NoticeResult> call, Throwable t) {
        page--;
    }

    @Override
    public void onLoadMoreNoNetwork(ApiCall<NoticeResult> call) {
        page--;
    }
}
