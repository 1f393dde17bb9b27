/*
 * Checks the consultation list fragment on the main page: the tab titles and badge counts, the
 * per-row countdowns, the service notice, an offline reload of an empty tab, and the fast-order
 * grab options shown in the first tab's no-data view. Tests advance time with idle and wait with
 * waitUntil for work that finishes on other threads.
 */
package cn.fenvatec.app.consultation;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.ui.UICategoryRecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The consultation list (tabs, badges, countdowns, service notice) and the fast-order grab. */
@RunWith(RobolectricTestRunner.class)
public class ConsListTest extends ConsTests {
    @Test
    public void listShowsFourTabsWithBadgesAndCountsTheWaitingOrdersDown() {
        openList();
        UICategoryRecyclerView category = list.getView().findViewById(R.id.category);
        List<List<String>> tabs = new ArrayList<>();
        // Each tab's custom view yields its title and, where it has one, its badge count; the last
        // tab has no badge.
        for (int i = 0; i < 4; i++) tabs.add(textsOf(category.tabLayout.getTabAt(i).getCustomView()));
        assertEquals(Arrays.asList(Arrays.asList("极速咨询", "2"), Arrays.asList("专家咨询", "2"),
                Arrays.asList("进行中", "1"), Collections.singletonList("已结束")), tabs);
        showTab(2);
        assertTrue(textsOf(row(2, "周女士")).contains("新消息"));
        showTab(1);
        TextView time = row(1, "孙先生").findViewById(R.id.item_time);
        String before = time.getText().toString();
        assertTrue(before, before.matches("剩余接诊时间：\\d+分\\d+秒"));
        // One second of looper time must change the row's remaining time, so the countdown ticks.
        idle(1000);
        assertNotEquals(before, time.getText().toString());

        // The service notice shows until the doctor reads it; a list opened later (as the
        // workstation opens it, on a chosen tab) no longer shows it.
        click(R.id.ok);
        Bundle args = new Bundle();
        // Opens the list again on tab index 3 to check that the SelectedTabIndex argument picks
        // the tab.
        args.putInt("SelectedTabIndex", 3);
        ConsListFragment again = openPage(ConsListFragment.class, ResizeActivity.class, args);
        UICategoryRecyclerView againCategory = again.getView().findViewById(R.id.category);
        assertEquals(3, againCategory.getCurrentItem());
        // Waits for tab 3's list to load before checking that the notice is absent, so the check
        // is not made too early.
        waitUntil(() -> again.consultationLists.get(again.categories.get(3)) != null);
        assertFalse(texts().contains("我已阅读"));
    }

    @Test
    public void reloadingAnEmptyTabOfflineStopsLoading() {
        openList();
        // Going offline before the pull means both the refresh and the error view's reload run
        // with no network.
        setOnline(false);
        // Pulled offline, the empty tab shows the network error; its reload is tried offline too.
        tab(0).autoRefresh();
        pause();
        tab(0).errorView.findViewById(R.id.network_error_action_reload).performClick();
        idle(0);
        // A failed offline reload must not leave the loading text on the tab.
        assertFalse(textsOf(tab(0)).contains("加载中…"));
    }

    @Test
    public void grabbingAFastOrderOpensItsChatAndAStaleOptionTellsWhy() {
        openList();
        ViewGroup options = (ViewGroup) tab(0).findNoDataViewById(R.id.no_data_grab_container);
        assertEquals(Arrays.asList("三甲医院问诊", "待接1单", "¥29.00 抢单"), textsOf(options.getChildAt(0)));
        // The third option's button starts out disabled.
        assertFalse(options.getChildAt(2).findViewById(R.id.action).isEnabled());

        View putong = options.getChildAt(1).findViewById(R.id.action);
        putong.performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        // A successful grab starts the chat with From set to 4, the patient's name, and the IM
        // target id in the data URI's query.
        assertEquals("4", chat.getStringExtra("From"));
        assertEquals("钱先生", chat.getStringExtra("Name"));
        assertEquals("patient801", chat.getData().getQueryParameter("targetId"));

        // The option still shows but the order is taken: the server's reason, then the tab
        // reloads with the order the doctor took.
        putong.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts().contains("暂无可接的极速问诊订单"));
        pause();
        press(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> row(0, "钱先生") != null);

        // Leaving a fast chat without accepting gives the order back to the pool.
        ConsDetailActivity detail = openChat(tapRow(0, "钱先生"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.consultation_detail_top_tip_action).getVisibility());
        pause();
        detail.onBackPressed();
        // Backing out of the chat without accepting removes its row from tab 0, and the options
        // then offer a grab at the price shown.
        waitUntil(() -> !names(0).contains("钱先生") && textsOf(options).contains("¥49.00 抢单"));
    }
}
