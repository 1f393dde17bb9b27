package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static cn.fenvatec.app.workstation.WSTests.next;
import static cn.fenvatec.app.workstation.WSTextAnswerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.AnswerMethod;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import cn.yl.beijing.xijingid.R;

/** J19: recording a voice answer (record, pause, go on, listen, again) and sending it. */
@RunWith(RobolectricTestRunner.class)
public class WSVoiceAnswerTest {
    @BeforeClass
    public static void standIns() {
        AppTests.startStandIns();
    }

    @Before
    public void guard() {
        AppTests.guardPid();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void aRecordedAnswerIsSentAndThePageCloses() throws Exception {
        WSQuestionListFragment list = WSQuestionListTest.questionList(AnswerMethod.VOICE);
        RecyclerView all = WSQuestionListTest.rows(list, 0);
        waitUntil(() -> all.findViewHolderForAdapterPosition(1) != null);
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        WSAnswerWithVoiceFragment page = WSTests.show(next(list.getActivity()), WSAnswerWithVoiceFragment.class);
        View root = page.getView();
        assertEquals("高血压需要终身服药吗？", text(root, R.id.question));
        root.findViewById(R.id.commit_action).performClick();
        assertFalse(root.findViewById(R.id.commit_action).isEnabled());

        View record = root.findViewById(R.id.action_record);
        record.performClick();
        assertEquals("正在录音，点击暂停", text(root, R.id.action_record_tip));
        Thread.sleep(300);
        record.performClick();
        assertEquals("录音已暂停，点击继续", text(root, R.id.action_record_tip));
        record.performClick();
        Thread.sleep(300);
        // Listening ends the recording; a new one can be made or this one sent.
        root.findViewById(R.id.play_action).performClick();
        assertEquals("点击录音", text(root, R.id.action_record_tip));
        assertTrue(new java.io.File(page.recordPath).length() > 44 + 16000);
        root.findViewById(R.id.rerecord_action).performClick();
        assertFalse(root.findViewById(R.id.commit_action).isEnabled());
        record.performClick();
        Thread.sleep(300);
        record.performClick();

        root.findViewById(R.id.commit_action).performClick();
        waitUntil(() -> texts().contains("回答已提交，审核通过后将展示给患者"));
        click(R.id.ok);
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void aReviewedAnswerPlaysItsRecordingUntilANewOneIsMade() {
        WSTests.signedIn();
        Bundle b = new Bundle();
        b.putString("QuestionId", "102");
        b.putString("AudioUrl", "http://127.0.0.1/files/answer.mp3");
        b.putString("Content", "旧的回答");
        WSAnswerWithVoiceReviewFragment page = cn.fenvatec.app.AppTests.openPage(
                WSAnswerWithVoiceReviewFragment.class, WSAnswerWithVoiceActivity.class, b);
        View root = page.getView();
        assertEquals("旧的回答", text(root, R.id.question_content));
        assertTrue(root.findViewById(R.id.play_action).isEnabled());
        assertFalse(root.findViewById(R.id.commit_action).isEnabled());
        root.findViewById(R.id.commit_action).performClick();
        assertEquals("请先录制回答", ShadowToast.getTextOfLatestToast());
    }
}
