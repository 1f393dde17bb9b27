package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.consultation.ConsListFragment;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.SimpleX5WebFragment;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.ui.UIBannerLayout2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import unnamed.AgreementUrls;

/**
 * The workstation home and its notices. Nothing in the code opens WSHomeFragment (it
 * is no tab of the main
 * page), so the tests open it as the app opens every page: in a ResizeActivity, once signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class WSHomeTest extends WSTests {
    private static WSHomeFragment home() {
        signedIn();
        WSHomeFragment home = AppTests.openPage(WSHomeFragment.class, ResizeActivity.class, null);
        waitUntil(() -> home.getItemTotal() == 5);  // the centre and bottom banners came in
        AppTests.callsEnded();  // and the status that the first resume asks for
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The notices from the home's message action, with their first page of ten shown. */
    private static WSNoticeListFragment notices() {
        WSHomeFragment home = home();
        home.getView().findViewById(R.id.message_action).performClick();
        WSNoticeListFragment list = show(next(home.getActivity()), WSNoticeListFragment.class);
        waitUntil(() -> list.getItemTotal() == 10);
        return list;
    }

    private static String open(WSHomeFragment home, int id) {
        home.getView().findViewById(id).performClick();
        Intent intent = next(home.getActivity());
        return page(intent) != null ? page(intent) : intent.getComponent().getClassName();
    }

    @Test
    public void homeShowsTheDoctorAndOpensEachMenu() {
        WSHomeFragment home = home();
        View root = home.getView();
        assertEquals("张医生", text(root, R.id.avatar_name));
        assertEquals("西京医院   心内科", text(root, R.id.avatar_desc));
        assertEquals("1", text(root, R.id.home_label_2_count));

        // Voice and text are open, and required answers are due.
        assertEquals(WSAnswerSummaryRequiredFragment.class.getName(), open(home, R.id.voice));
        assertEquals(WSAnswerSummaryFragment.class.getName(), open(home, R.id.text));
        assertEquals(ConsListFragment.class.getName(), open(home, R.id.consultation));
        assertEquals(WSVideoRecordSummaryFragment.class.getName(), open(home, R.id.video));
        assertEquals(WSNoticeListFragment.class.getName(), open(home, R.id.message_action));
        // The centre banner opens its page, telling it which banner was tapped.
        ((UIBannerLayout2) root.findViewById(R.id.banner)).itemViews.get(0).performClick();
        assertEquals("b1", args(next(home.getActivity())).getString(SimpleWebFragment.ARG_BANNER_ID));

        root.findViewById(R.id.help_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppTests.click(R.id.callback_action);
        waitUntil(() -> "已收到，我们会尽快联系您".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void largeCountsShowInTenThousandsAndClosedMenusExplainThemselves() {
        WSHomeFragment home = home();
        // A status the server sends (saved as the app saves it): big counts, everything closed.
        SP.getInstance2().saveUserStatusInfo(new Gson().fromJson("{\"code\":200,\"data\":{\"name\":\"张医生\","
                + "\"like_num\":12345,\"yest_like_num\":25000,\"help_num\":9999,\"yest_help_num\":0,"
                + "\"total_money\":9999.9,\"yest_money\":12.7,\"answerauth\":\"\",\"ugc_delete_auth\":1}}",
                UserStatusResult.class));
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getView();
        assertEquals("1.2", text(root, R.id.home_label_3_count));
        assertEquals("万个赞", text(root, R.id.home_label_3_unit));
        assertEquals("+2.5万", text(root, R.id.home_label_y3_count));
        assertEquals("9999", text(root, R.id.home_label_2_count));
        assertEquals(View.GONE, root.findViewById(R.id.home_label_y2).getVisibility());
        assertEquals("9999", text(root, R.id.home_label_4_count));
        assertEquals("+12", text(root, R.id.home_label_y4_count));

        root.findViewById(R.id.voice).performClick();
        assertEquals(AgreementUrls.VOICE_ANSWER_URL, args(next(home.getActivity())).getString(SimpleWebFragment.ARG_LOAD_URL));
        // A banned video account is told so instead of being shown the video rules.
        root.findViewById(R.id.video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts().contains("您的短视频权限已被关闭\n如有疑问请联系客服"));
    }

    /** The notices from the home's message action, paged ten at a time, to a notice's page. */
    @Test
    public void noticesPageToTheEndAndOpenTheirPage() {
        WSNoticeListFragment list = notices();
        RecyclerView rows = list.recyclerView.listView;
        rows.scrollBy(0, 100000);
        waitUntil(() -> list.getItemTotal() == 12);
        rows.scrollBy(0, 100000);
        waitUntil(() -> list.recyclerView.loadAlled);
        assertEquals(12, list.getItemTotal());

        rows.scrollToPosition(0);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("平台通知第1期", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        first.performClick();
        Intent notice = next(list.getActivity());
        assertEquals(SimpleX5WebFragment.class.getName(), page(notice));
        assertTrue(args(notice).getString(SimpleWebFragment.ARG_LOAD_URL).endsWith("/page/notice?i=0"));
    }

    /** A page of notices asked for without network is asked for again, so none is skipped. */
    @Test
    public void aNoticePageMissedWithoutNetworkComesNext() {
        WSNoticeListFragment list = notices();
        RecyclerView rows = list.recyclerView.listView;
        setOnline(false);
        rows.scrollBy(0, 100000);
        waitUntil(() -> !list.recyclerView.loadingMore);
        setOnline(true);
        rows.scrollBy(0, -1);
        rows.scrollBy(0, 1);
        waitUntil(() -> list.recyclerView.loadAlled || list.getItemTotal() == 12);
        assertEquals(12, list.getItemTotal());
    }
}
