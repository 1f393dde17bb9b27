/*
 * Shows the detail of one answer that the signed-in doctor gave, as a three-row list: the
 * question, the voice or text answer, and a row that depends on the answer's voice status
 * (reviewing, success or fail). The list starts with zero rows, and only a successful refresh
 * copies the server's detail, doctor, notice and message into the fragment's fields and opens all
 * three rows. The row holders read those fields through bindItem. The voice holder plays audio
 * through the base recorder fragment and the global AudioPlayerManager, and keeps the screen on
 * while audio plays. The fail row lets the doctor edit, delete or appeal the answer, and local
 * broadcasts reload or close the page.
 */
package cn.fenvatec.app.usercenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.SimpleAudioRecorderFragment;
import cn.fenvatec.app.base.SimplePlayerView;
import cn.fenvatec.app.result.AnswerDetailResult;
import cn.fenvatec.app.result.AnswerListResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.workstation.WSAnswerRequiredDetailFragment;
import cn.fenvatec.app.workstation.WSAnswerWithTextFragment;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceRerecordContentFragment;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceReviewFragment;
import cn.fenvatec.app.workstation.WSQuestionListFragment;
import cn.fenvatec.app.workstation.WSQuestionListRequiredFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.ui.BaseSimpleFragment;
import com.dalritec.core.ui.UIExpandTextView;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.AppealDialogFragment;
import unnamed.HostFragment;
import unnamed.AudioPlayerManager;
import unnamed.PlayerListener;
import unnamed.ResponseCallback;

/**
 * Each row type has its own static holder, and the holders reach back to this fragment through
 * getFragment() to play audio, show dialogs, start pages and send requests.
 */
