/*
 * Fills a mostly static page from string arguments: a department line, two amount lines with the
 * amount in red and enlarged, and a share button. The share button opens a web page with the given
 * URL and activity id. The answer method taken from the arguments only decides which event is
 * tracked when that button opens the page.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

public class WSQuestionLowFragment extends HostFragment<BaseFragmentPresenter> {
    /**
     * VOICE unless the arguments supply another method; a missing or null value falls back to
     * VOICE.
     */
    private AnswerMethod answerMethod = AnswerMethod.VOICE;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_question_low, container, false);
    }

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.ws_str_52);
        setToolbarBackEnabled(true);
        // Empty defaults mean missing arguments give empty text. An amount then renders as just
        // "元".
        String shareDepa = "";
        String shareMoney = "";
        String shareUrl = "";
        String shareActId = "";
        String shareAnswerMoney = "";
        Bundle args = getArguments();
        if (args != null) {
            answerMethod = (AnswerMethod) args.getSerializable("AnswerMethod");
            if (answerMethod == null) {
                answerMethod = AnswerMethod.VOICE;
            }
            shareDepa = args.getString("NoDataShareDepa", "");
            shareMoney = args.getString("NoDataShareMoney", "");
            shareAnswerMoney = args.getString("NoDataShareAnswerMoney", "");
            shareUrl = args.getString("NoDataShareUrl", "");
            shareActId = args.getString("NoDataShareActId", "");
        }
        TextView label1 = findView(R.id.no_data_b_label_1);
        if (label1 != null) {
            // Html.fromHtml interprets any markup in the formatted resource string before it is
            // shown.
            label1.setText(Html.fromHtml(getResString(R.string.ws_str_45, shareDepa)));
        }
        TextView label2 = findView(R.id.no_data_b_label_2);
        if (label2 != null) {
            final String money = shareMoney + "元";
            // The span starts at fixed offset 13 of the rendered text, so it depends on the length
            // of the resource's prefix. Example: shareMoney "50" gives money "50元" (length 3), so
            // characters 13 to 16 are enlarged 1.3x. If the rendered text is shorter than that,
            // setSpan throws.
            final int start = 13;
            SpannableString text = new SpannableString(Html.fromHtml(
                    getResString(R.string.ws_str_48, "<font color='#e60012'>" + money + "</font>")));
            text.setSpan(new RelativeSizeSpan(1.3f), start, start + money.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            label2.setText(text);
        }
        TextView label3 = findView(R.id.no_data_b_label_3);
        if (label3 != null) {
            final String money = shareAnswerMoney + "元";
            // Same scheme with offset 22. For example, shareAnswerMoney "8" gives "8元" (length 2),
            // so characters 22 to 24 are enlarged.
            final int start = 22;
            SpannableString text = new SpannableString(Html.fromHtml(
                    getResString(R.string.ws_str_49, "<font color='#e60012'>" + money + "</font>")));
            text.setSpan(new RelativeSizeSpan(1.3f), start, start + money.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            label3.setText(text);
        }
        TextView shareAction = findView(R.id.no_data_b_share_action);
        if (shareAction != null) {
            // The URL and activity id are kept as view tags and read back at click time.
            shareAction.setTag(R.id.id_url, shareUrl);
            shareAction.setTag(R.id.id_params, shareActId);
            shareAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = (String) view.getTag(R.id.id_url);
                    String params = (String) view.getTag(R.id.id_params);
                    // With an empty URL nothing opens and no event is tracked.
                    if (!TextUtils.isEmpty(url)) {
                        SimpleWebFragment.open(WSQuestionLowFragment.this, url, params);
                        // VOICE and TEXT track different events; any other method opens the page
                        // without tracking.
                        if (answerMethod == AnswerMethod.VOICE) {
                            WSQuestionLowFragment.this.trackEvent("210029");
                        } else if (answerMethod == AnswerMethod.TEXT) {
                            WSQuestionLowFragment.this.trackEvent("280030");
                        }
                    }
                }
            });
        }
    }
}
