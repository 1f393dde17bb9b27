/*
 * Drives the voice-answer screens under Robolectric against the test backend. The first test opens
 * a question from the voice question list, then records, pauses, resumes, plays, re-records and
 * sends an answer on its page. The second opens the review page with an old recording. The third
 * follows required questions from the home page's voice menu, through their summary and list, to
 * one question's detail. Each page is reached from the Intent the previous activity started, via
 * next and show from WSTests.
 */
package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recording a voice answer (record, pause, go on, listen, again) and sending it; required questions. */
@RunWith(RobolectricTestRunner.class)
public class WSVoiceAnswerTest extends WSTests {
    /**
     * Runs before each test: RECORD_AUDIO is granted on the Robolectric application, since the
     * first test records through the page's record button.
     */
    @Before
    public void microphone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void aRecordedAnswerIsSentAndThePageCloses() throws Exception {
        WSQuestionListFragment list = WSQuestionListTest.questionList(AnswerMethod.VOICE);
        RecyclerView all = WSQuestionListTest.rows(list, 0);
        // The list fills from the backend's answer, and findViewHolderForAdapterPosition stays
        // null until the row is bound. Row 0 carries the answered count checked at the end, so the
        // question is row 1.
        waitUntil(() -> all.findViewHolderForAdapterPosition(1) != null);
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        WSAnswerWithVoiceFragment page = show(next(list.getActivity()), WSAnswerWithVoiceFragment.class);
        View root = page.getView();
        assertEquals("高血压需要终身服药吗？", text(root, R.id.question));
        // Pressing send before anything is recorded leaves the send button disabled.
        root.findViewById(R.id.commit_action).performClick();
        assertFalse(root.findViewById(R.id.commit_action).isEnabled());

        View record = root.findViewById(R.id.action_record);
        record.performClick();
        assertEquals("正在录音，点击暂停", text(root, R.id.action_record_tip));
        // Each 300 ms sleep lets audio build up between the clicks.
        Thread.sleep(300);
        record.performClick();
        assertEquals("录音已暂停，点击继续", text(root, R.id.action_record_tip));
        // A third click resumes the same recording, so it holds both stretches.
        record.performClick();
        Thread.sleep(300);
        // Listening ends the recording; a new one can be made or this one sent.
        root.findViewById(R.id.play_action).performClick();
        assertEquals("点击录音", text(root, R.id.action_record_tip));
        // The file at recordPath must hold more than 44 + 16000 bytes, showing that the
        // paused-and-resumed recording wrote data.
        assertTrue(new java.io.File(page.recordPath).length() > 44 + 16000);
        // Re-recording drops the take, so sending is disabled again until a new one is made.
        root.findViewById(R.id.rerecord_action).performClick();
        assertFalse(root.findViewById(R.id.commit_action).isEnabled());
        record.performClick();
        Thread.sleep(300);
        // This click pauses the second take, and the send below still goes through with it paused.
        record.performClick();

        root.findViewById(R.id.commit_action).performClick();
        // The confirmation dialog appears once the backend accepts the answer; its ok closes the
        // page.
        waitUntil(() -> texts().contains("回答已提交，审核通过后将展示给患者"));
        click(R.id.ok);
        assertTrue(page.getActivity().isFinishing());
        // The backend has the answer: the list, told of it, counts it.
        waitUntil(() -> all.findViewHolderForAdapterPosition(0) != null
                && text(all.findViewHolderForAdapterPosition(0).itemView, R.id.answer_sy).startsWith("已回答4题"));
    }

    @Test
    public void aReviewedAnswerPlaysItsRecordingUntilANewOneIsMade() {
        signedIn();
        // The arguments a reviewed answer is opened with: the question id, the old recording's URL
        // and its text.
        Bundle b = new Bundle();
        b.putString("QuestionId", "102");
        b.putString("AudioUrl", "http://127.0.0.1/files/answer.mp3");
        b.putString("Content", "旧的回答");
        WSAnswerWithVoiceReviewFragment page = cn.fenvatec.app.AppTests.openPage(
                WSAnswerWithVoiceReviewFragment.class, WSAnswerWithVoiceActivity.class, b);
        View root = page.getView();
        assertEquals("旧的回答", text(root, R.id.question_content));
        // With only the old recording, play is enabled but send is not, and pressing send just
        // toasts that a new recording is needed first.
        assertTrue(root.findViewById(R.id.play_action).isEnabled());
        assertFalse(root.findViewById(R.id.commit_action).isEnabled());
        root.findViewById(R.id.commit_action).performClick();
        assertEquals("请先录制回答", ShadowToast.getTextOfLatestToast());
    }

    /** Required questions, from the home's voice menu through their summary to one. */
    @Test
    public void requiredQuestionsOpenFromTheirSummary() {
        signedIn();
        WSHomeFragment home = AppTests.openPage(WSHomeFragment.class, ResizeActivity.class, null);
        home.getView().findViewById(R.id.voice).performClick();
        WSAnswerSummaryRequiredFragment summary = show(next(home.getActivity()), WSAnswerSummaryRequiredFragment.class);
        // The summary text comes from the backend, so the test waits for it rather than asserting
        // at once.
        waitUntil(() -> "您有1道必答题，全部完成可得5.00元".equals(text(summary.getView(), R.id.summary_text)));

        summary.getView().findViewById(R.id.start_action).performClick();
        WSQuestionListRequiredFragment list = show(next(summary.getActivity()), WSQuestionListRequiredFragment.class);
        RecyclerView rows = list.recyclerView.listView;
        // Two items, with the required question at position 1.
        waitUntil(() -> list.getItemTotal() == 2 && rows.findViewHolderForAdapterPosition(1) != null);
        View question = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("血压早上高晚上低正常吗？", text(question, R.id.item_text));
        question.performClick();
        WSAnswerRequiredDetailFragment detail = show(next(list.getActivity()), WSAnswerRequiredDetailFragment.class);
        assertEquals("最近早上量血压150/95，晚上130/85。", text(detail.getView(), R.id.question_content));

        // Answered elsewhere meanwhile: leaving the question refreshes the list, which now has
        // only the empty row, leading to the other voice questions.
        WSQuestionListTest.passOver("101");
        // Takes the shown detail page through pause, stop and destroy, as leaving it would; the
        // list reloads in response.
        shown.pause().stop().destroy();
        waitUntil(() -> list.getItemTotal() == 1 && rows.findViewHolderForAdapterPosition(0) != null
                && "暂无必答题，回答其他问题每题可得5.00元".equals(text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.label_a)));
        // The empty row's action opens the general question list, passing AnswerMethod.VOICE so it
        // shows voice questions.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.label_action).performClick();
        Intent other = next(list.getActivity());
        assertEquals(WSQuestionListFragment.class.getName(), page(other));
        assertEquals(AnswerMethod.VOICE, args(other).getSerializable("AnswerMethod"));
    }
}
