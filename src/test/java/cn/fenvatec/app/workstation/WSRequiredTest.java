package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.waitUntil;
import static cn.fenvatec.app.workstation.WSTests.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J16: required questions, from the home's voice menu through their summary to one question, and
 * the list's empty row once none is left.
 */
@RunWith(RobolectricTestRunner.class)
public class WSRequiredTest {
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

    @Test
    public void requiredQuestionsOpenFromTheirSummary() {
        WSTests.signedIn();
        WSHomeFragment home = AppTests.openPage(WSHomeFragment.class, ResizeActivity.class, null);
        home.getView().findViewById(R.id.voice).performClick();
        WSAnswerSummaryRequiredFragment summary = WSTests.show(next(home.getActivity()), WSAnswerSummaryRequiredFragment.class);
        waitUntil(() -> "您有1道必答题，全部完成可得5.00元".equals(text(summary.getView(), R.id.summary_text)));

        summary.getView().findViewById(R.id.start_action).performClick();
        WSQuestionListRequiredFragment list = WSTests.show(next(summary.getActivity()), WSQuestionListRequiredFragment.class);
        RecyclerView rows = list.recyclerView.listView;
        waitUntil(() -> list.getItemTotal() == 2 && rows.findViewHolderForAdapterPosition(1) != null);
        View question = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("血压早上高晚上低正常吗？", text(question, R.id.item_text));
        question.performClick();
        WSAnswerRequiredDetailFragment detail = WSTests.show(next(list.getActivity()), WSAnswerRequiredDetailFragment.class);
        assertEquals("最近早上量血压150/95，晚上130/85。", text(detail.getView(), R.id.question_content));

        // Answered elsewhere meanwhile: leaving the question refreshes the list, which now has
        // only the empty row, leading to the other voice questions.
        WSQuestionListTest.passOver("101");
        WSTests.shown.pause().stop().destroy();
        waitUntil(() -> list.getItemTotal() == 1 && rows.findViewHolderForAdapterPosition(0) != null
                && "暂无必答题，回答其他问题每题可得5.00元".equals(text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.label_a)));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.label_action).performClick();
        Intent other = next(list.getActivity());
        assertEquals(WSQuestionListFragment.class.getName(), WSTests.page(other));
        assertEquals(AnswerMethod.VOICE, WSTests.args(other).getSerializable("AnswerMethod"));
    }
}
