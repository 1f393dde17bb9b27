/*
 * Robolectric tests that walk the doctor from the answer summary page into the question list, then
 * through its tabs, the category picker, the empty-tab feedback and the invitation pages.
 * questionList signs in, opens the summary, waits for its text, taps start and returns the list
 * fragment found in the started activity. rows then waits, per tab, until the list has both a
 * recycler and questions for that category. emptyOwnCategory and passOver change data on the
 * backend, which the list reads again on reload.
 */
package cn.fenvatec.app.workstation;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UIRecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import cn.fenvatec.common.SimpleWebFragment;
import com.dalritec.core.ui.UICategoryRecyclerView;

/** The question list (voice and text), its categories, feedback, red packets and share page. */
@RunWith(RobolectricTestRunner.class)
public class WSQuestionListTest extends WSTests {
    /** The answering start page of the method (as the home opens it), then its question list. */
    static WSQuestionListFragment questionList(AnswerMethod method) {
        signedIn();
        Bundle b = new Bundle();
        b.putSerializable("AnswerMethod", method);
        WSAnswerSummaryFragment summary = AppTests.openPage(WSAnswerSummaryFragment.class, ResizeActivity.class, b);
        // A non-empty summary text shows the summary has loaded, so the start tap below is
        // handled.
        waitUntil(() -> ((TextView) summary.getView().findViewById(R.id.summary_text)).length() > 0);
        summary.getView().findViewById(R.id.start_action).performClick();
        // next idles the main looper and takes the summary's started intent; show builds that
        // activity and finds the list fragment in it.
        return show(next(summary.getActivity()), WSQuestionListFragment.class);
    }

    static RecyclerView rows(WSQuestionListFragment list, int tab) {
        Category category = list.categories.get(tab);
        // Both maps are keyed by the Category object, so the same instance from categories is used
        // for the lookup.
        waitUntil(() -> list.recyclerViews.get(category) != null && list.questionsByCategory.get(category) != null);
        return list.recyclerViews.get(category).listView;
    }

    @Test
    public void tabsListTheQuestionsAndACategoryCanBeAdded() {
        WSQuestionListFragment list = questionList(AnswerMethod.VOICE);
        RecyclerView all = rows(list, 0);
        // With two questions, adapter position 1 is the first question, which is the row tapped
        // below.
        waitUntil(() -> all.getAdapter().getItemCount() == 4);  // summary row + 2 questions + footer
        waitUntil(() -> ((TextView) list.getView().findViewById(R.id.auth_tip)).getText().toString().contains("1个红包"));
        // Scrolled to its end, the tab asks for the next page, which is empty: all are loaded.
        all.scrollBy(0, 100000);
        // The recycler is looked up again by category, and its loadAlled flag turns true once the
        // empty next page has come back.
        waitUntil(() -> list.recyclerViews.get(list.categories.get(0)).loadAlled);
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent answer = next(list.getActivity());
        assertEquals(WSAnswerWithVoiceActivity.class.getName(), answer.getComponent().getClassName());
        // args reads the arguments bundle carried under the host fragment's extra.
        assertEquals("100", args(answer).getString("QuestionId"));

        // My categories: the doctor's two, and one more picked from the recommended ones.
        waitUntil(() -> list.selectedCategories.size() == 2);
        list.getView().findViewById(R.id.set_category_action).performClick();
        ShadowActivity host = shadowOf(list.getActivity());
        // The category page is started for a result, so its request intent is kept to hand the
        // result back later.
        Intent request = host.getNextStartedActivityForResult().intent;
        WSAddCategoryFragment add = show(request, WSAddCategoryFragment.class);
        waitUntil(() -> add.recommended.size() == 3);
        // Idling lets the recycler bind its rows; otherwise findViewHolderForAdapterPosition can
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        add.recyclerView.findViewHolderForAdapterPosition(4).itemView.performClick();  // title, 2 mine, title, first
        add.getActivity().onBackPressed();
        // Handing the add page's result intent back to the list refreshes both category labels
        // checked below: 2 of the doctor's plus 1 picked gives 3.
        host.receiveResult(request, Activity.RESULT_OK, shadowOf(add.getActivity()).getResultIntent());
        assertEquals("高血压、冠心病等", ((TextView) list.getView().findViewById(R.id.set_category_desc)).getText().toString());
        assertEquals("共3个分类", ((TextView) list.getView().findViewById(R.id.set_category_desc_a)).getText().toString());
    }

