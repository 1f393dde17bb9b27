package cn.fenvatec.app.consultation;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.ConsListResult;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.im.IM;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ConsultationTimer;

/** What the consultation tests share: a fresh backend per class, the signed-in list, rows, chats. */
public abstract class ConsTests extends AppTests {
    /** What each test opened; closed after it, so no page of one test hears the next one's IM. */
    public static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void forgetEarlierPages() {
        // Pages that other tests left open would hear this test's ticks.
        ConsultationTimer.getInstance().listeners.clear();
    }

    @After
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // Already closed by the test.
            }
        }
        opened.clear();
        // Pages that other tests left open answer this test's IM messages too.
        AppTests.callsEnded();
    }

    public ActivityController<MainActivity> mainController;
    public MainActivity main;
    public ConsListFragment list;

    /**
     * Signs in; the main page's IM check connects with the getIMInfos token a second later. The
     * list loads the tab on show (the fast tab); each other tab loads when it is shown.
     */
    public void openList() {
        mainController = Robolectric.buildActivity(MainActivity.class, AppTests.signIn()).setup();
        opened.add(mainController);
        main = mainController.get();
        idle(1000);
        waitUntil(() -> IM.isConnected() && list() != null && list().consultationLists.get(list().categories.get(0)) != null);
        list = list();
    }

    private ConsListFragment list() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConsListFragment && f.getView() != null) return (ConsListFragment) f;
        }
        return null;
    }

    /** The list drops a refresh within 200 ms (real time) of its last one; a doctor takes longer. */
    public static void pause() {
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown text views under view, in layout order. */
    public static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Shows the tab as a tap on it does, and waits for its rows. */
    public void showTab(int index) {
        UICategoryRecyclerView category = list.getView().findViewById(R.id.category);
        category.tabLayout.getTabAt(index).select();
        idle(1000);
        // The frames that finish the pager's scroll (Robolectric draws none).
        category.viewPager.computeScroll();
        category.viewPager.computeScroll();
        waitUntil(() -> list.consultationLists.get(list.categories.get(index)) != null);
    }

    public UIRecyclerView tab(int index) {
        return list.recyclerViews.get(list.categories.get(index));
    }

    /** The patients of the tab's list as last loaded. */
    public List<String> names(int tab) {
        List<String> names = new ArrayList<>();
        List<ConsListResult.Consultation> rows = list.consultationLists.get(list.categories.get(tab));
        if (rows != null) for (ConsListResult.Consultation c : rows) names.add(c.getName());
        return names;
    }

    /** The row of the tab's list that shows this patient, or null. */
    public View row(int tab, String name) {
        RecyclerView rv = tab(tab).listView;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView n = rv.getChildAt(i).findViewById(R.id.item_name);
            if (n != null && name.contentEquals(n.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    /** Taps the row; the app asks the IM kit to open the chat (a rong:// link). */
    public Intent tapRow(int tab, String name) {
        row(tab, name).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the activity the intent resolves to, as Android would. */
    public static <A extends Activity> A start(Intent intent, Class<A> expected) {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<A> controller = Robolectric.buildActivity(expected, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The page of this class that the activity shows. */
    public static <F extends Fragment> F shown(Activity activity, Class<F> page) {
        idle(0);
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /** Opens a page the way the app does (BaseActivity.buildFragmentIntent into its host activity). */
    public static <F extends Fragment> F openPage(Class<F> page, Class<? extends Activity> host, Bundle args) {
        return shown(start(BaseActivity.buildFragmentIntent(RuntimeEnvironment.getApplication(), page, host, args), host), page);
    }

    /** Opens the page that the activity just asked for, in the host activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F follow(Activity from, Class<F> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return shown(start(intent, (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName())), page);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static ConsDetailActivity openChat(Intent intent) {
        ConsDetailActivity chat = start(intent, ConsDetailActivity.class);
        waitUntil(() -> chat.detail != null);
        return chat;
    }

    public static String label(Activity chat) {
        return ((TextView) chat.findViewById(R.id.consultation_detail_top_tip_label)).getText().toString();
    }

    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
