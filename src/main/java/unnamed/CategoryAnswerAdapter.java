/*
 * Lists the answers of one user-centre tab and opens an answer's detail page on tap. setAnswers
 * replaces the whole list together with the answer method and the sort order, and every row reads
 * both while binding. The detail page is started through the host set by attachHost, so taps do
 * nothing until a host is attached.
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
import java.util.List;

import cn.fenvatec.app.result.AnswerListResult;
import cn.fenvatec.app.usercenter.UCAnswerDetailFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.yl.beijing.xijingid.R;

/**
 * The answers of one review-status tab. A tap opens the answer's detail page with the arguments
 * Answer, AnswerMethod and From (the simple name of the list page). While the list is sorted by
 * play count (sort order other than 1) the play counts are highlighted.
 */
public class CategoryAnswerAdapter extends RecyclerView.Adapter<CategoryAnswerAdapter.AnswerHolder>
        implements HostAttachable {
    public final List<AnswerListResult.Answer> answers = new ArrayList<>();
    public AnswerMethod answerMethod = AnswerMethod.VOICE;
    public int sortOrder = 1;
    public HostFragment host;

    @Override
    public void attachHost(HostFragment host) {
        this.host = host;
    }

    public void setAnswers(AnswerMethod method, List<AnswerListResult.Answer> list, int sortOrder) {
        // A null method is stored as VOICE, so binding and the detail arguments always have a
        // method.
        this.answerMethod = method == null ? AnswerMethod.VOICE : method;
        this.sortOrder = sortOrder;
        answers.clear();
        // The elements are copied into this adapter's own list, so later changes to the caller's
        // list do not show until setAnswers runs again.
        if (list != null) answers.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    @Override
    public AnswerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_uc_answer_item, parent, false);
        return new AnswerHolder(view);
    }

    @Override
    public void onBindViewHolder(AnswerHolder holder, int position) {
        holder.bind(answers.get(position));
    }

    public final void openDetail(AnswerListResult.Answer answer) {
        // Taps that come before attachHost, or on a null answer, are ignored.
        if (host == null || answer == null) return;
        Bundle args = new Bundle();
        args.putParcelable("Answer", answer);
        args.putSerializable("AnswerMethod", answerMethod);
        // The host's simple class name tells the detail page which list it was opened from.
        args.putString("From", host.getClass().getSimpleName());
        host.startFragment(UCAnswerDetailFragment.class, args);
    }

    public class AnswerHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView time;
        public final TextView notice;
        public final TextView views;

        public AnswerHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.answer_title);
            time = itemView.findViewById(R.id.answer_time);
            notice = itemView.findViewById(R.id.answer_notice);
            views = itemView.findViewById(R.id.answer_views);
        }

        public void bind(final AnswerListResult.Answer answer) {
            title.setText(answer.getTitle());
            String len = answer.getVoiceLen();
            // The voice length is appended only for voice answers with a non-empty length.
            // Example: time T and length L show as "T  L", with two spaces between them.
            time.setText(answerMethod == AnswerMethod.VOICE && !TextUtils.isEmpty(len)
                    ? answer.getCt() + "  " + len : answer.getCt());
            // Status 3 shows the voice reason and any other status shows the audit notice. The
            // notice row is hidden when the chosen text is empty.
            String note = answer.getVoiceStatus() == 3 ? answer.getVoiceReason() : answer.getAuditNotice();
            notice.setText(note);
            notice.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
            boolean passed = answer.getVoiceStatus() == 2;
            views.setVisibility(passed ? View.VISIBLE : View.GONE);
            views.setText(itemView.getResources().getString(R.string.uc_answer_views, answer.getViews()));
            // The selected state highlights the count whenever sortOrder is not 1.
            views.setSelected(sortOrder != 1);
            // The listener is set again on each bind, so a recycled row opens the answer it now
            // shows.
            itemView.setOnClickListener(v -> openDetail(answer));
        }
    }
}
