/*
 * Loads the doctor's categories in two chained requests. getDoctorDise fills mine, and only after
 * it answers or fails does requestRecommended call searchDise. Entries already in mine are dropped
 * from that answer before the rest go into recommended. showLists then hands copies of both lists
 * to the base category view. The screen starts with two empty lists so it has content before
 * either request returns. Pressing back puts the base view's custom categories into the activity
 * result under "Selected" and lets the back go on.
 */
package cn.fenvatec.app.workstation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.DoctorDiseResult;
import cn.fenvatec.app.result.SearchDiseResult;
import cn.yl.beijing.xijingid.R;

import com.dalritec.core.ui.BaseCategoryFragment;
import com.dalritec.core.ui.Category;

import unnamed.ApiCall;
import unnamed.BaseFragmentPresenter;
import unnamed.ResponseCallback;

/**
 * The doctor's question categories, edited by dragging between "mine" (the doctor's diseases,
 * getDoctorDise) and the recommended ones (searchDise). Leaving the page hands the chosen list back
 * to the question list as the result's "Selected".
 */
public class WSAddCategoryFragment extends BaseCategoryFragment<BaseFragmentPresenter> {
    /**
     * Both lists are filled only by the requests. The view receives new list copies, so adding or
     * removing entries in the view leaves these fields as they are.
     */
    public final List<Category> mine = new ArrayList<>();
    public final List<Category> recommended = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMyTitle(getResString(R.string.ws_category_mine));
        setRecommendTitle(getResString(R.string.ws_category_recommend));
        setHeaderText(getResString(R.string.ws_category_header));
        setCategories(new ArrayList<>(), new ArrayList<>());
        request(AppCBSApi.class, "getDoctorDise", new HashMap<>(), new ResponseCallback<DoctorDiseResult>() {
            @Override
            public void onRequest(ApiCall<DoctorDiseResult> call) {
            }

            @Override
            public void onWaiting(ApiCall<DoctorDiseResult> call) {
            }

            @Override
            public void onResponse(ApiCall<DoctorDiseResult> call, DoctorDiseResult result) {
                if (result != null && result.isSuccess() && result.getDises() != null) {
                    for (DoctorDiseResult.Dise dise : result.getDises()) {
                        // The numeric id is turned into a string so that isMine can compare it
                        // with the ids of searchDise entries.
                        mine.add(new Category(3, dise.getName(), String.valueOf(dise.getId())));
                    }
                }
                // This runs after a refused or empty answer as well as after success, so
                // recommendations still load when the doctor has no categories.
                requestRecommended();
            }

            @Override
            public void onFailure(ApiCall<DoctorDiseResult> call, Throwable t) {
                // When the first request fails, mine stays empty, so no recommended entry is
                // filtered out.
                requestRecommended();
            }

            @Override
            public void onNoNetwork(ApiCall<DoctorDiseResult> call) {
                // Without network only a toast shows. requestRecommended is not called, so both
                // lists stay the empty ones set in onViewCreated.
                showToast(getResString(R.string.dialog_text_m2));
            }
        });
    }

    public final void requestRecommended() {
        Map<String, String> params = new HashMap<>();
        params.put("dise", "");
        request(AppCBSApi.class, "searchDise", params, new ResponseCallback<SearchDiseResult>() {
            @Override
            public void onRequest(ApiCall<SearchDiseResult> call) {
            }

            @Override
            public void onWaiting(ApiCall<SearchDiseResult> call) {
            }

            @Override
            public void onResponse(ApiCall<SearchDiseResult> call, SearchDiseResult result) {
                if (result != null && result.isSuccess() && result.getDises() != null) {
                    for (SearchDiseResult.Dise dise : result.getDises()) {
                        // A recommended disease is skipped when its id string equals the titleCode
                        // of any entry in mine, so no category shows in both lists.
                        if (!isMine(String.valueOf(dise.getId()))) {
                            recommended.add(new Category(4, dise.getName(), String.valueOf(dise.getId())));
                        }
                    }
                }
                showLists();
            }

            @Override
            public void onFailure(ApiCall<SearchDiseResult> call, Throwable t) {
                showLists();
            }

            @Override
            public void onNoNetwork(ApiCall<SearchDiseResult> call) {
                // Each outcome of this request ends in showLists, so the view shows whatever mine
                // and recommended hold by then.
                showLists();
            }
        });
    }

    /**
     * Linear scan over mine using equals. The callers pass the output of String.valueOf, which is
     * never null.
     */
    public final boolean isMine(String code) {
        for (Category category : mine) {
            if (code.equals(category.titleCode)) return true;
        }
        return false;
    }

    public final void showLists() {
        // The update is skipped while the base class's recyclerView is null, for example when an
        // answer arrives after the view is gone.
        if (recyclerView != null) setCategories(new ArrayList<>(mine), new ArrayList<>(recommended));
    }

    @Override
    public boolean onBackPressed() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent data = new Intent();
            // The list is read back from the base view, not from the mine field, so the caller
            // receives the user's drags.
            data.putParcelableArrayListExtra("Selected", getCustomCategories());
            activity.setResult(Activity.RESULT_OK, data);
        }
        // Returning false lets normal back handling continue after the result is set.
        return false;
    }
}
