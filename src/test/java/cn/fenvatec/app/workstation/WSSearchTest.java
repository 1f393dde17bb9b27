package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import cn.fenvatec.common.AnswerMethod;
import cn.yl.beijing.xijingid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Searching a disease from the question list, its questions, and a text question's check. */
@RunWith(RobolectricTestRunner.class)
public class WSSearchTest extends WSTests {
    /** Types the words into the search page and picks the first disease it suggests. */
    private static WSQuestionSearchListFragment search(WSQuestionSearchInputFragment input, String words, String disease) {
        ((EditText) input.getView().findViewById(R.id.search_input)).setText(words);
        RecyclerView rows = input.recyclerView.listView;
        waitUntil(() -> input.getItemTotal() == 1 && rows.findViewHolderForAdapterPosition(0) != null && disease.equals(
                ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text)).getText().toString()));
        TextView first = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text);
        first.performClick();
        assertTrue(input.getActivity().isFinishing());
        return show(next(input.getActivity()), WSQuestionSearchListFragment.class);
    }

    @Test
    public void aDiseaseFoundListsItsQuestionsWhichAreCheckedBeforeAnswering() {
        WSQuestionListFragment questions = WSQuestionListTest.questionList(AnswerMethod.TEXT);
        questions.getView().findViewById(R.id.search_action).performClick();
        WSQuestionSearchInputFragment input = show(next(questions.getActivity()), WSQuestionSearchInputFragment.class);
        WSQuestionSearchListFragment list = search(input, "冠心", "冠心病");
        RecyclerView rows = list.recyclerView.listView;
        // The question alone: the tip row under text questions is a trial doctor's (status 6).
        waitUntil(() -> list.getItemTotal() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> shadowOf(list.getActivity()).peekNextStartedActivity() != null);
        Intent answer = next(list.getActivity());
        assertEquals(WSAnswerWithTextFragment.class.getName(), page(answer));
        assertEquals("103", args(answer).getString("QuestionId"));
        assertEquals("12", args(answer).getString("KeywordId"));

        // Answered by someone else meanwhile: the check says so and no page opens.
        call("addTextAnswer", "questionId", "103", "content", "冠心病典型症状为活动后胸闷，建议尽快就医。");
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> "该问题已被回答".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(list.getActivity()).getNextStartedActivity());

        // The search bar goes back to the search, where a disease without questions says so.
        list.getView().findViewById(R.id.search_action).performClick();
        input = show(next(list.getActivity()), WSQuestionSearchInputFragment.class);
        assertEquals("冠心病", ((EditText) input.getView().findViewById(R.id.search_input)).getText().toString());
        WSQuestionSearchListFragment none = search(input, "高血压", "高血压");
        waitUntil(() -> none.recyclerView.noDataShown);
        assertEquals("没有找到“高血压”相关的问题",
                ((TextView) none.recyclerView.findNoDataViewById(R.id.no_data_tip)).getText().toString());
    }
}
