package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static cn.fenvatec.app.workstation.WSVideoRecordTest.list;
import static cn.fenvatec.app.workstation.WSVideoRecordTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.Map;

import cn.yl.beijing.xijingid.R;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.backend.BackendServer;

/** The video tasks' rules: passing a task, a lock's short time and its end. */
@RunWith(RobolectricTestRunner.class)
public class WSVideoRecordRulesTest extends WSTests {
    /** The shoot button of the task waiting at the top: the check, and what it answers. */
    private static void shoot(WSVideoRecordListFragment list) {
        row(list, 1, 0).findViewById(R.id.wait_action).performClick();
    }

    @Test
    public void passingShortTimeAndExpiryRules() throws Exception {
        WSVideoRecordListFragment list = list();
        waitUntil(() -> texts().contains("如何选题"));
        click(R.id.ok);
        // Passing a task asks once, then the task leaves the list.
        row(list, 0, 0).findViewById(R.id.pass_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.ok);
        waitUntil(() -> "高血压患者的运动建议".equals(text(row(list, 0, 0), R.id.select_title)));
        row(list, 0, 0).findViewById(R.id.select_action).performClick();
        waitUntil(() -> text(row(list, 1, 0), R.id.wait_title).startsWith("高血压患者的运动建议"));

        // Under a day left: the tip offers one more day, then the helper opens.
        BackendServer.backend().leaveLockTime("301", 23 * 3600_000L);
        shoot(list);
        waitUntil(() -> texts().contains("拍摄时间已不足24小时，确定后可延长24小时"));
        click(R.id.ok);
        assertEquals("301", args(next(list.getActivity())).getString("Id"));
        // The extension is asked for without waiting; once it is in, no tip comes any more.
        waitUntil(() -> "".equals(((Map<?, ?>) call("checkVideoRecord", "qid", "301").get("data")).get("msg")));
        shoot(list);
        waitUntil(() -> shadowOf(list.getActivity()).peekNextStartedActivity() != null);
        assertEquals("301", args(next(list.getActivity())).getString("Id"));

        // A second left, then none: the check refuses, and the countdown's end reloads the tab.
        BackendServer.backend().leaveLockTime("301", 1500);
        list.recyclerViews.get(list.categories.get(1)).autoRefresh();
        waitUntil(() -> "1秒后过期".equals(text(row(list, 1, 0), R.id.wait_desc)));
        assertEquals("1题即将过期", text(list.getView(), R.id.wait_top_container_label_b));
        Thread.sleep(1600);
        shoot(list);
        waitUntil(() -> texts().contains("拍摄时间已过"));
        click(R.id.ok);
        list.onConsultationTimerChanged();
        UIRecyclerView waiting = list.recyclerViews.get(list.categories.get(1));
        waitUntil(() -> waiting.noDataShown);
        TextView empty = (TextView) waiting.findNoDataViewById(R.id.wait_no_data_label);
        ((Spanned) empty.getText()).getSpans(0, empty.length(), ClickableSpan.class)[0].onClick(empty);
        assertEquals(0, ((UICategoryRecyclerView) list.getView().findViewById(R.id.category)).getCurrentItem());
    }
}
