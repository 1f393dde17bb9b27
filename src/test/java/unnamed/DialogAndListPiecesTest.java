/*
 * Exercises dialogs and list widgets directly, each dialog shown over a bare
 * RecordTestVolumeActivity from page(). After each show, idle() drains the main looper so the
 * dialog's views exist, and shown(id) finds them through AppTests.find. Listener calls are
 * gathered into lists so each test can check which action ran and that the dialog closed. The
 * channel editor test drives WSAddCategoryFragment's single recycler holding mine and recommended
 * channels. DragView records which thread its hooks ran on after they are posted from a worker
 * thread.
 */
package unnamed;

import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.media.RecordTestVolumeActivity;
import cn.fenvatec.app.workstation.WSAddCategoryFragment;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalritec.core.ui.BaseRecyclerDragView;
import com.dalritec.core.ui.Category;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The dialogs and list pieces no screen test reaches (CustomUnitDialog, RecordPauseDialog,
 * ShortTimeTipDialog, the channel editor BaseCategoryFragment, BaseRecyclerDragView over
 * BaseViewGroup). NoReceiveConsultDialog is the consultation chat test's; the channel editor's
 * page (WSAddCategoryFragment) handing its list back is the question list test's.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogAndListPiecesTest extends AppTests {
    /** A plain page (a BaseActivity) to show the dialogs over. */
    private static RecordTestVolumeActivity page() {
        // setup() takes the activity through create, start and resume, so fragment transactions
        // can be committed on it.
        return Robolectric.buildActivity(RecordTestVolumeActivity.class).setup().get();
    }

    private static void idle() {
        // Dialog shows, dismissals and posted callbacks run on the main looper; idling runs them
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shown(int id) {
        return AppTests.find(id);
    }

    @Test
    public void customUnitNeedsTextWithinItsLimit() {
        List<String> answers = new ArrayList<>();
        CustomUnitDialog.newInstance(page(), "请输入单位", 4, new CustomUnitDialog.CompleteListener() {
            @Override public void onConfirm(String text) { answers.add(text); }
            @Override public void onCancel() { answers.add("cancel"); }
        });
        idle();
        EditText input = (EditText) shown(R.id.input);
        // Whitespace-only input only toasts the hint; neither listener method is called.
        input.setText("   ");
        shown(R.id.ok).performClick();
        assertEquals("请输入单位", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());

        // The limit of 4 keeps the first four characters, " 袋装颗" (leading space included), and
        // confirm passes them trimmed as "袋装颗".
        input.setText(" 袋装颗粒剂 ");
        assertEquals(" 袋装颗", input.getText().toString());
        shown(R.id.ok).performClick();
        idle();
        assertEquals(List.of("袋装颗"), answers);
        // After confirm the dialog is gone, so its hint is no longer on screen.
        assertFalse(texts().contains("请输入单位"));
    }

    @Test
    public void recordPauseButtonsCloseAndAct() {
        RecordTestVolumeActivity host = page();
        List<String> done = new ArrayList<>();
        // Each button gets a fresh dialog: cancel runs only the cancel action, ok only the confirm
        // action, and both dismiss it.
        for (int button : new int[]{R.id.cancel, R.id.ok}) {
            RecordPauseDialog dialog = new RecordPauseDialog();
            dialog.setCancelAction(() -> done.add("cancel"));
            dialog.setConfirmAction(() -> done.add("ok"));
            dialog.show(host.getSupportFragmentManager(), "RecordPauseDialog");
            idle();
            shown(button).performClick();
            idle();
            assertFalse(dialog.isAdded());
        }
        assertEquals(List.of("cancel", "ok"), done);
    }

    @Test
    public void shortTimeTipNamesTheTimeAndOnlyOkActs() {
        RecordTestVolumeActivity host = page();
        List<String> done = new ArrayList<>();
        // The first tip builds its sentence from Time; the second shows Message as given, tags and
        // all. Close dismisses without acting, so only ok adds to done.
        Bundle[] args = {new Bundle(), new Bundle()};
        args[0].putString("Time", "30秒");
        args[1].putString("Message", "<b>请重新录制</b>");
        String[] shownText = {"录制时间不足30秒，已为您延长录制时间", "<b>请重新录制</b>"};
        int[] button = {R.id.close, R.id.ok};
        for (int i = 0; i < 2; i++) {
            ShortTimeTipDialog tip = new ShortTimeTipDialog();
            tip.setArguments(args[i]);
            tip.setOnOkAction(() -> done.add("ok"));
            tip.show(host.getSupportFragmentManager(), "WSVideoRecordShortTimeTipDialog");
            idle();
            TextView text = (TextView) shown(R.id.text);
            assertEquals(shownText[i], text.getText().toString());
            // The tip is as wide as its layout says (280dp), so its text isn't cut.
            assertEquals(Math.round(280 * text.getResources().getDisplayMetrics().density), ((View) text.getParent()).getWidth());
            shown(button[i]).performClick();
            idle();
            assertFalse(tip.isAdded());
        }
        assertEquals(List.of("ok"), done);
    }

    /**
     * Reduces categories to their titles so lists can be compared with assertEquals.
     */
    private static List<String> titles(List<Category> list) {
        List<String> titles = new ArrayList<>();
        for (Category c : list) titles.add(c.title);
        return titles;
    }

    @Test
    public void channelEditorMovesChannelsBetweenMineAndRecommended() {
        AppTests.signIn();
        WSAddCategoryFragment editor = AppTests.openPage(WSAddCategoryFragment.class, ResizeActivity.class, null);
        // Waits for the backend's channels. Besides the channels, categories holds two entries, at
        // positions 0 and m + 1, so mine sit at 1..m and the first recommended at m + 2.
        waitUntil(() -> editor.categories.size() > 2 + editor.mine.size() && !editor.recommended.isEmpty());
        idle();
        List<String> reported = new ArrayList<>();
        editor.setOnCategoryDragListener(new DragListener() {
            @Override public void onRecommendToMy(int from, int to) { reported.add("toMy " + from + ">" + to); }
            @Override public void onMyToRecommend(int from, int to) { reported.add("toRecommend " + from + ">" + to); }
            @Override public void onMyMove(int from, int to) { reported.add("move " + from + ">" + to); }
            @Override public void onStartDrag(BaseViewHolder holder) { }
        });
        List<String> mine = titles(editor.getCustomCategories());
        int m = mine.size();
        String firstRecommended = editor.recommended.get(0).title;

        // A tap on a recommended channel puts it last in "mine"; a tap on one of mine puts it on
        // top of "recommended". The listener hears of each move in the positions of the two lists.
        editor.recyclerView.findViewHolderForAdapterPosition(m + 2).itemView.performClick();
        idle();
        mine.add(firstRecommended);
        // Position 1 is the first of mine; tapping it moves it to the top of recommended.
        editor.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        String removed = mine.remove(0);
        assertEquals(mine, titles(editor.getCustomCategories()));
        // After one channel in and one out, mine again has m channels, so the removed one is at m
        // + 2, top of recommended.
        assertEquals(removed, editor.categories.get(mine.size() + 2).title);

        // Dragging within "mine" (as DragCallback.onMove reports it); nothing is dropped on the
        // first place.
        editor.dragCallback.onMyMove(mine.size(), 2);
        // The first drag goes from adapter position mine.size(), mine's last, to 2, landing at
        // index 1 of mine; the second, onto position 1, changes nothing.
        mine.add(1, mine.remove(mine.size() - 1));
        editor.dragCallback.onMyMove(2, 1);
        assertEquals(mine, titles(editor.getCustomCategories()));
        // The listener gets list indices, not adapter positions. The tap in is 0>m, from top of
        // recommended to the end of mine. The tap out is 0>0, and the drag is (size − 1)>1. The
        // refused drag reports nothing.
        assertEquals(List.of("toMy 0>" + m, "toRecommend 0>0", "move " + (mine.size() - 1) + ">1"), reported);
    }

    /** Records each hook with the thread it ran on. */
    public static class DragView extends BaseRecyclerDragView {
        final List<String> calls = new ArrayList<>();

        public DragView(Context context) {
            super(context);
        }

        private void record(String call) {
            // Tags each call with whether it ran on the main looper's thread.
            calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
        }

        @Override public void onDragMove(int from, int to) { record("move " + from + ">" + to); }
        @Override public void onDragEnd() { record("end"); }
        @Override public void onRefreshTick() { record("tick"); }
    }

    @Test
    public void dragViewRunsItsHooksOnTheMainThread() throws Exception {
        DragView view = new DragView(page());
        assertTrue(!view.willNotDraw());
        // The posts come from a worker thread; nothing runs until the main looper is idled, and
        // then the hooks run on the main thread in the order posted.
        Thread worker = new Thread(() -> {
            view.postDragMove(2, 5);
            view.postRefreshTick();
            view.postDragEnd();
        });
        worker.start();
        worker.join();
        assertTrue(view.calls.isEmpty());
        idle();
        assertEquals(List.of("move 2>5 main", "tick main", "end main"), view.calls);
    }
}
