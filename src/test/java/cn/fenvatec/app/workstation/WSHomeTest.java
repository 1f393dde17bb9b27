package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static cn.fenvatec.app.workstation.WSTests.args;
import static cn.fenvatec.app.workstation.WSTests.next;
import static cn.fenvatec.app.workstation.WSTests.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.consultation.ConsListFragment;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.yl.beijing.xijingid.R;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import unnamed.AgreementUrls;

/**
 * J13: the workstation home. Nothing in the code opens WSHomeFragment (it is no tab of the main
 * page), so the tests open it as the app opens every page: in a ResizeActivity, once signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class WSHomeTest {
    @BeforeClass
    public static void standIns() {
        AppTests.startStandIns();
    }

    @Before
    public void guard() {
        AppTests.guardPid();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static WSHomeFragment home() {
        WSTests.signedIn();
        WSHomeFragment home = AppTests.openPage(WSHomeFragment.class, ResizeActivity.class, null);
        waitUntil(() -> home.getItemTotal() == 5);  // the centre and bottom banners came in
        return home;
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

        // Voice is open and required answers are due; text is not open ("3,12" has no "6").
        assertEquals(WSAnswerSummaryRequiredFragment.class.getName(), open(home, R.id.voice));
        root.findViewById(R.id.text).performClick();
        assertEquals(AgreementUrls.TEXT_ANSWER_URL, args(next(home.getActivity())).getString(SimpleWebFragment.ARG_LOAD_URL));
        assertEquals(ConsListFragment.class.getName(), open(home, R.id.consultation));
        assertEquals(WSVideoRecordSummaryFragment.class.getName(), open(home, R.id.video));
        assertEquals(WSNoticeListFragment.class.getName(), open(home, R.id.message_action));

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
}
