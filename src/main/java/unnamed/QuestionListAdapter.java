/*
 * The adapter shows one tab's questions, with an optional summary row in front. setData replaces
 * all state and redraws. hasSummary decides whether row 0 is the summary, and getItemCount,
 * getItemViewType and onBindViewHolder each shift question positions by one when it is. A question
 * row's click listener is attached once per holder and reads the bound question from the view's
 * tag. onQuestionClick needs a host from attachHost: voice questions open their page at once,
 * while text questions go through a checkTextQuestion request whose callbacks show and close the
 * host's loading dialog.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.CheckTextQuestionResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.workstation.WSAnswerWithTextFragment;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceActivity;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;

/**
 * Rows of one tab of the question list (WSQuestionListFragment): a summary row with the doctor's
 * answer count and earnings, then the questions. A voice question opens the voice answer page; a
 * text question is checked with the server (checkTextQuestion) before the text answer page opens.
 */
public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HostAttachable {
    /**
     * Set by attachHost; while it is null, onQuestionClick returns without acting.
     */
    public HostFragment<?> host;
    /**
     * Picks both the row icon (text_list or ws_mic) and which path a click takes; VOICE until
     * setData changes it.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE;
    public final List<QuestionListResult.Question> questions = new ArrayList<>();
    public String answerCount = "";
    public String answerProfit = "";
    public int freeCount;
    /**
     * Passed on as "KeywordId" in the answer page's arguments.
     */
    public String keywordId = "";

    @Override
    public void attachHost(HostFragment host) {
        this.host = host;
    }

    public void setData(AnswerMethod method, List<QuestionListResult.Question> list, String count, String profit,
                        int free, String keywordId) {
        answerMethod = method;
        questions.clear();
        // A null list leaves no questions, which also hides the summary row.
        if (list != null) questions.addAll(list);
        answerCount = count;
        answerProfit = profit;
        freeCount = free;
        this.keywordId = keywordId;
        // A full refresh is used because both the row count and the presence of the summary row
        // can change.
        notifyDataSetChanged();
    }

    /**
     * The summary needs at least one question and a non-empty count; for example, no questions
     * with count "5" shows an empty list.
     */
    public boolean hasSummary() {
        return !questions.isEmpty() && !TextUtils.isEmpty(answerCount);
    }

    @Override
    public int getItemCount() {
        // For example, 3 questions with count "12" give 4 rows; the same questions with an empty
        // count give 3.
        return questions.size() + (hasSummary() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the summary and can only be at position 0; every other row is a question (type
        // 0).
        return hasSummary() && position == 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.view_ws_question_sy_recycler_item, parent, false)) {
            };
        }
        View item = inflater.inflate(R.layout.view_ws_question_search_recycler_item, parent, false);
        // Holders are reused for other positions, so the listener reads the current question from
        // the tag instead of capturing one.
        item.setOnClickListener(v -> onQuestionClick((QuestionListResult.Question) v.getTag(R.id.id_question)));
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View item = holder.itemView;
        if (getItemViewType(position) == 1) {
            ((TextView) item.findViewById(R.id.answer_sy)).setText(item.getContext().getString(R.string.ws_str_31,
                    answerCount, answerProfit));
            return;
        }
        // Skips the summary row: with it present, position 1 maps to the first question.
        QuestionListResult.Question q = questions.get(position - (hasSummary() ? 1 : 0));
        // Written on every bind so a recycled view's click listener sees the question now shown.
        item.setTag(R.id.id_question, q);
        TextView text = item.findViewById(R.id.item_text);
        text.setCompoundDrawablesWithIntrinsicBounds(answerMethod == AnswerMethod.TEXT ? R.drawable.text_list : R.drawable.ws_mic, 0, 0, 0);
        text.setText(q.getTitle());
        ((TextView) item.findViewById(R.id.item_desc)).setText(item.getContext().getString(R.string.ws_str_6, q.getSeekCount()));
        ((TextView) item.findViewById(R.id.rmb_label)).setText("+" + item.getContext().getString(cn.fenvatec.common.R.string.rmb) + q.getAmount());
    }

    public void onQuestionClick(final QuestionListResult.Question q) {
        // The null check also covers a row clicked before any bind has set its tag.
        if (host == null || q == null) return;
        // The same arguments serve both paths; final so the request callback can reuse them.
        final Bundle args = new Bundle();
        args.putString("QuestionId", q.getId());
        args.putString("QuestionName", q.getTitle());
        args.putString("KeywordId", keywordId);
        args.putString("SeekCount", q.getSeekCount());
        // The voice path opens without any server check.
        if (answerMethod == AnswerMethod.VOICE) {
            host.startFragmentInActivity(WSAnswerWithVoiceFragment.class, WSAnswerWithVoiceActivity.class, args);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("question_id", q.getId());
        UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
        // doctor_id is sent only when SP holds user status info; otherwise the request carries
        // question_id alone.
        if (info != null) params.put("doctor_id", info.getDoctorId());
        host.request(AppCBSApi.class, "checkTextQuestion", params, new ResponseCallback<CheckTextQuestionResult>() {
            @Override
            public void onRequest(ApiCall<CheckTextQuestionResult> call) {
                // onRequest and onWaiting both show the loading dialog; every end callback below
                // closes it.
                host.showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(ApiCall<CheckTextQuestionResult> call) {
                host.showSimpleLoadDialog();
            }

            @Override
            public void onResponse(ApiCall<CheckTextQuestionResult> call, CheckTextQuestionResult result) {
                host.closeSimpleLoadDialog();
                // Only a non-null, successful result opens the text answer page, hosted in
                // ResizeActivity, with the same arguments as the voice path.
                if (result != null && result.isSuccess()) {
                    host.startFragmentInActivity(WSAnswerWithTextFragment.class, ResizeActivity.class, args);
                } else {
                    // A null result, meaning the body could not be read, shows the generic network
                    // error; a failure result shows the server's own message.
                    host.showToast(result == null ? host.getResString(cn.fenvatec.common.R.string.error_network_error_tip) : result.getMsg());
                }
            }

            @Override
            public void onFailure(ApiCall<CheckTextQuestionResult> call, Throwable t) {
                host.closeSimpleLoadDialog();
                host.showToast(host.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(ApiCall<CheckTextQuestionResult> call) {
                host.closeSimpleLoadDialog();
                // Having no network gets its own message (dialog_text_m2), distinct from the
                // request-failure text.
                host.showToast(host.getResString(R.string.dialog_text_m2));
            }
        });
    }
}
