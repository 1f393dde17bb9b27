/*
 * Opens UCAnswerListFragment in ResizeActivity after signInToMain, for voice or text answers, and
 * moves through its review-status tabs into UCAnswerDetailFragment through UcTests.next. Progress
 * is read from the list's maps answersByCategory and recyclerByCategory, keyed by entries of
 * categories, and from the detail's state reaching 3. All data comes from BackendServer. One test
 * stops that server and starts a new one in its finally block, so the tests after it still have a
 * backend.
 */
package cn.fenvatec.app.usercenter;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static cn.fenvatec.app.usercenter.UcTests.clickText;
import static cn.fenvatec.app.usercenter.UcTests.confirm;
import static cn.fenvatec.app.usercenter.UcTests.next;
import static cn.fenvatec.app.usercenter.UcTests.signInToMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import java.util.Arrays;

import cn.fenvatec.app.AppTests;
import unnamed.AudioPlayerManager;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceRerecordContentFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import standin.backend.BackendServer;

/** Answers by review status and an answer's detail (modify, appeal, delete, play). */
@RunWith(RobolectricTestRunner.class)
public class AnswersTest extends AppTests {
    /**
     * Set by openList; every test opens the list before reading any page.
     */
    private UCAnswerListFragment list;

    private void openList(AnswerMethod method) {
        signInToMain();
        Bundle args = new Bundle();
        // The list reads which kind of answers to show from this serializable argument.
        args.putSerializable("AnswerMethod", method);
        // Nothing in the app opens this list: it is opened as the app opens its pages.
        list = AppTests.openPage(UCAnswerListFragment.class, ResizeActivity.class, args);
    }

    /**
     * Selecting a tab alone does not load it; the idle lets the load that the selection starts be
     * sent before the test waits.
     */
    private void tab(int index) {
        ((UICategoryRecyclerView) list.findView(R.id.category)).tabLayout.getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedAnswerCanBeModifiedAppealedAndDeleted() {
        openList(AnswerMethod.VOICE);
        // The first tab's entry stays null until its first load returns; after that the counts per
        // status are shown as 0, 1 and 1.
        waitUntil(() -> list.answersByCategory.get(list.categories.get(0)) != null);
        assertTrue(texts().containsAll(Arrays.asList("审核中", "0", "未通过", "1", "已通过", "1")));
        tab(1);
        waitUntil(() -> texts().contains("血糖高要注意什么饮食？"));
        clickText("血糖高要注意什么饮食？");
        UCAnswerDetailFragment detail = next(list, UCAnswerDetailFragment.class);
        waitUntil(() -> detail.state == 3);
        assertTrue(texts().containsAll(Arrays.asList("回答内容不符合规范", "请在3天内修改", "申诉")));

        // Modifying opens the voice re-record page on top of the detail.
        click(R.id.action_modify);
        next(detail, WSAnswerWithVoiceRerecordContentFragment.class);

        // The appeal is typed into the dialog's input and sent with OK; once it is accepted, the
        // page offers the modify-appeal action.
        click(R.id.appeal_action);
        ((EditText) AppTests.find(R.id.input)).setText("回答符合规范");
        click(R.id.ok);
        waitUntil(() -> texts().contains("修改申诉"));

        // Deleting, after the positive button of its confirmation, closes the detail and empties
        // the failed tab's list.
        click(R.id.action_delete);
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> detail.getActivity().isFinishing());
        waitUntil(() -> list.answersByCategory.get(list.categories.get(1)).isEmpty());
    }

    @Test
    public void aTabWhoseFirstLoadFailsStopsShowingItsLoading() {
        openList(AnswerMethod.VOICE);
        waitUntil(() -> list.answersByCategory.get(list.categories.get(0)) != null);
        // With the stand-in gone, the failed tab's first load fails; a fresh one serves the tests after.
        BackendServer.stop();
        try {
            tab(1);
            UIRecyclerView failed = list.recyclerByCategory.get(list.categories.get(1));
            // Waits for the failed load to hide the tab's loading indicator.
            waitUntil(() -> !failed.loadingShown);
        } finally {
            AppTests.startStandIns();
        }
    }

    @Test
    public void aPassedVoiceAnswerPlaysAndPauses() {
        // Every source is given 3000 ms, so the answer's voice URL can be played without being
        // registered.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        openList(AnswerMethod.VOICE);
        tab(2);
        waitUntil(() -> texts().contains("冠心病放支架后要注意什么？"));
        clickText("冠心病放支架后要注意什么？");
        UCAnswerDetailFragment detail = next(list, UCAnswerDetailFragment.class);
        waitUntil(() -> detail.state == 3);
        assertTrue(texts().containsAll(Arrays.asList("张医生", "西京医院  心内科", "86")));
        assertTrue(detail.detail.getSourceVoiceUrl().endsWith(".wav"));

        clickText("播放");
        waitUntil(() -> AudioPlayerManager.getInstance().state == AudioPlayerManager.STATE_PLAYING);
        assertEquals(detail.detail.getSourceVoiceUrl(), AudioPlayerManager.getInstance().getUrl());
        clickText("暂停");
        assertTrue(AudioPlayerManager.getInstance().isPaused());
        // Playing again after a pause resumes at once, so the state is checked without waiting.
        clickText("播放");
        assertEquals(AudioPlayerManager.STATE_PLAYING, AudioPlayerManager.getInstance().state);
        // Finishing the activity and idling lets the detail page close before the next test.
        detail.getActivity().finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text answers come from the text API, each taking its tab's status; the detail shows the text. */
    @Test
    public void textAnswersListAndShowTheirText() {
        openList(AnswerMethod.TEXT);
        waitUntil(() -> texts().contains("高血压能喝咖啡吗？"));
        // The first text answer takes its tab's status, 1, although it comes from the text API.
        assertEquals(1, list.answersByCategory.get(list.categories.get(0)).get(0).getVoiceStatus());
        clickText("高血压能喝咖啡吗？");
        UCAnswerDetailFragment detail = next(list, UCAnswerDetailFragment.class);
        waitUntil(() -> detail.state == 3);
        assertTrue(texts().containsAll(Arrays.asList("文字回答详情", "适量饮用一般不会明显升高血压。", "审核中")));
    }
}