public class UCAnswerDetailFragment
        extends SimpleAudioRecorderFragment<AnswerDetailResult, AnswerDetailResult> {

    /**
     * Selects the endpoint, the toolbar title and the layout of the answer row;
     * onContentViewCreated falls back to VOICE when the arguments carry no method.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE;

    /**
     * Zero keeps the list empty until onRefreshSuccess sets it, so no holder ever binds while
     * detail is still null from an earlier state.
     */
    public int state = 0; // item count, 3 once loaded
    /**
     * Comes from the "Answer" argument; while it is null getRefreshRequest falls back to the base
     * request and getItemType uses the default layout order.
     */
    public AnswerListResult.Answer answer = null;
    /**
     * Filled only by a successful refresh; holders return early while it is null.
     */
    public AnswerDetailResult.Detail detail = null;
    /**
     * May stay null after a refresh, and several holders use a null doctor to hide the avatar, the
     * praise and listen counts, or to show the tip text.
     */
    public AnswerDetailResult.Doctor doctor = null;
    /**
     * The page that opened this one; only "UCAnswerListFragment" gets the toolbar action and the
     * edit page, and the fail row also checks "UCKnowledgeListFragment".
     */
    public String from = null;
    /**
     * Set only when a voice answer row is created, so onPause has nothing to stop for text
     * answers.
     */
    public VoiceHolder voiceHolder = null;
    public String voiceNotice;//语音答案语音
    public String msg;//语音答案文字消息

    /**
     * When true the fail row offers the edit button and hides the delete tip; when false it is the
     * other way round.
     */
    public boolean canReset;
    /**
     * The day count that the fail row places into its edit tip string.
     */
    public int canResetDay;
    /**
     * 1 and 2 pick one of two appeal labels in the fail row; any other value hides the appeal
     * action.
     */
    public int appealType;

    /**
     * Sets the keep-screen-on flag on the host activity's window from the view's message queue; if
     * the view is gone nothing is posted, and if the activity is gone when the task runs nothing
     * changes.
     */
    public final void keepScreenOn() {
        View v = getView();
        if (v != null) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Window window = getActivity().getWindow();
                        if (window != null) {
                            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the same window flag that keepScreenOn sets, with the same posting and null checks,
     * so both requests run in the order they were posted.
     */
    public final void releaseScreenOn() {
        View v = getView();
        if (v != null) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Window window = getActivity().getWindow();
                        if (window != null) {
                            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                }
            });
        }
    }

    /**
     * The base list asks this for its row count, so the page shows no rows until a refresh has
     * succeeded.
     */
    @Override
    public int getItemTotal() {
        return state;
    }

    /**
     * Rows 0 and 1 are always the question (type 1) and the answer (type 2); row 2 follows the
     * voice status: 1 gives reviewing (3), 2 gives success (5), 3 or 5 gives fail (4), any other
     * status or a null answer gives reviewing (3).
     */
    @Override
    public int getItemType(int position) {
        if (answer != null) {
            if (answer.getVoiceStatus() == 1) {
                if (position == 0) return 1;
                if (position == 1) return 2;
                if (position == 2) return 3;
            } else if (answer.getVoiceStatus() == 2) {
                if (position == 0) return 1;
                if (position == 1) return 2;
                if (position == 2) return 5;
            } else if (answer.getVoiceStatus() == 3 || answer.getVoiceStatus() == 5) {
                if (position == 0) return 1;
                if (position == 1) return 2;
                if (position == 2) return 4;
            } else {
                if (position == 0) return 1;
                if (position == 1) return 2;
                if (position == 2) return 3;
            }
        } else {
            if (position == 0) return 1;
            if (position == 1) return 2;
            if (position == 2) return 3;
        }
        // Reached only for positions beyond 2, which cannot occur while getItemTotal returns at
        // most 3.
        return super.getItemType(position);
    }

    /**
     * Leaving the page pauses playback through the voice holder and drops the keep-screen-on flag,
     * so audio does not go on behind another screen.
     */
    @Override
    public void onPause(Bundle bundle) {
        // 停止播放
        if (voiceHolder != null) {
            voiceHolder.resetPlayer();
            releaseScreenOn();
        }
    }

    /**
     * Chooses the bind method by the holder's class, not by position, and passes the fields loaded
     * by the last refresh, so rebinding after a new refresh shows the new data.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionHolder) {
            ((QuestionHolder)holder).bindQuestion(answerMethod, answer, detail, doctor);
        } else if (holder instanceof VoiceHolder) {
            ((VoiceHolder)holder).bindVoiceAnswer(answer, detail, doctor);
        } else if (holder instanceof StatusHolder) {
            ((StatusHolder)holder).bindStatusLayout(answer, detail, doctor);
        } else if (holder instanceof ReviewingHolder) {
            ((ReviewingHolder)holder).bindReviewingTip(answer, detail, doctor, voiceNotice, msg);
        } else if (holder instanceof FailHolder) {
            ((FailHolder)holder).bindFailState(answerMethod, answer, detail, doctor, from, voiceNotice, msg, canReset, canResetDay, appealType);
        } else if (holder instanceof SuccessHolder) {
            ((SuccessHolder)holder).bindSuccessTip(answerMethod, answer, detail, doctor, voiceNotice, msg);
        } else {
            super.bindItem(holder, position);
        }
    }

    /**
     * Builds the detail request from the cached user status and the current answer; the voice
     * endpoint needs the answer's voice and audit status as well, while the text endpoint takes
     * the answer ID under "aid".
     */
    @Override
    public ApiCall<AnswerDetailResult> getRefreshRequest() {
        // settings
        final String API;
        final Map<String, String> settings = new HashMap<>();

        UserInfoResult.UserStatusInfo statusInfo
                = SP.getInstance2().getUserStatusInfo();
        // Without the cached status info or an answer there is nothing to ask for, so the base
        // request is used instead.
        if (statusInfo != null && answer != null) {
            // 语音问答详情
            if (answerMethod == AnswerMethod.VOICE) {
                settings.put("id", String.valueOf(answer.getId())); // 答案ID
                settings.put("doctor_id", statusInfo.getDoctorId()); // 医生ID
                settings.put("userstatus", String.valueOf(statusInfo.getUserStatus())); // 用户身份
                settings.put("voice_status", String.valueOf(answer.getVoiceStatus()));
                settings.put("audit_status", String.valueOf(answer.getAuditStatus()));
                // "0" asks for the detail only; deleteAnswer calls the same endpoint with "1" to
                // delete.
                settings.put("is_del", "0"); // 是否删除，1删除
                API = "getAnswerDetail";

                // 文字问答详情
            } else if (answerMethod == AnswerMethod.TEXT) {
                settings.put("aid", String.valueOf(answer.getId())); // 答案ID
                settings.put("doctor_id", statusInfo.getDoctorId()); // 医生ID
                settings.put("is_del", "0"); // 是否删除，1删除
                API = "getTextAnswerDetail";

            } else {
                API = "";
            }
            return ApiManager.getInstance().createCall(this, AppCBSApi.class, API, settings);
        }
        return super.getRefreshRequest();
    }

    /**
     * A failed request closes the loading dialog and shows the network error toast; state keeps
     * its old value, so the rows stay as they were.
     */
    @Override
    public void onRefreshFailed(ApiCall<AnswerDetailResult> call, Throwable t) {
        closeSimpleLoadDialog();
        showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
    }

    /**
     * Copies the server's detail, doctor, notice and message into the fields read by bindItem and
     * then opens the three rows.
     */
    @Override
    public void onRefreshSuccess(ApiCall<AnswerDetailResult> call, AnswerDetailResult r) {
        closeSimpleLoadDialog();
        if (r != null) {
            if (r.isSuccess()) {
                detail = r.getDetail();
                doctor = r.getDoctor();
                voiceNotice = r.getVoiceNotice();
                msg = r.getMsg();
                // Turns literal backslash-n sequences into real line breaks and breaks the line
                // after each ASCII or full-width semicolon, so "A;B" is shown as "A;" and "B" on
                // two lines in the reviewing, fail and success rows.
                if(!TextUtils.isEmpty(msg)) {
                    msg = msg.replaceAll("\\n","\n");
                    msg = msg.replaceAll("\\\\n","\n");
                    msg = msg.replaceAll(";",";\n");
                    msg = msg.replaceAll("；","；\n");
                }

                canReset = r.canReset();
                canResetDay = r.getCanResetDay();
                appealType = r.getAppealType();
                // Setting the row count here is what makes the list show the question, the answer
                // and the status row.
                state = 3;
            } else {
                // A reply that is not a success leaves state unchanged, so on a first load the
                // page stays empty and only the server's message is shown.
                showToast(r.getMsg());
            }
        } else {
            showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
        }
    }

    /**
     * The loading dialog opens both when the request starts and when it waits, and
     * onRefreshSuccess or onRefreshFailed closes it.
     */
    @Override
    public void onRefreshRequest(ApiCall<AnswerDetailResult> call) {
        showSimpleLoadDialog();
    }

    @Override
    public void onRefreshWaiting(ApiCall<AnswerDetailResult> call) {
        showSimpleLoadDialog();
    }

    /**
     * "AppealSuccess" reloads the detail so the fail row can show the new appeal state;
     * "RefreshQuestionList" closes the page.
     */
    @Override
    public void onReceiveLocalBroadcast(String action, Bundle data) {
        if ("AppealSuccess".equals(action)) {
            refreshInternal(false);
        } else if ("RefreshQuestionList".equals(action)) {
            finish();
        }
    }

    /**
     * Maps the types from getItemType to layouts: 1 question, 2 answer, 3 reviewing, 4 fail, 5
     * success.
     */
    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        if (itemType == 1) {
            View itemView = layoutInflater.inflate(R.layout.view_answer_detail_question, parent, false);
            return new QuestionHolder(itemView);
        }

        // A text answer uses the text layout with StatusHolder; a voice answer or an unknown
        // method uses the voice layout, and its holder is kept in voiceHolder for onPause.
        if (itemType == 2) {
            if (answerMethod == AnswerMethod.VOICE) {
                View itemView = layoutInflater.inflate(R.layout.view_answer_detail_answer_voice, parent, false);
                voiceHolder = new VoiceHolder(itemView);
                return voiceHolder;
            } else if (answerMethod == AnswerMethod.TEXT) {
                View itemView = layoutInflater.inflate(R.layout.view_answer_detail_answer_text, parent, false);
                return new StatusHolder(itemView);
            } else {
                View itemView = layoutInflater.inflate(R.layout.view_answer_detail_answer_voice, parent, false);
                voiceHolder = new VoiceHolder(itemView);
                return voiceHolder;
            }
        }

        if (itemType == 3) {
            View itemView = layoutInflater.inflate(R.layout.view_answer_detail_state_reviewing, parent, false);
            return new ReviewingHolder(itemView);
        }

        if (itemType == 4) {
            View itemView = layoutInflater.inflate(R.layout.view_answer_detail_state_fail, parent, false);
            return new FailHolder(itemView);
        }

        if (itemType == 5) {
            View itemView = layoutInflater.inflate(R.layout.view_answer_detail_state_success, parent, false);
            return new SuccessHolder(itemView);
        }

        return super.createItemViewHolder(parent, itemType);
    }

    /**
     * Reads the arguments, sets up the toolbar, then starts the first load; the rows appear only
     * when that load succeeds.
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarBackEnabled(true);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, answer stays null and from stays null, so no toolbar action is
            // added and the base refresh request is used.
            answer = args.getParcelable("Answer");
            from = args.getString("From", "");
            answerMethod = (AnswerMethod) args.getSerializable("AnswerMethod");
            if (answerMethod == null) {
                answerMethod = AnswerMethod.VOICE;
            }
        }

        // Only pages opened from the user's answer list get a title and the right-hand action that
        // leads to the question list.
        if ("UCAnswerListFragment".equals(from)) {
            if (answerMethod == AnswerMethod.VOICE) {
                setToolbarTitle(R.string.user_answer_detail_title);
            } else if (answerMethod == AnswerMethod.TEXT) {
                setToolbarTitle(R.string.user_answer_detail_title2);
            }
            //右侧问答
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View right_view = layoutInflater.inflate(R.layout.view_uc_toolbar_right_voice, getToolbarContainer(), false);
            View tv_ask = right_view.findViewById(R.id.answer_action);
            tv_ask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any audio before leaving for the question list so playback does not go
                    // on behind it.
                    AudioPlayerManager.getInstance().stop();
                    boolean isRequired = SP.getInstance2().isAnswerRequired();
                    // Voice answers go to the required question list when the cached setting says
                    // answers are required; every other case opens the normal list with the
                    // current method.
                    if ((answerMethod == AnswerMethod.VOICE) && isRequired) {
                        startFragment(WSQuestionListRequiredFragment.class);
                    } else {
                        Bundle args = new Bundle();
                        args.putSerializable("AnswerMethod", answerMethod);
                        startFragment(WSQuestionListFragment.class, args);
                    }
                }
            });
            setToolbarRightView(right_view);
        }

        setContainerColor(getResources().getColor(cn.fenvatec.common.R.color.color_content_background));
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);

        // Resetting to zero before refreshInternal keeps the list empty until the new detail has
        // arrived.
        state = 0;
        refreshInternal(false);
    }

    /**
     * Binds the question title and time and, for voice answers that passed, the praise and listen
     * counts.
     */
    public static class QuestionHolder extends FragmentViewHolder {

        public QuestionHolder(View itemView) {
            super(itemView);
        }

        public void bindQuestion(AnswerMethod answerMethod, AnswerListResult.Answer item, AnswerDetailResult.Detail detail
                , AnswerDetailResult.Doctor doctor){
            // Returns when the holder is no longer attached to a fragment or the data has not
            // loaded, and leaves the row as it is.
            if (getFragment() == null) return;
            if (item == null || detail == null) return;

            // question
            TextView question = itemView.findViewById(R.id.question);
            if (question != null) {
                question.setText(detail.getTitle());
            }
            // time
            TextView time = itemView.findViewById(androidx.core.R.id.time);
            if (time != null) {
                time.setText(detail.getCTime());
            }
            // Text answers never show the counts; voice answers show them only for status 2 with a
            // known doctor, hide them for 1, 3 and 5, and leave them untouched for any other
            // status.
            if(answerMethod == AnswerMethod.TEXT){
                View actions = itemView.findViewById(androidx.core.R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
            }else{
                int voiceState = item.getVoiceStatus();
                if (voiceState == 1) {
                    View actions = itemView.findViewById(androidx.core.R.id.actions);
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }
                } else if (voiceState == 2) {

                    View actions = itemView.findViewById(androidx.core.R.id.actions);
                    if (actions != null) {
                        actions.setVisibility(doctor == null ? View.GONE : View.VISIBLE);
                        TextView thumb_action = actions.findViewById(R.id.thumb_action);
                        if (thumb_action != null) {
                            thumb_action.setText(String.valueOf(detail.getPraises()));
                        }
                        TextView listen_action = actions.findViewById(R.id.listen_action);
                        if (listen_action != null) {
                            listen_action.setText(String.valueOf(detail.getViews()));
                        }
                    }
                } else if (voiceState == 3 || voiceState == 5) {
                    View actions = itemView.findViewById(androidx.core.R.id.actions);
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }
                }
            }

        }

    }

    /**
     * Owns the audio player view of a voice answer; it drives playback through the fragment and
     * receives progress as the fragment's PlayerListener, which bindVoiceAnswer registers.
     */
    public static class VoiceHolder extends FragmentViewHolder implements PlayerListener {

        /**
         * Looked up in the constructor and used by all listeners below, so the voice layout must
         * contain simple_player.
         */
        public SimplePlayerView player = null;
        /**
         * Holds the URL of the last bound answer; play uses it to start from the beginning, and
         * seek passes it to the fragment.
         */
        public String audioUrl = null;

        public VoiceHolder(View itemView) {
            super(itemView);
            player = itemView.findViewById(R.id.simple_player);
            //单击
            player.setOnPlayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseSimpleFragment fragment = getFragment();
                    if (fragment != null) {
                        UCAnswerDetailFragment that = (UCAnswerDetailFragment) fragment;
                        // A click toggles playback: while playing it pauses and drops the screen
                        // flag; while paused it resumes; otherwise it starts the bound URL, and
                        // does nothing if no URL has been bound yet.
                        if (AudioPlayerManager.getInstance().isPlaying()) {
                            resetPlayer();
                            that.releaseScreenOn();
                        } else {
                            if (AudioPlayerManager.getInstance().isPaused()) {//暂停状态
                                that.resumePlay();
                                player.setPlaying(true);
                                that.keepScreenOn();
                            } else {
                                if(!TextUtils.isEmpty(audioUrl)) {
                                    that.startPlay(audioUrl);
                                    player.setPlaying(true);
                                    that.keepScreenOn();
                                }
                            }
                        }
                    }
                }
            });
            //拖动进度条监听
            player.setOnPlayProgressSeekChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only touch moves update the player's progress display; playback itself moves
                    // only when tracking stops.
                    if (fromUser) {//手动操作seekbar
                        player.setProgress(progress);
                    }
                }

                // Pauses playback while the user drags so the audio does not move against the
                // thumb.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    BaseSimpleFragment fragment = getFragment();
                    if (fragment != null) {
                        UCAnswerDetailFragment that = (UCAnswerDetailFragment) fragment;
                        that.pausePlay();
                        player.setPlaying(false);
                    }
                }

                // Seeks the bound URL to the released position; the play state stays false, and
                // the new position is handled by the fragment's seekPlay.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    BaseSimpleFragment fragment = getFragment();
                    if (fragment != null) {
                        UCAnswerDetailFragment that = (UCAnswerDetailFragment) fragment;
                        that.seekPlay(audioUrl, seekBar.getProgress());
                        player.setPlaying(false);
                    }
                }
            });
        }

        /**
         * Called when the audio is ready; the value is passed to the player view's prepare.
         */
        @Override
        public void onPrepared(int s) {
            // 准备播放语音
            player.prepare(s);
        }

        /**
         * Moves the progress display along with playback; the total and playing flag are not used.
         */
        @Override
        public void onProgress(int s, int total, boolean isPlaying) {
            player.setProgress(s);
        }

        /**
         * Once playback ends the player view resets and the screen may turn off again.
         */
        @Override
        public void onComplete() {
            // 播放结束
            player.complete();
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                UCAnswerDetailFragment that = (UCAnswerDetailFragment) fragment;
                that.releaseScreenOn();
            }
        }

        /**
         * Resumes through the fragment, shows the playing state and keeps the screen on, the same
         * steps as a click while paused.
         */
        @Override
        public void onPlayResume() {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                UCAnswerDetailFragment that = (UCAnswerDetailFragment) fragment;
                that.resumePlay();
                player.setPlaying(true);
                that.keepScreenOn();
            }
        }

        // 停止播放
        public final void resetPlayer() {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                UCAnswerDetailFragment that = (UCAnswerDetailFragment) fragment;
                that.pausePlay();
                player.setPlaying(false);
            }
        }

        /**
         * Fills the voice answer row; it stops the global player first, returns if data is
         * missing, and registers itself as the listener so progress callbacks reach this row.
         */
        @SuppressLint("SetTextI18n")
        public void bindVoiceAnswer(AnswerListResult.Answer item,
                                   AnswerDetailResult.Detail detail,
                                   AnswerDetailResult.Doctor doctor) {
            AudioPlayerManager.getInstance().stop();
            HostFragment fragment = getFragment();
            if (fragment != null) {
                UCAnswerDetailFragment that = (UCAnswerDetailFragment) fragment;
                if (item == null || detail == null) return;
                // Each bind takes over the fragment's single player listener, so the latest bound
                // voice row receives the callbacks.
                that.setPlayerListener(this);

                // 长度
                player.setDurationText(detail.getSourceVoiceLen());

                String url = detail.getSourceVoiceUrl();
                // The URL is replaced only when a non-empty URL differs from the one held, so
                // rebinding the same answer keeps audioUrl, and an empty URL keeps the old one.
                if (!TextUtils.isEmpty(url) && !url.equals(audioUrl)) {
                    audioUrl = url;
                    // When the URL changes while audio is playing or paused, playback stops so the
                    // old audio does not stay attached to the new answer.
                    if (AudioPlayerManager.getInstance().isPlaying() || AudioPlayerManager.getInstance().isPaused()) {
                        // 刷新
                        that.stopPlay();
                        player.setPlaying(false);
                    }
                }
                // content_container
                View container = itemView.findViewById(cn.fenvatec.common.R.id.content_container);
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
                // text_success
                TextView text_success = itemView.findViewById(R.id.text_success);
                if (text_success != null) {
                    // Both text views get the content first; each status branch below then decides
                    // which of the two is visible.
                    text_success.setText(detail.getContent());
                }
                // text
                UIExpandTextView text = itemView.findViewById(androidx.core.R.id.text);
                if (text != null) {
                    text.setText(detail.getContent());
                }
                int voiceState = item.getVoiceStatus();
                // Status 1: no doctor avatar or counts; the label and the text label are shown,
                // and the answer text uses the expandable view, or the tip string in text_success
                // when the content is empty.
                if (voiceState == 1) {
                    View avatar_container = itemView.findViewById(R.id.avatar_container);
                    if (avatar_container != null) {
                        avatar_container.setVisibility(View.GONE);
                    }
                    TextView answer_label = itemView.findViewById(R.id.answer_label);
                    if (answer_label != null) {
                        answer_label.setVisibility(View.VISIBLE);
                    }
                    View actions = itemView.findViewById(androidx.core.R.id.actions);
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }

                    View textLabel = itemView.findViewById(R.id.text_label);
                    if(textLabel != null){
                        textLabel.setVisibility(View.VISIBLE);
                    }
                    if(TextUtils.isEmpty(detail.getContent())){
                        if(text_success!=null){
                            text_success.setText(that.getResString(R.string.tip_text_v));
                            text_success.setVisibility(View.VISIBLE);
                        }
                        if(text!=null){
                            text.setVisibility(View.GONE);
                        }
                    }else{
                        if(text_success!=null){
                            text_success.setVisibility(View.GONE);
                        }
                        if(text!=null){
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (voiceState == 2) {
                    View avatar_container = itemView.findViewById(R.id.avatar_container);
                    if (avatar_container != null) {
                        avatar_container.setVisibility(doctor == null ? View.GONE : View.VISIBLE);

                        if (doctor != null) {
                            SimpleDraweeView avatar_image = avatar_container.findViewById(R.id.avatar_image);
                            ApiManager.getInstance().loadImage(avatar_image, doctor.getHeadImage());

                            TextView avatar_name = avatar_container.findViewById(R.id.avatar_name);
                            if (avatar_name != null) {
                                avatar_name.setText(doctor.getName());
                            }
                            TextView avatar_title = avatar_container.findViewById(R.id.avatar_title);
                            if (avatar_title != null) {
                                avatar_title.setText(doctor.getMedicalTitle());
                            }
                            TextView avatar_where = avatar_container.findViewById(R.id.avatar_where);
                            if (avatar_where != null) {
                                // Hospital and department are joined with two spaces, so "A" and
                                // "B" show as "A  B".
                                avatar_where.setText(doctor.getHospitalName() + "  " + doctor.getDept2Name());
                            }
                        }
                    }
                    TextView answer_label = itemView.findViewById(R.id.answer_label);
                    if (answer_label != null) {
                        answer_label.setVisibility(View.GONE);
                    }
                    View actions = itemView.findViewById(androidx.core.R.id.actions);
                    if (actions != null) {
                        actions.setVisibility(doctor == null ? View.GONE : View.VISIBLE);
                        TextView thumb_action = actions.findViewById(R.id.thumb_action);
                        if (thumb_action != null) {
                            thumb_action.setText(String.valueOf(detail.getPraises()));
                        }
                        TextView listen_action = actions.findViewById(R.id.listen_action);
                        if (listen_action != null) {
                            listen_action.setText(String.valueOf(detail.getViews()));
                        }
                    }
                    View textLabel = itemView.findViewById(R.id.text_label);
                    if(textLabel != null){
                        textLabel.setVisibility(View.GONE);
                    }
                    // Unlike the other statuses, status 2 shows the text in text_success and
                    // always hides the expandable view; empty content shows the tip string there.
                    if(TextUtils.isEmpty(detail.getContent())){
                        if(text_success!=null){
                            text_success.setText(that.getResString(R.string.tip_text_v));
                            text_success.setVisibility(View.VISIBLE);
                        }
                        if(text!=null){
                            text.setVisibility(View.GONE);
                        }
                    }else{
                        if(text_success!=null){
                            text_success.setVisibility(View.VISIBLE);
                        }
                        if(text!=null){
                            text.setVisibility(View.GONE);
                        }
                    }
                } else if (voiceState == 3 || voiceState == 5) {
                    View avatar_container = itemView.findViewById(R.id.avatar_container);
                    if (avatar_container != null) {
                        avatar_container.setVisibility(View.GONE);
                    }
                    TextView answer_label = itemView.findViewById(R.id.answer_label);
                    if (answer_label != null) {
                        answer_label.setVisibility(View.VISIBLE);
                    }
                    View actions = itemView.findViewById(androidx.core.R.id.actions);
                    if (actions != null) {
                        actions.setVisibility(View.GONE);
                    }
                    View textLabel = itemView.findViewById(R.id.text_label);
                    if(textLabel != null){
                        textLabel.setVisibility(View.VISIBLE);
                    }
                    if(TextUtils.isEmpty(detail.getContent())){
                        if(text_success!=null){
                            text_success.setText(that.getResString(R.string.tip_text_v));
                            text_success.setVisibility(View.VISIBLE);
                        }
                        if(text!=null){
                            text.setVisibility(View.GONE);
                        }
                    }else{
                        if(text_success!=null){
                            text_success.setVisibility(View.GONE);
                        }
                        if(text!=null){
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the text answer row; despite the name, it shows the answer text and the label or
     * counts by voice status.
     */
    public static class StatusHolder extends FragmentViewHolder {

        public StatusHolder(View itemView) {
            super(itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bindStatusLayout(AnswerListResult.Answer item, AnswerDetailResult.Detail detail
                , AnswerDetailResult.Doctor doctor) {
            if (getFragment() == null) return;
            if (item == null || detail == null) return;
            int voiceState = item.getVoiceStatus();
            // Status 1 and statuses 3 or 5 show the label and hide the counts; status 2 hides the
            // label and shows the counts only with a known doctor.
            if (voiceState == 1) {
                TextView answer_label = itemView.findViewById(R.id.answer_label);
                if (answer_label != null) {
                    answer_label.setVisibility(View.VISIBLE);
                }
                View actions = itemView.findViewById(androidx.core.R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
            } else if (voiceState == 2) {
                TextView answer_label = itemView.findViewById(R.id.answer_label);
                if (answer_label != null) {
                    answer_label.setVisibility(View.GONE);
                }
                View actions = itemView.findViewById(androidx.core.R.id.actions);
                if (actions != null) {
                    actions.setVisibility(doctor == null ? View.GONE : View.VISIBLE);
                    TextView thumb_action = actions.findViewById(R.id.thumb_action);
                    if (thumb_action != null) {
                        thumb_action.setText(String.valueOf(detail.getPraises()));
                    }
                    TextView listen_action = actions.findViewById(R.id.listen_action);
                    if (listen_action != null) {
                        listen_action.setText(String.valueOf(detail.getViews()));
                    }
                }
            } else if (voiceState == 3 || voiceState == 5) {
                TextView answer_label = itemView.findViewById(R.id.answer_label);
                if (answer_label != null) {
                    answer_label.setVisibility(View.VISIBLE);
                }
                View actions = itemView.findViewById(androidx.core.R.id.actions);
                if (actions != null) {
                    actions.setVisibility(View.GONE);
                }
            }

            // Statuses 1 and 2 show the content plainly with no padding or background; every other
            // status shows it in text_fail inside a box with 15 dp padding on each side and the
            // base color.
            if(voiceState == 1 || voiceState == 2){
                LinearLayout content_container = itemView.findViewById(cn.fenvatec.common.R.id.content_container);
                if(content_container != null){
                    content_container.setPadding(0,0,0,0);
                    // Zero is the fully transparent color, which removes any background set when
                    // this row was bound for another status.
                    content_container.setBackgroundColor(0);
                }

                TextView text = itemView.findViewById(androidx.core.R.id.text);
                UIExpandTextView text_fail = itemView.findViewById(R.id.text_fail);
                if(text!=null){
                    text.setText(detail.getContent());
                    text.setVisibility(View.VISIBLE);
                }
                if(text_fail!=null){
                    text_fail.setVisibility(View.GONE);
                }
            }else{
                LinearLayout content_container = itemView.findViewById(cn.fenvatec.common.R.id.content_container);
                if(content_container != null){
                    content_container.setPadding(dpToPx(15),dpToPx(15),dpToPx(15),dpToPx(15));
                    content_container.setBackgroundResource(cn.fenvatec.common.R.color.color_base);
                }

                TextView text = itemView.findViewById(androidx.core.R.id.text);
                UIExpandTextView text_fail = itemView.findViewById(R.id.text_fail);
                if(text!=null){
                    text.setVisibility(View.GONE);
                }
                if(text_fail!=null){
                    text_fail.setText(detail.getContent());
                    text_fail.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the server's notice and message while the answer is under review.
     */
    public static class ReviewingHolder extends FragmentViewHolder {

        public ReviewingHolder(View itemView) {
            super(itemView);
        }

        public void bindReviewingTip(AnswerListResult.Answer item, AnswerDetailResult.Detail detail,
                              AnswerDetailResult.Doctor doctor,String notice,String msg){
            // Only the answer is needed, so this row fills even when the detail or doctor is null.
            if (getFragment() == null) return;
            if (item == null) return;
            TextView voice_notice = itemView.findViewById(R.id.voice_notice);
            if(voice_notice!=null){
                voice_notice.setText(notice);
            }
            TextView voice_msg = itemView.findViewById(R.id.voice_msg);
            if(voice_msg!=null){
                voice_msg.setText(msg);
            }
        }

    }

    /**
     * Binds the fail row: the edit or delete choice, the notice, the edit tip with its day count,
     * and the appeal action.
     */
    public static class FailHolder extends FragmentViewHolder {

        public FailHolder(View itemView) {
            super(itemView);
        }

        public void bindFailState(AnswerMethod method, AnswerListResult.Answer item, AnswerDetailResult.Detail detail,
                           AnswerDetailResult.Doctor doctor, String from, String notice,String msg
                , boolean canReset, int resetDay, int appealType){
            HostFragment fragment = getFragment();
            if (fragment == null) return;
            if (item == null || detail == null) return;
            // canReset chooses between the edit tip with its button and the delete tip; the child
            // lookups assume all three views exist in modify_container.
            View modify_container = itemView.findViewById(R.id.modify_container);
            if (modify_container != null) {
                modify_container.findViewById(R.id.modify_tip).setVisibility(canReset ? View.VISIBLE : View.GONE);
                modify_container.findViewById(R.id.action_modify).setVisibility(canReset ? View.VISIBLE : View.GONE);
                modify_container.findViewById(R.id.delete_tip).setVisibility(canReset ? View.GONE : View.VISIBLE);
            }
            TextView voice_notice = itemView.findViewById(R.id.voice_notice);
            if(voice_notice!=null){
                voice_notice.setText(notice);
            }
            TextView voice_msg = itemView.findViewById(R.id.voice_msg);
            if(voice_msg!=null){
                voice_msg.setText(msg);
            }
            // The tip label is chosen by method; for any other method it keeps the text from the
            // layout.
            TextView modify_tip_label = itemView.findViewById(R.id.modify_tip_label);
            if (modify_tip_label != null) {
                if(method == AnswerMethod.VOICE){
                    modify_tip_label.setText(fragment.getResString(R.string.user_answer_detail_state_fail_tip_label));
                }
                if(method == AnswerMethod.TEXT){
                    modify_tip_label.setText(fragment.getResString(R.string.user_answer_detail_state_fail_tip_label1));
                }
            }
            TextView modify_day = itemView.findViewById(R.id.modify_day);
            if (modify_day != null) {
                // The day count fills the format string, so a resetDay of 3 is placed into the tip
                // as 3.
                modify_day.setText(fragment.getResString(R.string.user_answer_detail_state_fail_tip, resetDay));
            }
            TextView action_modify = itemView.findViewById(R.id.action_modify);
            // The button background depends on where the page came from and, for voice answers, on
            // the refuse type: 1 picks the voice style, 2 the text style, and any other refuse
            // type keeps the current background.
            if (action_modify != null) {
                if ("UCAnswerListFragment".equals(from)) {
                    if(method == AnswerMethod.VOICE){
                        //语音答案：1，文字答案：2
                        int refuseType = detail.getRefuseType();
                        if(refuseType == 1){
                            action_modify.setBackgroundResource(R.drawable.btn_voice_detail_state_action_modify_voice);
                        }else if(refuseType == 2){
                            action_modify.setBackgroundResource(R.drawable.btn_voice_detail_state_action_modify_text);
                        }
                    } else if (method == AnswerMethod.TEXT) {
                        action_modify.setBackgroundResource(R.drawable.btn_voice_detail_state_action_modify);
                    }
                } else if ("UCKnowledgeListFragment".equals(from)) {
                    action_modify.setBackgroundResource(R.drawable.btn_voice_detail_state_action_modify);
                }

                // The listener captures this bind's method, answer, detail and from, so a later
                // refresh takes effect only when the row is bound again.
                action_modify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditPage(method, item, detail, from);
                    }
                });
            }
            TextView action_delete = itemView.findViewById(R.id.action_delete);
            if (action_delete != null) {
                // Deleting asks for confirmation first; only the second action of the dialog calls
                // deleteAnswer, and the other action and the dismiss listener do nothing.
                action_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HostFragment fragment = getFragment();
                        if (fragment != null) {
                            fragment.showConfirmDialog(
                                    fragment.getResString(R.string.dialog_text_a6),
                                    fragment.getResString(R.string.dialog_text_c6),
                                    fragment.getResString(R.string.dialog_text_b6),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            deleteAnswer(method, item, from);
                                        }
                                    },
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    });
                        }
                    }
                });
            }
            TextView appeal_action = itemView.findViewById(R.id.appeal_action);
            if(appeal_action!=null) {
                 // The appeal label is chosen by appealType; the click listener is set even when
                 // the action is hidden.
                 if (appealType == 1) {
                     appeal_action.setText(R.string.user_answer_detail_appeal_action);
                     appeal_action.setVisibility(View.VISIBLE);
                 } else if (appealType == 2) {
                     appeal_action.setText(R.string.user_answer_detail_appeal_action1);
                     appeal_action.setVisibility(View.VISIBLE);
                 } else {
                    appeal_action.setVisibility(View.GONE);
                 }
                appeal_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the appeal dialog in the host fragment's child manager with the
                        // answer ID and, when present, the earlier appeal content; a successful
                        // appeal is expected to come back as the "AppealSuccess" broadcast.
                        Fragment dialog = getFragment();
                        if (dialog != null) {
                            AppealDialogFragment appealDialogFragment = new AppealDialogFragment();
                            String content = detail.getAppealContent();
                            Bundle bundle = new Bundle();
                            // Voice appeals use the detail's ID and text appeals use the answer's
                            // ID.
                            if(method == AnswerMethod.VOICE){
                                bundle.putString("AnswerId", String.valueOf(detail.getId()));
                            }else if(method == AnswerMethod.TEXT){
                                bundle.putString("AnswerId", String.valueOf(item.getId()));
                            }
                            if (!TextUtils.isEmpty(content)) bundle.putString("Content",content);
                            appealDialogFragment.setArguments(bundle);
                            appealDialogFragment.show(dialog.getChildFragmentManager(), "AppealDialog");
                        }
                    }
                });
            }

        }

        /**
         * Opens the page for changing a failed answer; it does nothing unless the fragment is
         * attached, the data is loaded and the source is the user's answer list.
         */
        public final void openEditPage(AnswerMethod method, AnswerListResult.Answer item, AnswerDetailResult.Detail detail
                , String from) {
            HostFragment fragment = getFragment();
            if (fragment == null) return;
            if (item == null || detail == null) return;
            if (TextUtils.isEmpty(from)) return;

            // A voice status of "5" is answered with a toast instead of an edit page.
            if ("5".equals(detail.getVoiceStatus())) {
                fragment.showToast(fragment.getResString(R.string.uc_str_7));
                return;
            }

            // UCAnswerListFragment 修改
            if ("UCAnswerListFragment".equals(from)) {
                // Every edit page receives the question, the answer ID, the current content and
                // the seek count, and the pass action is turned off.
                Bundle args = new Bundle();
                args.putString("QuestionId", item.getQid());
                args.putString("QuestionName", item.getTitle());
                args.putBoolean("ShowPassAction", false);
                args.putString("AnswerId", item.getId());//答案id
                args.putString("Content",detail.getContent());
                args.putString("SeekCount",detail.getSeekCount());
                // Voice answers go to the required answer page when the detail is marked required;
                // otherwise refuse type 1 opens re-recording and 2 opens the review page with the
                // existing audio, and any other type opens nothing.
                if(method == AnswerMethod.VOICE){
                    //语音答案
                    if(detail.isRequired()){
                        fragment.startFragment(WSAnswerRequiredDetailFragment.class, args);
                    }else{
                        //重录、修改
                        //语音答案：1，文字答案：2
                        int refuseType = detail.getRefuseType();
                        if(refuseType == 1){
                            fragment.startFragment(WSAnswerWithVoiceRerecordContentFragment.class, args);
                        }else if(refuseType == 2){
                            // ModifyText and the audio fields let the review page reuse the
                            // existing recording instead of recording again.
                            args.putBoolean("ModifyText", true);
                            args.putString("AudioFile", detail.getSourceVoiceUrl());
                            args.putString("AudioUrl", detail.getSourceVoiceUrl());
                            args.putString("AudioLength", detail.getSourceVoiceLen());
                            args.putString("AudioAveragePCMdB", detail.getVoiceAverageDB());
                            fragment.startFragmentInActivity(WSAnswerWithVoiceReviewFragment.class, ResizeActivity.class, args);
                        }
                    }
                }else if(method == AnswerMethod.TEXT){
                    //文字答案
                    fragment.startFragmentInActivity(WSAnswerWithTextFragment.class, ResizeActivity.class, args);
                }
                // An analytics event is sent for each method after the branch, whether or not a
                // page was opened.
                if(method == AnswerMethod.VOICE) {
                    fragment.trackEvent("430006");
                } else if(method == AnswerMethod.TEXT) {
                    fragment.trackEvent("470006");
                }
            }
        }

        /**
         * Deletes the answer through the same endpoints as the detail request, with is_del set to
         * "1"; nothing is sent without the cached status info or an answer.
         */
        public final void deleteAnswer(AnswerMethod method
                , AnswerListResult.Answer item, String from) {
            UserInfoResult.UserStatusInfo statusInfo
                    = SP.getInstance2().getUserStatusInfo();
            if (statusInfo != null && item != null) {
                final String API;
                final Map<String, String> settings = new HashMap<>();
                if (method == AnswerMethod.VOICE) {
                    API = "getAnswerDetail";
                    settings.put("id", String.valueOf(item.getId())); // 答案ID
                    settings.put("doctor_id", statusInfo.getDoctorId()); // 医生ID
                    settings.put("userstatus", String.valueOf(statusInfo.getUserStatus())); // 用户身份
                    settings.put("voice_status", String.valueOf(item.getVoiceStatus()));
                    settings.put("audit_status", String.valueOf(item.getAuditStatus()));
                    settings.put("is_del", "1"); // 是否删除，1删除
                }  else if (method == AnswerMethod.TEXT) {
                    API = "getTextAnswerDetail";
                    settings.put("aid", String.valueOf(item.getId())); // 答案ID
                    settings.put("doctor_id", statusInfo.getDoctorId()); // 医生ID
                    settings.put("is_del", "1"); // 是否删除，1删除
                } else {
                    API = "";
                }

                HostFragment fragment = getFragment();
                if (fragment != null) {
                    // The request runs through the host fragment, and each callback looks the
                    // fragment up again because the holder may have been detached by then.
                    fragment.request(AppCBSApi.class, API, settings,
                            new ResponseCallback<AnswerDetailResult>() {
                                @Override
                                public void onResponse(ApiCall<AnswerDetailResult> call, AnswerDetailResult r) {
                                    HostFragment fragment = getFragment();
                                    if (fragment != null) {
                                        fragment.closeSimpleLoadDialog();
                                        if (r != null) {
                                            // On success, other pages are told of the deletion
                                            // through a local broadcast and this page closes.
                                            if (r.isSuccess()) {
                                                // 通知删除成功
                                                fragment.sendLocalBroadcast("KnowledgeDeleteSuccess", null);

                                                fragment.finish();
                                            } else {
                                                fragment.showToast(r.getMsg());
                                            }
                                        } else {
                                            fragment.showToast(fragment.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(ApiCall<AnswerDetailResult> call, Throwable t) {
                                    HostFragment fragment = getFragment();
                                    if (fragment != null) {
                                        fragment.closeSimpleLoadDialog();
                                        fragment.showToast(fragment.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                                    }
                                }

                                @Override
                                public void onNoNetwork(ApiCall<AnswerDetailResult> call) {
                                    HostFragment fragment = getFragment();
                                    if (fragment != null) {
                                        fragment.showToast(fragment.getResString(R.string.dialog_text_m2));
                                    }
                                }

                                @Override
                                public void onRequest(ApiCall<AnswerDetailResult> call) {
                                    HostFragment fragment = getFragment();
                                    if (fragment != null) {
                                        fragment.showSimpleLoadDialog();
                                    }
                                }

                                @Override
                                public void onWaiting(ApiCall<AnswerDetailResult> call) {
                                    HostFragment fragment = getFragment();
                                    if (fragment != null) {
                                        fragment.showSimpleLoadDialog();
                                    }
                                }
                            });

                    // The delete event is tracked as soon as the request is sent, not when it
                    // succeeds, and the code depends on the source page and the method.
                    if ("UCAnswerListFragment".equals(from)) {
                        if(method == AnswerMethod.VOICE) {
                            fragment.trackEvent("430005");
                        } else if(method == AnswerMethod.TEXT) {
                            fragment.trackEvent("470005");
                        }
                    } else if ("UCKnowledgeListFragment".equals(from)) {
                        fragment.trackEvent("440005");
                    }
                }
            }
        }

    }

    /**
     * Binds the row shown when a voice answer passed; the first parameter is the answer method
     * despite its name.
     */
    public static class SuccessHolder extends FragmentViewHolder {

        public SuccessHolder(View itemView) {
            super(itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bindSuccessTip(AnswerMethod item, AnswerListResult.Answer answer, AnswerDetailResult.Detail detail,
                            AnswerDetailResult.Doctor doctor,String notice,String msg){
            if (getFragment() == null) return;
            if (answer == null || detail == null) return;
            // container
            View container = itemView.findViewById(io.rong.callkit.R.id.container);
            // Both containers must exist in the layout, or the row stays as inflated.
            if (container == null) return;
            View tip_container = itemView.findViewById(R.id.tip_container);
            if (tip_container == null) return;
            // Without a doctor the tip is shown with the server's notice and message; with a
            // doctor, voice answers show the container only when there is content and hide the
            // tip, and text answers hide the container but leave the tip's visibility unchanged.
            if(doctor == null){
                container.setVisibility(View.VISIBLE);
                tip_container.setVisibility(View.VISIBLE);

                TextView voice_notice = itemView.findViewById(R.id.voice_notice);
                if (voice_notice != null) {
                    voice_notice.setText(notice);
                }
                TextView voice_msg = itemView.findViewById(R.id.voice_msg);
                if (voice_msg != null) {
                    voice_msg.setText(msg);
                }
            }else{
                if (item == AnswerMethod.VOICE) {
                    container.setVisibility(TextUtils.isEmpty(detail.getContent()) ? View.GONE : View.VISIBLE);
                    tip_container.setVisibility(View.GONE);
                } else if (item == AnswerMethod.TEXT) {
                    container.setVisibility(View.GONE);
                }
            }

        }
    }
}