    /** Without network, neither an empty tab's reload nor a tapped question leaves a spinner on the page. */
    @Test
    public void withoutNetworkNoSpinnerStays() {
        WSQuestionListFragment list = questionList(AnswerMethod.TEXT);
        RecyclerView all = rows(list, 0);
        waitUntil(() -> all.getAdapter().getItemCount() > 1);
        UIRecyclerView mine = emptyOwnCategory(list);
        waitUntil(() -> mine.noDataShown);
        setOnline(false);
        // The reload runs with the network off; the tab must fall back to its no-data view rather
        // than keep a spinner.
        list.reloadCurrentCategory();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mine.loadingShown);
        assertTrue(mine.noDataShown);

        ((UICategoryRecyclerView) list.getView().findViewById(R.id.category)).setCurrentItem(0, false);
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // Offline, the tap shows only the toast, and the activity's load dialog must not be left
        // open.
        assertFalse(((BaseActivity<?>) list.getActivity()).loadDialog.isShowing());
    }

    /** Shows the doctor's own category, emptied by passing its one question over, reloaded. */
    static UIRecyclerView emptyOwnCategory(WSQuestionListFragment list) {
        passOver("103");  // the one text question in the doctor's own categories
        UICategoryRecyclerView tabs = list.getView().findViewById(R.id.category);
        // Tab 1 is selected at once, rows waits for it to load, and the reload then drops the
        // passed-over question.
        tabs.setCurrentItem(1, false);
        rows(list, 1);
        list.reloadCurrentCategory();
        // The UIRecyclerView itself is returned, not its list view, so callers can read
        // noDataShown and the no-data views.
        return list.recyclerViews.get(list.categories.get(1));
    }

    /** Passes a question over through the backend, as the doctor's other device would. */
    static void passOver(String questionId) {
        // call adds the signed-in token; the id goes under the backend's "question_id" field.
        call("passTextQuestion", "question_id", questionId);
    }

    @Test
    public void anEmptyTabAsksForFeedbackAndOffersTheInvitation() {
        WSQuestionListFragment list = questionList(AnswerMethod.TEXT);
        waitUntil(() -> ((TextView) list.getView().findViewById(R.id.auth_tip)).getText().toString().contains("共3.00元"));
        UIRecyclerView mine = emptyOwnCategory(list);
        waitUntil(() -> mine.noDataShown && list.getView().findViewById(R.id.question_low).isShown());
        TextView money = (TextView) mine.findNoDataViewById(R.id.no_data_b_label_2);
        assertEquals("每邀请一位医生入驻，可获得50元奖励", money.getText().toString());

        TextView feedback = (TextView) mine.findNoDataViewById(R.id.no_data_b_action);
        // The feedback button carries the doctor's categories, joined by commas, as its tag.
        assertEquals("高血压,冠心病", feedback.getTag());
        feedback.performClick();
        waitUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));

        list.getView().findViewById(R.id.question_low).performClick();
        WSQuestionLowFragment low = show(next(list.getActivity()), WSQuestionLowFragment.class);
        assertEquals("被邀请医生每回答一个问题，您还可以额外再获得2元",
                ((TextView) low.getView().findViewById(R.id.no_data_b_label_3)).getText().toString());
        low.getView().findViewById(R.id.no_data_b_share_action).performClick();
        Bundle web = args(next(low.getActivity()));
        // The share action opens the web page with the invite path and the "invite" banner id.
        assertTrue(web.getString(SimpleWebFragment.ARG_LOAD_URL).endsWith("/page/h5/invite"));
        assertEquals("invite", web.getString(SimpleWebFragment.ARG_BANNER_ID));
    }
}
