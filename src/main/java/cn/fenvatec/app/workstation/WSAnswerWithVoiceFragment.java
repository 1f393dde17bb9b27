/*
 * Drives one voice answer through record, play, rerecord and send. The shared AudioProcessor state
 * (idle, recording, paused) and AudioPlayerManager decide what each button does. Each click
 * handler ends in updateViews, which derives button texts and enabled flags from that state,
 * recordPath and audioUrl. Sending closes any open recording, checks the file and the network, and
 * uploads the file through ApiManager. Only the upload's remote path then goes to addVoiceAnswer.
 * Pausing the page, losing audio focus and the back key each pause or stop sound.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.SimpleAudioRecorderButton;
import cn.fenvatec.app.result.AddAnswerResult;
import cn.yl.beijing.xijingid.R;

import com.dalritec.core.media.audio.BaseAudioRecorderFragment;
import com.dalritec.core.media.voice.VoiceRecognizer;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.AudioPlayerManager;
import unnamed.AudioProcessor;
import unnamed.BaseFragmentPresenter;
import unnamed.CommitSuccessDialog;
import unnamed.ResponseCallback;
import unnamed.UploadCallback;
import unnamed.VoiceListener;

/**
 * Records a voice answer to one question (arguments "QuestionId", "QuestionName", "KeywordId",
 * "SeekCount"; "AnswerId" and "Content" when an answer is redone). The record button starts,
 * pauses and resumes; the recording can be played, dropped and recorded again. Sending uploads
 * the recording to the media store and hands its path to the backend as the answer
 * (addVoiceAnswer), then tells the question lists ("RefreshQuestionList").
 */
public class WSAnswerWithVoiceFragment extends BaseAudioRecorderFragment<BaseFragmentPresenter> {
    /**
     * These six fields are read from the arguments in onContentViewCreated. A missing key becomes
     * an empty string, so none of them is null afterwards.
     */
    public String questionId = "";
    public String questionName = "";
    public String keywordId = "";
    public String seekCount = "";
    public String answerId = "";
    public String content = "";
    /** The recording made on this page, or null. */
    public String recordPath;
    /** A recording already on the server, played until a new one is made. */
    public String audioUrl = "";

    /**
     * Handed to every startRecord call. Only onError acts: it shows a toast, stops the recorder
     * with false as rerecord does, clears recordPath and refreshes. Play then falls back to
     * audioUrl and send is disabled.
     */
    public final VoiceListener voiceListener = new VoiceListener() {
        @Override
        public void onError(VoiceRecognizer recognizer, int code, String message) {
            showToast(getResString(R.string.ws_voice_record_error));
            stopRecord(false);
            recordPath = null;
            updateViews();
        }

        @Override
        public void onResult(VoiceRecognizer recognizer, String text) {
        }

        @Override
        public void onLastResult(VoiceRecognizer recognizer) {
        }

        @Override
        public void onEnd(VoiceRecognizer recognizer) {
        }

        @Override
        public void onReady(VoiceRecognizer recognizer) {
        }

        @Override
        public void onStart(VoiceRecognizer recognizer, String message) {
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_with_voice, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.ws_voice_answer_title);
        setToolbarBackEnabled(true);
        // A missing bundle is replaced by an empty one so every getString falls back to its
        // default.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        questionId = args.getString("QuestionId", "");
        questionName = args.getString("QuestionName", "");
        keywordId = args.getString("KeywordId", "");
        seekCount = args.getString("SeekCount", "");
        answerId = args.getString("AnswerId", "");
        content = args.getString("Content", "");
        this.<TextView>findView(R.id.question).setText(questionName);
        this.<TextView>findView(R.id.question_get_tip).setText(getResString(R.string.ws_str_6, seekCount));
        TextView contentView = findView(R.id.question_content);
        contentView.setText(content);
        // The content block is hidden when "Content" is empty.
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        findView(R.id.action_record).setOnClickListener(v -> onRecordClick());
        findView(R.id.play_action).setOnClickListener(v -> onPlayClick());
        findView(R.id.rerecord_action).setOnClickListener(v -> onRerecordClick());
        findView(R.id.commit_action).setOnClickListener(v -> onCommitClick());
        // Runs once so the buttons start consistent. With no recording and an empty audioUrl,
        // play, rerecord and send all start disabled.
        updateViews();
    }

