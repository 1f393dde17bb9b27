package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Video-record tasks: pick, record within the time, and the recorded ones by review state. */
@RunWith(RobolectricTestRunner.class)
public class WSVideoRecordTest extends WSTests {
    static WSVideoRecordListFragment list() {
        signedIn();
        WSVideoRecordSummaryFragment summary = AppTests.openPage(WSVideoRecordSummaryFragment.class, ResizeActivity.class, null);
        summary.getView().findViewById(R.id.start_action).performClick();
        WSVideoRecordListFragment list = show(next(summary.getActivity()), WSVideoRecordListFragment.class);
        // Under the test an answer may come before the pages are laid out, and the page takes
        // only answers it can show: once they are, it loads its tabs again.
        waitUntil(list.recyclerViews.get(list.categories.get(2))::isAttachedToWindow);
        list.reloadAllCategories();
        return list;
    }

    /** The shown row of the tab at the position, once the tab has it. */
    static View row(WSVideoRecordListFragment list, int tab, int position) {
        UIRecyclerView list1 = list.recyclerViews.get(list.categories.get(tab));
        RecyclerView rows = list1.listView;
        ((UICategoryRecyclerView) list.getView().findViewById(R.id.category)).setCurrentItem(tab, false);
        waitUntil(() -> list1.getAdapter().getItemCount() > position && rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aPickedTaskWaitsWithItsCountdownAndOpensTheHelper() throws Exception {
        WSVideoRecordListFragment list = list();
        // The first visit explains how to pick.
        waitUntil(() -> texts().contains("如何选题"));
        click(R.id.ok);
        View pick = row(list, 0, 0);
        assertEquals("怎样正确测量血压", text(pick, R.id.select_title));
        assertEquals("12人觉得有用", text(pick, R.id.select_desc));
        pick.findViewById(R.id.select_action).performClick();
        waitUntil(() -> "已选".equals(text(pick, R.id.select_action_tip)));
        assertEquals("还可选择2个问题", text(list.getView(), R.id.select_top_container_label));

        View waiting = row(list, 1, 0);
        waitUntil(() -> text(waiting, R.id.wait_title).startsWith("怎样正确测量血压"));
        assertEquals("1天23小时59分后过期", text(waiting, R.id.wait_desc));
        waiting.findViewById(R.id.wait_action).performClick();
        waitUntil(() -> shadowOf(list.getActivity()).peekNextStartedActivity() != null);
        Intent helper = next(list.getActivity());
        assertEquals(WSVideoRecordHelperActivity.class.getName(), helper.getComponent().getClassName());
        assertEquals("300", args(helper).getString("Id"));
        // The mark after the title gives the task up, once asked; the task is offered again.
        TextView title = row(list, 1, 0).findViewById(R.id.wait_title);
        ((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class)[0].onClick(title);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts().contains("确定不再录制“怎样正确测量血压”吗？"));
        click(R.id.ok);
        waitUntil(() -> list.recyclerViews.get(list.categories.get(1)).noDataShown
                && "选择".equals(text(row(list, 0, 0), R.id.select_action_tip)));

        // Recorded ones: sent back to record again by default, the accepted ones a tap away.
        View again = row(list, 2, 0);
        assertEquals("房颤会遗传吗", text(again, R.id.done_title).trim());
        list.getView().findViewById(R.id.done_top_container_type_c).performClick();
        waitUntil(() -> "心衰患者如何控制饮水".equals(text(row(list, 2, 0), R.id.done_title)));
        row(list, 2, 0).findViewById(R.id.done_action).performClick();
        Intent player = next(list.getActivity());
        assertEquals(WSVideoRecordPlayerActivity.class.getName(), player.getComponent().getClassName());
        String video = args(player).getString("VideoUrl");
        assertTrue(video.endsWith("/files/video_305.mp4"));
        try (java.io.InputStream served = new java.net.URL(video).openStream()) {
            assertTrue(served.read() >= 0);
        }
    }
}
