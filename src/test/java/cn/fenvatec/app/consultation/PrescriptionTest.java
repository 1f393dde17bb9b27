/*
 * Checks the prescription features through the UI: the prescription list, the chat's prescribe
 * action and its certificate check, and the patient prescription page with its diagnosis and
 * medicine pickers. It also covers the PresHomeFragment web tab and the second ("B") medicine
 * search. The main test moves from page to page with follow, which starts whatever activity the
 * previous page asked for. It relies on the prescription list page opened at the start staying
 * alive, so that its rows show the new prescription after submission. The static helpers search,
 * choose, firstEditText and type fill in fields the way a user would and wait for asynchronous
 * results.
 */
package cn.fenvatec.app.consultation;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.ca.CACertSettingFragment;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.SimpleX5WebFragment;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.im.TextMessage;
import com.dalritec.core.ui.BaseSimpleFragment;
import io.rong.server.RongCloudServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AgreementUrls;
import unnamed.HostFragment;

/** Prescriptions (home tab, the prescription of a consultation and its pickers, the list it joins). */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest extends ConsTests {
    /** Types into the page's search field and waits for the row that shows the text. */
    static View search(BaseSimpleFragment<?, ?, ?> page, String words, String shown) {
        ((EditText) page.getView().findViewById(R.id.search_input)).setText(words);
        // Sets the query, then polls the visible rows until one of them lists the expected text
        // among its shown texts, and returns that row.
        RecyclerView rows = page.recyclerView.listView;
        // A one-element array lets the polling lambda store the row it found.
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                // There is no break, so if several rows match, the last matching row is the one
                // returned.
                if (textsOf(rows.getChildAt(i)).contains(shown)) found[0] = rows.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Picks the item from the list dialog the field opens. */
    static void choose(HostFragment<?> page, int field, String item) {
        // Tapping the field opens a list dialog, which is then taken as the latest dialog. Items
        // are matched with equals against the adapter's items, and only the first match is
        // clicked. If nothing matches, nothing is picked.
        page.getView().findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i))) {
                // The item's position doubles as its id.
                items.performItemClick(items, i, i);
                break;
            }
        }
        // Runs the work that the pick posted, so the field shows the chosen value before the
        // caller goes on.
        idle(0);
    }

    /**
     * Searches depth-first in child order and returns the first EditText, or null. It is used for
     * dialogs whose input field is not looked up by id.
     */
    static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(HostFragment<?> page, int field, String text) {
        ((EditText) page.getView().findViewById(field)).setText(text);
    }

    @Test
    public void prescribingInAnOngoingChatNeedsACertThenTakesADiagnosisAndAMedicine() {
        openList();
        // The list of prescriptions, newest first, before and after.
        PresListFragment list = openPage(PresListFragment.class, ResizeActivity.class, null);
        RecyclerView rows = list.recyclerView.listView;
        // Before the new prescription the list holds two, and both rows must be laid out before
        // their texts are read.
        waitUntil(() -> list.prescriptions.size() == 2 && rows.getChildCount() >= 2);
        // The newest prescription comes first: name, sex and age, then status.
        assertEquals(Arrays.asList("吴先生", "男  70岁", "已审核"), textsOf(rows.getChildAt(0)).subList(0, 3));
        assertEquals("诊断：冠状动脉粥样硬化性心脏病", textsOf(rows.getChildAt(1)).get(3));
        showTab(2);
        ConsDetailActivity chat = openChat(tapRow(2, "周女士"));
        View prescribe = chat.findViewById(R.id.action_prescription);
        // The ongoing consultation has no prescription yet, so the action is offered.
        assertEquals(View.VISIBLE, prescribe.getVisibility());
        // 开处方 sits above the input bar: a touch at the centre of 发送 sends the reply.
        View send = chat.findViewById(io.rong.imkit.R.id.rc_input_send);
        Rect sendRect = new Rect();
        Rect prescribeRect = new Rect();
        send.getGlobalVisibleRect(sendRect);
        prescribe.getGlobalVisibleRect(prescribeRect);
        // If the two areas overlapped, a touch on the send button could land on the prescribe
        // action instead. The rectangles are included in the failure message.
        assertFalse(sendRect + " " + prescribeRect, Rect.intersects(sendRect, prescribeRect));
        ((EditText) chat.findViewById(io.rong.imkit.R.id.rc_input_text)).setText("请把心电图发给我");
        View window = chat.getWindow().getDecorView();
        // A down and an up event at the centre of the send button go through the decor view, so
        // normal hit testing decides which view handles the tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, sendRect.exactCenterX(), sendRect.exactCenterY(), 0));
        }
        idle(0);
        // The reply is the first message sent to patient803.
        assertEquals("请把心电图发给我", ((TextMessage) RongCloudServer.getMessagesSentTo("patient803").get(0).getContent()).getContent());
        prescribe.performClick();
        // Without a certificate, the prescribe action shows a dialog instead of opening the
        // prescription. Its positive button leads to the CA page.
        assertTrue(texts().contains(chat.getString(R.string.ca_check_no_cert)));
        press(DialogInterface.BUTTON_POSITIVE);

        // The doctor gets a certificate on the CA page (under a six-digit PIN); then the prescription opens.
        follow(chat, CACertSettingFragment.class);
        click(R.id.ca_cert_download);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        // The PIN field has no known id, so it is found as the first EditText of the dialog
        // window.
        firstEditText(pin.getWindow().getDecorView()).setText("123456");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the certificate download time to finish before the next tap.
        idle(1000);
        // With a certificate in place, the same action now opens the prescription page.
        prescribe.performClick();
        PresPatientFragment pres = follow(chat, PresPatientFragment.class);
        assertEquals("周女士  女  38岁", ((TextView) pres.getView().findViewById(R.id.patient_info)).getText().toString());
        pres.getView().findViewById(R.id.commit_action).performClick();
        // Submitting without a diagnosis is refused with a toast.
        assertEquals("请选择诊断", ShadowToast.getTextOfLatestToast());

        pres.getView().findViewById(R.id.diagnosis).performClick();
        DiseaseSearchInputFragment diseases = follow(pres.getActivity(), DiseaseSearchInputFragment.class);
        View disease = search(diseases, "高血压", "原发性高血压");
        disease.performClick();
        idle(0);
        // Picking a disease closes the search page and writes the name into the diagnosis field.
        assertTrue(diseases.getActivity().isFinishing());
        assertEquals("原发性高血压", ((TextView) pres.getView().findViewById(R.id.diagnosis)).getText().toString());

        pres.getView().findViewById(R.id.add_medicines).performClick();
        PresMedicinesSearchInputFragment medicines = follow(pres.getActivity(), PresMedicinesSearchInputFragment.class);
        View medicine = search(medicines, "硝苯", "硝苯地平控释片");
        assertEquals(Arrays.asList("硝苯地平控释片", "30mg*7片", "拜耳医药保健有限公司", "添加"), textsOf(medicine));
        medicine.findViewById(R.id.add_action).performClick();
        // The usage page opens asynchronously, so the test waits until the search activity has
        // started something before following it.
        waitUntil(() -> shadowOf(medicines.getActivity()).peekNextStartedActivity() != null);
        PresMedicinesUsageFragment usage = follow(medicines.getActivity(), PresMedicinesUsageFragment.class);
        assertEquals("硝苯地平", ((TextView) usage.getView().findViewById(R.id.medicines_name)).getText().toString());
        type(usage, R.id.single_dose, "1");
        choose(usage, R.id.single_dose_unit, "片");
        choose(usage, R.id.dosing_frequency, "每日一次");
        usage.getView().findViewById(R.id.add_action).performClick();
        // Dose and frequency alone are not enough; the way of taking the medicine is required too.
        assertEquals("请填写用药方法", ShadowToast.getTextOfLatestToast());
        // A way of its own: the manual-entry item asks for it.
        choose(usage, R.id.dosing_way, "手动添加");
        firstEditText(((androidx.fragment.app.DialogFragment) usage.getActivity().getSupportFragmentManager()
                .findFragmentByTag("PresMedicinesUnitCustomDialog")).getView()).setText("饭后口服");
        click(R.id.ok);
        type(usage, R.id.dose_number, "2");
        usage.getView().findViewById(R.id.add_action).performClick();
        idle(0);
        assertTrue(usage.getActivity().isFinishing());
        // Adding the medicine closes both the usage page and the search page, which returns to the
        // prescription.
        assertTrue(medicines.getActivity().isFinishing());
        assertEquals(Arrays.asList("硝苯地平", "1片  每日一次  饭后口服  7天  2片", "删除"),
                textsOf(pres.getView().findViewById(R.id.medicines_container)));

        pres.getView().findViewById(R.id.commit_action).performClick();
        // Submission finishes the page asynchronously, so the test waits for it before checking
        // the toast.
        waitUntil(pres.getActivity()::isFinishing);
        assertEquals("处方已提交", ShadowToast.getTextOfLatestToast());
        // The list page opened at the start reloads to three prescriptions, with the new one on
        // top.
        waitUntil(() -> list.prescriptions.size() == 3 && textsOf(rows.getChildAt(0)).contains("周女士"));
        assertEquals(Arrays.asList("周女士", "女  38岁", "已开具", "诊断：原发性高血压"), textsOf(rows.getChildAt(0)).subList(0, 4));
        rows.getChildAt(0).findViewById(R.id.action).performClick();
        // The row's action opens a web page whose load URL is that prescription's detail URL.
        Intent detail = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(list.prescriptions.get(0).getDetailUrl(),
                detail.getBundleExtra(HostFragment.EXTRA_ARGUMENTS).getString(SimpleWebFragment.ARG_LOAD_URL));
        // The consultation has its prescription: the chat offers none any more.
        assertEquals(View.INVISIBLE, openChat(tapRow(2, "周女士")).findViewById(R.id.action_prescription).getVisibility());
    }

    @Test
    public void homeTabLoadsThePrescriptionPageReloadsOnShowAndOpensLinksInNewPages() {
        openList();
        // Scans all fragments of the main activity, and the last PresHomeFragment found is used.
        PresHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PresHomeFragment) home = (PresHomeFragment) f;
        }
        android.webkit.WebView page = (android.webkit.WebView) home.webView.getView();
        // The first load is the home URL with the common parameters appended for an empty second
        // argument.
        assertEquals(SimpleX5WebFragment.appendCommonParams(AgreementUrls.PRES_HOME_URL, ""), shadowOf(page).getLastLoadedUrl());
        // The count taken here is the baseline, so only the reload caused by selecting the tab is
        // measured.
        int reloads = shadowOf(page).getReloadInvocations();
        main.binding.tabLayout.getTabAt(1).select();
        idle(0);
        // Selecting tab 1 reloads the page exactly once.
        assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());

        String link = AgreementUrls.PRES_HOME_URL + "/detail?id=1";
        // Returning true means the WebView does not load the link itself. The app opens it in a
        // new SimpleX5WebFragment page instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleX5WebFragment.class.getName(), opened.getStringExtra(HostFragment.EXTRA_FRAGMENT));
        assertEquals(link, opened.getBundleExtra(HostFragment.EXTRA_ARGUMENTS).getString("BaseWebFragment.LoadUrl"));
    }

    @Test
    public void aDownloadThatNoAppOpensLeavesTheHomeTabOpen() {
        openList();
        PresHomeFragment home = shown(main, PresHomeFragment.class);
        android.webkit.WebView page = (android.webkit.WebView) home.webView.getView();
        // With activity checking on, Robolectric throws when a started intent resolves to no
        // activity, as it would for a PDF with no viewer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).getDownloadListener().onDownloadStart(AgreementUrls.PRES_HOME_URL + "/files/pres.pdf",
                "", "attachment; filename=pres.pdf", "application/pdf", 1024);
        // The download that no app can open leaves the main page running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void theSecondMedicineSearchShowsGenericNamesAndAddsThroughItsOwnUsagePage() {
        // Only signs in. The prescription page is opened directly in PresPatientActivity with no
        // arguments, without going through a chat.
        AppTests.signIn();
        PresPatientFragment pres = openPage(PresPatientFragment.class, PresPatientActivity.class, null);
        pres.getView().findViewById(R.id.add_medicines_b).performClick();
        PresMedicinesSearchInputBFragment search = follow(pres.getActivity(), PresMedicinesSearchInputBFragment.class);
        View medicine = search(search, "阿司匹林", "阿司匹林");
        medicine.findViewById(R.id.add_action).performClick();
        // As in the first medicine search, the usage page opens asynchronously.
        waitUntil(() -> shadowOf(search.getActivity()).peekNextStartedActivity() != null);
        PresMedicinesUsageBFragment usage = follow(search.getActivity(), PresMedicinesUsageBFragment.class);
        assertEquals("m3", usage.detail.getId());
        // The B usage page shows the chosen medicine's id and its spec with the maker on one line.
        assertEquals("100mg*30片  拜耳医药保健有限公司", ((TextView) usage.getView().findViewById(R.id.medicines_spec)).getText().toString());
    }
}