    @Override
    public void onPause(Bundle args) {
        super.onPause(args);
        // Recording is paused, not stopped, when the page is paused, so it can be resumed later.
        // Playback stops in every case.
        if (AudioProcessor.getInstance().isRecording()) {
            pauseRecord();
            updateViews();
        }
        AudioPlayerManager.getInstance().stop();
    }

    @Override
    public boolean handlesMessage(int msgCmd) {
        // Only audio events are delivered to onMessage.
        return msgCmd == MSG_AUDIO_EVENT;
    }

    @Override
    public void onMessage(int msgCmd, int operatorId, int destinationId, Object param) {
        // Another app took the sound: the recording pauses.
        if (String.valueOf(param).contains("LossAudioFocus") && AudioProcessor.getInstance().isRecording()) {
            pauseRecord();
            updateViews();
        }
    }

    public final void onRecordClick() {
        // When checkPermission returns false the click does nothing, not even stopping playback.
        if (!AudioProcessor.getInstance().checkPermission(this)) {
            return;
        }
        AudioPlayerManager.getInstance().stop();
        // The state chooses the action: recording pauses, paused resumes, and any other state
        // starts a new file.
        int state = AudioProcessor.getInstance().getState();
        if (state == AudioProcessor.STATE_RECORDING) {
            pauseRecord();
        } else if (state == AudioProcessor.STATE_PAUSED) {
            resumeRecord();
        } else {
            // Each new start builds a fresh name from the current milliseconds, so starts made at
            // different milliseconds get different files in the record directory.
            recordPath = String.format(Locale.CHINESE, "%s/va%d%s.wav", SP.getInstance2().getRecordDir(),
                    System.currentTimeMillis(), SP.getInstance2().getRecordSuffix());
            startRecord(recordPath, voiceListener);
        }
        updateViews();
    }

    /** Plays the recording (ending it first when still open), or stops the playing. */
    public final void onPlayClick() {
        if (AudioPlayerManager.getInstance().isPlaying()) {
            AudioPlayerManager.getInstance().stop();
        } else {
            // An open or paused recording is closed first so the file is complete before playing.
            // Playback prefers the local recording over audioUrl.
            closeRecording();
            String source = recordPath != null ? recordPath : audioUrl;
            if (!TextUtils.isEmpty(source)) AudioPlayerManager.getInstance().play(source, 0);
        }
        updateViews();
    }

    public final void onRerecordClick() {
        AudioPlayerManager.getInstance().stop();
        // Drops the take: playback stops, the recorder stops with false and recordPath is cleared,
        // so send stays disabled until a new recording starts.
        stopRecord(false);
        recordPath = null;
        updateViews();
    }

    public final void onCommitClick() {
        AudioPlayerManager.getInstance().stop();
        // Closing before the existence check lets a paused recording count as a finished file.
        closeRecording();
        // Nothing is sent without a recording made on this page, even when audioUrl holds an older
        // answer that can be played.
        if (recordPath == null || !new File(recordPath).exists()) {
            showToast(getResString(R.string.ws_voice_need_record));
            return;
        }
        if (!hasConnectedNetwork()) {
            showToast(getResString(R.string.dialog_text_m2));
            return;
        }
        SP sp = SP.getInstance2();
        String folder = sp.buildCnkPath(sp.buildRecordFolderPath(getContext()));
        // The dialog opened here is closed on every outcome: by an upload failure or by any of the
        // three backend outcomes in sendAnswer.
        showSimpleLoadDialog();
        ApiManager.getInstance().uploadFile(folder, recordPath, new UploadCallback() {
            @Override
            public void onStart(String filename) {
            }

            @Override
            public void onProgress(String filename, long totalSize, long progressSize) {
            }

            @Override
            public void onSuccess(String filename, String remotePath, String remoteUrl) {
                // Only the remote path, not the remote URL, is sent to the backend as voice_path.
                sendAnswer(remotePath);
            }

            @Override
            public void onFailure(String filename, Exception e) {
                closeSimpleLoadDialog();
                showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
            }
        });
    }

