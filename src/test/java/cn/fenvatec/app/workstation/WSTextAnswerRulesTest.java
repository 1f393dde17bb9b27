/*
 * Tests the rules the text answer page keeps before anything is sent. One test opens an already
 * answered question and expects the page to close, then passes a question over and expects the
 * next one in the same page. The other opens the page as an edit of an existing answer and tries
 * an unchanged answer, a too short one, and one with many repeats. It then checks that leaving the
 * page with a changed answer asks first.
 */
package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static cn.fenvatec.app.workstation.WSTextAnswerTest.answer;
import static cn.fenvatec.app.workstation.WSTextAnswerTest.textPage;
import static cn.fenvatec.app.workstation.WSTextAnswerTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The text answer's rules: the question check, passing to the next question, and what may be sent. */
@RunWith(RobolectricTestRunner.class)
public class WSTextAnswerRulesTest extends WSTests {
    @Test
    public void anAnsweredQuestionClosesThePageAndPassingBringsTheNext() {
        signedIn();
        // The page checks the question as it opens, and the backend reports 104 as answered, so
        // the activity finishes with that toast.
        WSAnswerWithTextFragment answered = textPage("104", "高血压能喝咖啡吗？", "0");
        waitUntil(() -> answered.getActivity().isFinishing());
        assertEquals("该问题已被回答", ShadowToast.getTextOfLatestToast());

        WSAnswerWithTextFragment page = textPage("105", "早搏需要治疗吗？", "0");
        shown(page);
        page.getView().findViewById(R.id.question_pass).performClick();
        waitUntil(() -> "胸口闷是冠心病吗？".equals(text(page.getView(), R.id.question)));
        // Passing swaps question 105 for 103 in the same fragment instead of opening a new page.
        assertEquals("103", page.questionId);
    }

    @Test
    public void onlyAChangedAnswerOfTheRightLengthIsSentRepeatsAskedAbout() {
        signedIn();
        Bundle b = new Bundle();
        b.putString("QuestionId", "103");
        b.putString("QuestionName", "胸口闷是冠心病吗？");
        // AnswerId and Content open the page as an edit of a 150-character answer, and
        // ShowPassAction false hides the pass button.
        b.putString("AnswerId", "5001");
        b.putString("Content", answer(150));
        b.putBoolean("ShowPassAction", false);
        WSAnswerWithTextFragment page = AppTests.openPage(WSAnswerWithTextFragment.class, ResizeActivity.class, b);
        shown(page);
        View root = page.getView();
        assertEquals(View.GONE, root.findViewById(R.id.question_pass).getVisibility());
        root.findViewById(R.id.commit_action).performClick();
        assertEquals("回答内容没有修改", ShadowToast.getTextOfLatestToast());

        EditText input = root.findViewById(R.id.answer_input);
        input.setText("太短了");
        root.findViewById(R.id.commit_action).performClick();
        // "太短了" has 3 characters, under the 150 minimum.
        assertEquals("回答内容需在150到1000字之间", ShadowToast.getTextOfLatestToast());

        // 140 + 10 repeated characters makes exactly 150, so the length is allowed, but the repeat
        // dialog comes first and its OK leads to the review confirmation.
        input.setText(answer(140) + "嗯嗯嗯嗯嗯嗯嗯嗯嗯嗯");
        root.findViewById(R.id.commit_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts().contains("回答中重复的字较多，确定要提交吗？"));
        click(R.id.ok);
        assertTrue(texts().contains("提交后将进入审核，确定提交吗？"));
        // Cancelling the review dialog sends nothing, so the text stays changed for the back press
        // below.
        click(R.id.cancel);

        // Leaving with a changed answer asks first.
        page.getActivity().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts().contains("回答内容已修改，确定放弃吗？"));
    }
}
