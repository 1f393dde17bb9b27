package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.waitUntil;
import static cn.fenvatec.app.workstation.WSTests.args;
import static cn.fenvatec.app.workstation.WSTests.next;
import static cn.fenvatec.app.workstation.WSTests.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.SimpleX5WebFragment;
import cn.yl.beijing.xijingid.R;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the notice list from the home's message action, paged ten at a time, to a notice's page. */
@RunWith(RobolectricTestRunner.class)
public class WSNoticeTest {
    @BeforeClass
    public static void standIns() {
        AppTests.startStandIns();
    }

    @Before
    public void guard() {
        AppTests.guardPid();
    }

    @Test
    public void noticesPageToTheEndAndOpenTheirPage() {
        WSTests.signedIn();
        WSHomeFragment home = AppTests.openPage(WSHomeFragment.class, ResizeActivity.class, null);
        home.getView().findViewById(R.id.message_action).performClick();
        WSNoticeListFragment list = WSTests.show(next(home.getActivity()), WSNoticeListFragment.class);
        RecyclerView rows = list.recyclerView.listView;
        waitUntil(() -> list.getItemTotal() == 10);
        rows.scrollBy(0, 100000);
        waitUntil(() -> list.getItemTotal() == 12);
        rows.scrollBy(0, 100000);
        waitUntil(() -> list.recyclerView.loadAlled);
        assertEquals(12, list.getItemTotal());

        rows.scrollToPosition(0);
        AppTests.waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        android.view.View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("平台通知第1期", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        first.performClick();
        Intent notice = next(list.getActivity());
        assertEquals(SimpleX5WebFragment.class.getName(), page(notice));
        assertTrue(args(notice).getString(SimpleWebFragment.ARG_LOAD_URL).endsWith("/page/notice?i=0"));
    }
}