    /** The uploaded recording answers the question (or redoes answerId); a refusal shows the server's message. */
    public final void sendAnswer(String voicePath) {
        Map<String, String> params = new HashMap<>();
        params.put("questionId", questionId);
        params.put("voice_path", voicePath);
        // With no answerId the key is left out, which makes this a first answer rather than a
        // redo.
        if (!TextUtils.isEmpty(answerId)) params.put("answerId", answerId);
        request(AppCBSApi.class, "addVoiceAnswer", params, new ResponseCallback<AddAnswerResult>() {
            @Override
            public void onRequest(ApiCall<AddAnswerResult> call) {
            }

            @Override
            public void onWaiting(ApiCall<AddAnswerResult> call) {
            }

            @Override
            public void onResponse(ApiCall<AddAnswerResult> call, AddAnswerResult response) {
                closeSimpleLoadDialog();
                // A null response shows the generic network error instead of a server message.
                if (response != null && response.isSuccess()) onCommitted();
                else showToast(response != null ? response.getMsg() : getResString(cn.fenvatec.common.R.string.error_network_error_tip));
            }

            @Override
            public void onFailure(ApiCall<AddAnswerResult> call, Throwable e) {
                closeSimpleLoadDialog();
                showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(ApiCall<AddAnswerResult> call) {
                // No network only closes the dialog and shows no toast.
                closeSimpleLoadDialog();
            }
        });
    }

    /** The answer is sent: the lists are told, and the page closes after the success tip. */
    public void onCommitted() {
        // The broadcast goes out before the isAdded check, so the lists are told even when the
        // page is already detached and no dialog can be shown.
        sendLocalBroadcast("RefreshQuestionList", null);
        if (!isAdded()) return;
        CommitSuccessDialog dialog = new CommitSuccessDialog();
        // The page finishes only when the success dialog is dismissed.
        dialog.setOnDismissListener(d -> finish());
        dialog.show(getChildFragmentManager(), "WSAnswerCommitSuccessDialog");
    }

    /** Ends an open recording and keeps its file. */
    public final void closeRecording() {
        // Both recording and paused count as open and are stopped with true.
        if (AudioProcessor.getInstance().getState() != AudioProcessor.STATE_IDLE) {
            stopRecord(true);
        }
    }

    public final void updateViews() {
        // Returns early once the view is gone, because the recorder listener and request callbacks
        // may call this late.
        if (getView() == null) return;
        int state = AudioProcessor.getInstance().getState();
        SimpleAudioRecorderButton record = findView(R.id.action_record);
        TextView tip = findView(R.id.action_record_tip);
        if (state == AudioProcessor.STATE_RECORDING) {
            record.showRecordingState();
            tip.setText(R.string.ws_record_tip12);
        } else {
            record.showIdleState();
            tip.setText(state == AudioProcessor.STATE_PAUSED ? R.string.ws_voice_paused : R.string.ws_record_tip11);
        }
        // Either a local take or a server audioUrl makes play possible.
        boolean hasAudio = recordPath != null || !TextUtils.isEmpty(audioUrl);
        this.<TextView>findView(R.id.play_action).setText(AudioPlayerManager.getInstance().isPlaying()
                ? R.string.ws_voice_stop : R.string.ws_voice_play);
        // Play and send are disabled only while actually recording. They stay enabled while
        // paused, because both close the recording themselves.
        findView(R.id.play_action).setEnabled(hasAudio && state != AudioProcessor.STATE_RECORDING);
        // Rerecord depends only on recordPath, so it also works during recording.
        findView(R.id.rerecord_action).setEnabled(recordPath != null);
        findView(R.id.commit_action).setEnabled(recordPath != null && state != AudioProcessor.STATE_RECORDING);
    }

    @Override
    public boolean onBackPressed() {
        AudioPlayerManager.getInstance().stop();
        if (AudioProcessor.getInstance().getState() != AudioProcessor.STATE_IDLE) {
            // Back stops an open recording with false, whereas play and send close it with true.
            stopRecord(false);
        }
        return super.onBackPressed();
    }
}
