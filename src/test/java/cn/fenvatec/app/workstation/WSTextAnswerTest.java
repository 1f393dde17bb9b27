/*
 * Tests writing and sending a text answer and dictating into it. answer builds answers of an exact
 * length for the 150 to 1000 character rule, textPage opens the answer page with a question's
 * arguments, and shown waits until the question has passed its check and is on screen. The sending
 * test goes from the question list through the two confirmation dialogs and then asks the backend
 * whether question 103 is answered. The dictation test feeds a fake microphone through
 * ShadowAudioRecord, and the After method clears that source again.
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
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** Writing a text answer, sending it through its dialogs, and dictating into it. */
@RunWith(RobolectricTestRunner.class)
public class WSTextAnswerTest extends WSTests {
    @After
    public void quiet() {
        // Without this, the tone source set by the dictation test would still feed the microphone
        // in later tests.
        ShadowAudioRecord.clearSource();
    }

    /** An answer of n characters (no runs of one character). */
    static String answer(int n) {
        StringBuilder sb = new StringBuilder();
        String words = "高血压患者应规律服药并监测血压，";
        while (sb.length() < n) sb.append(words);
        // The 16-character phrase is appended whole until the builder reaches n, then the result
        // is cut to n: 160 gives exactly 10 phrases, and 149 gives 9 phrases (144) plus 5
        // characters.
        return sb.substring(0, n);
    }

    /** The text answer page of the question, opened as the question lists open it. */
    static WSAnswerWithTextFragment textPage(String id, String title, String keywordId) {
        Bundle b = new Bundle();
        b.putString("QuestionId", id);
        b.putString("QuestionName", title);
        b.putString("KeywordId", keywordId);
        b.putString("SeekCount", "31");
        return AppTests.openPage(WSAnswerWithTextFragment.class, ResizeActivity.class, b);
    }

    static void shown(WSAnswerWithTextFragment page) {
        // The question container becomes visible only after the page's question check has
        // succeeded.
        waitUntil(() -> page.getView().findViewById(R.id.question_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anAnswerWrittenAndConfirmedIsSentAndThePageCloses() {
        WSQuestionListFragment list = WSQuestionListTest.questionList(AnswerMethod.TEXT);
        RecyclerView all = WSQuestionListTest.rows(list, 0);
        waitUntil(() -> all.findViewHolderForAdapterPosition(1) != null);
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> shadowOf(list.getActivity()).peekNextStartedActivity() != null);
        WSAnswerWithTextFragment page = show(next(list.getActivity()), WSAnswerWithTextFragment.class);
        shown(page);
        View root = page.getView();
        assertEquals("胸口闷是冠心病吗？", text(root, R.id.question));

        ((EditText) root.findViewById(R.id.answer_input)).setText(answer(149));
        // 149 characters is one short of the 150 minimum, so the commit button stays disabled.
        assertFalse(root.findViewById(R.id.action_commit).isEnabled());
        ((EditText) root.findViewById(R.id.answer_input)).setText(answer(160));
        // The counter shows the current length against the 1000 maximum.
        assertEquals("160/1000", text(root, R.id.answer_input_count));
        root.findViewById(R.id.action_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts().contains("提交后将进入审核，确定提交吗？"));
        click(R.id.ok);
        waitUntil(() -> texts().contains("提交成功，请等待审核"));
        // The OK on the success dialog closes the page.
        click(R.id.ok);
        assertTrue(page.getActivity().isFinishing());
        // Asking the backend about 103 afterwards shows that the answer was really recorded.
        assertEquals("该问题已被回答", call("checkTextQuestion", "question_id", "103").get("msg"));
    }

    @Test
    public void dictationWritesWhatTheSpeechEngineHeard() {
        // Dictation needs the record permission before it can open the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone hears a second of a loud tone, then quiet.
        final int[] read = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, read[0]++) {
                    // read[0] keeps counting across calls, so the tone stops after the 16000th
                    // sample overall, not per call; amplitude 3000 on a sine, then zeros.
                    data[offset + i] = read[0] < 16000 ? (short) (3000 * Math.sin(read[0] * 0.3)) : 0;
                }
                // Every read fills the whole request and reports it as read.
                return size;
            }
        });
        signedIn();
        WSAnswerWithTextFragment page = textPage("105", "早搏需要治疗吗？", "0");
        shown(page);
        View root = page.getView();
        // The keyboard comes up, the voice button takes it down, and the record panel shows.
        page.onKeyboardShown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        root.findViewById(R.id.answer_voice_action2).performClick();
        page.onKeyboardHidden();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(root.findViewById(R.id.action_record).isShown());
        root.findViewById(R.id.action_record).performClick();
        assertEquals("正在录音，点击暂停", text(root, R.id.action_record_tip));
        // Text the speech engine recognised is written into the input with a "〔语音1." prefix.
        waitUntil(() -> text(root, R.id.answer_input).startsWith("〔语音1."));
        // A second tap stops recording and the tip goes back to its idle text.
        root.findViewById(R.id.action_record).performClick();
        assertEquals("点击录音", text(root, R.id.action_record_tip));
    }
}
