/*
 * Builds the start page for one answer method, taken from the "AnswerMethod" argument and falling
 * back to voice when the argument is absent or of another type. The method picks the toolbar
 * title, the guide web page and the method passed on to the question list. After setup,
 * requestSummary asks getAnswerSummary for the current doctor using the type from getSummaryType,
 * and showSummary formats a successful answer into one text. getSummaryType, onStartClick and
 * showSummary are overridable, so a subclass can change the type, the destination and the text
 * while keeping the request flow.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.AnswerSummaryResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;
import cn.yl.beijing.xijingid.R;

import unnamed.AgreementUrls;
import unnamed.ApiCall;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.ResponseCallback;

/**
 * Start page of answering by voice or text (argument "AnswerMethod"): how answering goes so far
 * (getAnswerSummary), a guide, and the way to the question list.
 */
public class WSAnswerSummaryFragment extends HostFragment<BaseFragmentPresenter> {
    /**
     * Replaced only by a valid argument in onContentViewCreated.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_summary, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The instanceof test also rejects null, so a missing key keeps the voice default.
        if (args != null && args.getSerializable("AnswerMethod") instanceof AnswerMethod) {
            answerMethod = (AnswerMethod) args.getSerializable("AnswerMethod");
        }
        setToolbarTitle(answerMethod == AnswerMethod.TEXT ? R.string.ws_str_5 : R.string.ws_str_4);
        setToolbarBackEnabled(true);
        findView(R.id.guide_action).setOnClickListener(v -> SimpleWebFragment.open(this,
                answerMethod == AnswerMethod.TEXT ? AgreementUrls.TEXT_ANSWER_GUIDE_URL : AgreementUrls.VOICE_ANSWER_GUIDE_URL));
        findView(R.id.start_action).setOnClickListener(v -> onStartClick());
        // The type comes from the overridable getSummaryType, so a subclass changes the request
        // without touching this setup.
        requestSummary(getSummaryType());
    }

    /** The getAnswerSummary type: "1" answering, "2" required questions. */
    public String getSummaryType() {
        return "1";
    }

    public void onStartClick() {
        Bundle args = new Bundle();
        args.putSerializable("AnswerMethod", answerMethod);
        // The same method goes on under the same "AnswerMethod" key.
        startFragment(WSQuestionListFragment.class, args);
    }

    public void showSummary(AnswerSummaryResult result) {
        // One formatted string filled with six values, in the order the ws_summary_text resource
        // receives them. A value missing from the result is passed as whatever its getter returns.
        this.<TextView>findView(R.id.summary_text).setText(getResString(R.string.ws_summary_text,
                result.getAnsweringDoctorNum(), result.getAnsweredDoctorNum(), result.getAnswerViewSum(),
                result.getCurrentDoctorAnsweredNum(), result.getOverRank(), result.getAnswerPassrate()));
    }

    public final void requestSummary(String type) {
        UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
        // Without stored user status no request is made, and the summary text keeps what the
        // layout shows.
        if (info == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("doctor_id", info.getDoctorId());
        params.put("type", type);
        request(AppCBSApi.class, "getAnswerSummary", params, new ResponseCallback<AnswerSummaryResult>() {
            @Override
            public void onRequest(ApiCall<AnswerSummaryResult> call) {
            }

            @Override
            public void onWaiting(ApiCall<AnswerSummaryResult> call) {
            }

            @Override
            public void onResponse(ApiCall<AnswerSummaryResult> call, AnswerSummaryResult result) {
                // The getView check drops answers that arrive after the view is gone, because
                // showSummary looks up views. Failures and a missing network leave the page
                // unchanged.
                if (result != null && result.isSuccess() && getView() != null) showSummary(result);
            }

            @Override
            public void onFailure(ApiCall<AnswerSummaryResult> call, Throwable t) {
            }

            @Override
            public void onNoNetwork(ApiCall<AnswerSummaryResult> call) {
            }
        });
    }
}
