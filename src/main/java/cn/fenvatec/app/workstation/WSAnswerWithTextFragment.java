/*
 * Runs a screen where the user answers one question in text, typed or dictated, and submits it
 * once the trimmed text is 150 to 1000 characters long and differs from the starting content.
 * onContentViewCreated reads the arguments and hides the question. checkQuestion then asks the
 * server about the question: on success it runs setupTextInput, and on any failure it shows a
 * toast and closes the screen. A TextWatcher keeps answerText in step with the field and drives
 * the counter, buttons and bottom view. Voice input records through the base recorder, with
 * voiceListener writing recognized text after voiceBuffer, while three flags track the recording
 * state. Passing a question asks the server for the next one and loads it through setQuestion.
 */
package cn.fenvatec.app.workstation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.SimpleAudioRecorderButton;
import cn.fenvatec.app.result.AddAnswerResult;
import cn.fenvatec.app.result.CheckTextQuestionResult;
import cn.fenvatec.app.result.PassQuestionResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.NUtils;
import com.dalritec.core.media.audio.BaseAudioRecorderFragment;
import com.dalritec.core.media.voice.Voice;
import com.dalritec.core.media.voice.VoiceRecognizer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCall;
import unnamed.AgreementUrls;
import unnamed.AnswerCommitConfirmDialog;
import unnamed.AppUtils;
import unnamed.AudioPlayerManager;
import unnamed.AudioProcessor;
import unnamed.BaseFragmentPresenter;
import unnamed.CommitFailDialog;
import unnamed.CommitSuccessDialog;
import unnamed.ContentChecker;
import unnamed.ResponseCallback;
import unnamed.TextCommitConfirmDialog;
import unnamed.VoiceListener;

public class WSAnswerWithTextFragment extends BaseAudioRecorderFragment<BaseFragmentPresenter> {
    /**
     * Set in onPause and read once in onResume, so the keyboard is shown again only when coming
     * back from a pause, not on first display.
     */
    public boolean pendingKeyboardShow;
    public String questionId;
    public String questionName;
    public String answerId;
    public String keywordId;
    /**
     * The text passed in the "Content" argument; isContentChanged compares answerText against it
     * with an exact, case-sensitive String.equals.
     */
    public String originalContent;
    /**
     * Trimmed copy of the input field, rewritten by afterTextChanged on every edit; its length is
     * the single input to every choice of counter colour, buttons and bottom view below.
     */
    public String answerText;
    /**
     * Snapshot of the field text taken when a recording starts or resumes, and refreshed by onEnd
     * in DWA mode; in DWA mode each recognition result is written after it.
     */
    public String voiceBuffer;
    /**
     * Filled into the ws_str_6 string by updateSeekTip; replaced with the server's value when
     * setQuestion loads a new question.
     */
    public String seekCount;
    public boolean showPassAction;
    /**
     * Makes onKeyboardShown record event 280013 once per question; setQuestion clears it so the
     * next question records it again.
     */
    public boolean exposureLogged;
    /**
     * Set by tapping either voice button; onKeyboardHidden then reveals the recording panel
     * instead of choosing a bottom view, and setQuestion clears it.
     */
    public boolean voiceInputRequested;

    /**
     * True from startVoiceInput or startVoiceRecognition until setVoiceState or
     * applyRecordState(false); while set, the watcher hides the delete, commit and voice buttons
     * and clears the bottom view.
     */
    public boolean recording = false;
    /**
     * True after a pause through setVoiceState(true), so the next tap on the record button resumes
     * the same recording through startVoiceRecognition instead of starting a new file.
     */
    public boolean voiceSessionActive = false;
    /**
     * While true, taps on the record button are ignored; setVoiceState(false) sets it, and
     * applyRecordState(false), setVoiceState(true) and both start methods clear it.
     */
    public boolean voiceBlocked = false;

    /**
     * Length of answerText after the previous watcher call; comparing it with the new length finds
     * the moments the text goes from empty to non-empty or back.
     */
    public int lastTextLength;

    /**
     * Handed to startRecord in startVoiceInput; only results from the KDXF recognizer reach the
     * input field, and results from any other recognizer are dropped.
     */
    public VoiceListener voiceListener = new VoiceListener() {
        @Override
        public void onError(VoiceRecognizer voiceRecognizer, int i, String s) {
            AppUtils.log("WSAnswerWithTextFragment", "Voice error: " + i + ":" + s);
            // A KDXF error pauses the recording through switchVoiceMode(true), which leaves
            // voiceSessionActive set so the next record tap resumes; errors from other recognizers
            // are only logged.
            if (voiceRecognizer == VoiceRecognizer.KDXF) {
                switchVoiceMode(true);
            }
        }

        @Override
        public void onResult(VoiceRecognizer voiceRecognizer, String s) {
            // Empty results return early, so the field is never rewritten with an unchanged value.
            if (TextUtils.isEmpty(s)) {
                return;
            }
            EditText editText = findView(R.id.answer_input);
            if (editText == null) {
                return;
            }

            if (voiceRecognizer == VoiceRecognizer.KDXF) {
                if (Voice.isUseKDXFDWAParameter()) {
                    // In DWA mode each result is written after voiceBuffer, which holds the text
                    // as it stood when the current session started, so later results replace the
                    // earlier ones instead of piling up. For example, with buffer "abc" and
                    // results "d" then "de", the field ends as "abcde", not "abcdde".
                    editText.setText(voiceBuffer + s);
                    // Moving the cursor to the end keeps later typing and later results at the end
                    // of the text; each setText also runs the watcher, which re-trims answerText.
                    editText.setSelection(editText.getText().length());
                } else {
                    // Outside DWA mode every result is appended to whatever the field holds now;
                    // for example "abc" then result "d" gives "abcd", and a later result "e" gives
                    // "abcde".
                    String content;
                    Editable editable = editText.getText();
                    if (editable == null) {
                        return;
                    }
                    content = editable.toString();
                    editText.setText(content + s);
                    editText.setSelection(editText.getText().length());
                }
            }
        }

        @Override
        public void onLastResult(VoiceRecognizer voiceRecognizer) {
            AppUtils.log("WSAnswerWithTextFragment", "Voice Recogn Last.");
        }

        @Override
        public void onEnd(VoiceRecognizer voiceRecognizer) {
            // With no field left the buffer is reset to empty; otherwise, in DWA mode with KDXF,
            // the buffer takes the current text so the next session's results are written after
            // everything recognized so far.
            EditText editText = findView(R.id.answer_input);
            if (editText == null) {
                voiceBuffer = "";
                return;
            }
            if (Voice.isUseKDXFDWAParameter() && voiceRecognizer == VoiceRecognizer.KDXF) {
                voiceBuffer = editText.getText().toString();
            }
        }

        @Override
        public void onReady(VoiceRecognizer voiceRecognizer) {

        }

        @Override
        public void onStart(VoiceRecognizer voiceRecognizer, String s) {

        }
    };

    /**
     * Attached to the pass button by setPassButtonVisible(true); stops any recording before asking
     * the server to pass the question.
     */
    public View.OnClickListener passClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            passAndResetQuestion();
        }
    };

    public View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the help page in SimpleWebFragment, then records event 280025.
            SimpleWebFragment.open(WSAnswerWithTextFragment.this, AgreementUrls.HELP_URL);
            trackEvent("280025");
        }
    };

    /**
     * All text fields start as empty strings because many methods call length() or equals() on
     * them before, or without, any arguments being read.
     */
    public WSAnswerWithTextFragment() {
        originalContent = "";
        answerText = "";
        voiceBuffer = "";
        seekCount = "";
        lastTextLength = 0;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_with_text, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the shared AudioPlayerManager singleton when the view goes away.
        super.onDestroyView();
        AudioPlayerManager.getInstance().release();
    }

    @Override
    public void onPause(Bundle savedInstanceState) {
        // Besides flagging the keyboard for onResume, stops a recording in progress through
        // switchVoiceMode(false).
        super.onPause(savedInstanceState);
        pendingKeyboardShow = true;
        resetVoiceIfRecording();
    }

    @Override
    public void onResume(Bundle savedInstanceState) {
        super.onResume(savedInstanceState);
        // The DWA flag is reloaded from preferences on every resume, so the value read by
        // voiceListener follows the stored setting each time the screen returns.
        Voice.setUseKDXFDWAParameter(SP.getInstance2().isVoiceKdxfDwaOpen());
        // The keyboard is posted only after a pause; the first display opens it from
        // setupTextInput instead.
        if (pendingKeyboardShow) {
            scheduleKeyboardShow();
        }
        pendingKeyboardShow = false;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        initViews();
        setToolbarTitle(R.string.ws_menu_text_text);
        setToolbarBackEnabled(true);

        // Missing keys fall back to empty strings and ShowPassAction to true; with no bundle at
        // all, the fields keep their constructor values and questionId stays null. answerText is
        // seeded with the content so an unedited field counts as unchanged.
        Bundle arguments = getArguments();
        if (arguments != null) {
            questionId = arguments.getString("QuestionId", "");
            questionName = arguments.getString("QuestionName", "");
            answerId = arguments.getString("AnswerId", "");
            showPassAction = arguments.getBoolean("ShowPassAction", true);
            keywordId = arguments.getString("KeywordId", "");
            originalContent = arguments.getString("Content", "");
            seekCount = arguments.getString("SeekCount", "");
            answerText = originalContent;
        }

        // The question stays invisible until checkQuestion succeeds; the Runnable then builds the
        // input and shows the container together.
        View container = findView(R.id.question_container);
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }

        checkQuestion(questionId, new Runnable() {
            @Override
            public void run() {
                setupTextInput();
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Acts only while resumed and only on String payloads parsed as JSON; a "LossAudioFocus" type
     * ends voice mode, and a payload that is not valid JSON is printed and ignored.
     */
    @Override
    public void onMessage(int msgCmd, int operatorId, int destinationId, Object param) {
        super.onMessage(msgCmd, operatorId, destinationId, param);
        if (!isResumed()) {
            return;
        }
        if (!(param instanceof String)) {
            return;
        }
        String eventText = (String) param;
        try {
            JSONObject object = new JSONObject(eventText);
            String eventType = object.optString("type");
            if ("LossAudioFocus".equals(eventType)) {
                exitVoiceMode();
            } else if ("Stoped".equals(eventType)) {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true for every command makes the base class deliver all messages to onMessage.
     */
    @Override
    public boolean handlesMessage(int msgCmd) {
        return true;
    }

    @Override
    public void onMessageCommand(int msgCmd) {

    }

    /**
     * Stops any recording and clears the recording flags through switchVoiceMode(false).
     */
    public final void exitVoiceMode() {
        switchVoiceMode(false);
    }

    /**
     * Hides both voice buttons as soon as the keyboard closes. With voiceInputRequested set, the
     * bottom view is chosen only after the 100 ms delay; otherwise it is chosen now by the same
     * three-way rule used elsewhere: text present gives the commit view, empty text with
     * showPassAction gives the help view and pass button, and anything else clears both.
     */
    @Override
    public void onKeyboardHidden() {
        View voiceAction = findView(R.id.answer_voice_action);
        if (voiceAction != null) {
            voiceAction.setVisibility(View.GONE);
        }
        View voiceAction2 = findView(R.id.answer_voice_action2);
        if (voiceAction2 != null) {
            voiceAction2.setVisibility(View.GONE);
        }
        if (voiceInputRequested) {
            // show the recording panel once the keyboard is gone
            final View actionContainer = findView(androidx.core.R.id.action_container);
            if (actionContainer != null) {
                actionContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionContainer.setVisibility(View.VISIBLE);
                        // On this voice path, non-empty text clears the bottom view rather than
                        // showing the commit view, and the pass button is left as it was.
                        if (answerText.length() > 0) {
                            setBottomView(null);
                        } else if (showPassAction) {
                            showTextHelpView();
                            setPassButtonVisible(true);
                        } else {
                            setBottomView(null);
                            setPassButtonVisible(false);
                        }
                    }
                }, 100L);
            }
        } else if (answerText.length() > 0) {
            showVoiceCommitView();
            setPassButtonVisible(false);
        } else if (showPassAction) {
            showTextHelpView();
            setPassButtonVisible(true);
        } else {
            setBottomView(null);
            setPassButtonVisible(false);
        }
    }

    /**
     * Shows the bottom view by the three-way rule, then reveals one voice button after 100 ms:
     * answer_voice_action when there is text, answer_voice_action2 when empty. The recording panel
     * is hidden immediately while the keyboard is up.
     */
    @Override
    public void onKeyboardShown() {
        if (!exposureLogged) {
            exposureLogged = true;
            trackEvent("280013");
        }
        if (answerText.length() > 0) {
            showVoiceCommitView();
            setPassButtonVisible(false);
        } else if (showPassAction) {
            showTextHelpView();
            setPassButtonVisible(true);
        } else {
            setBottomView(null);
            setPassButtonVisible(false);
        }
        if (answerText.length() > 0) {
            final View voiceAction = findView(R.id.answer_voice_action);
            if (voiceAction != null) {
                voiceAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voiceAction.setVisibility(View.VISIBLE);
                        final View voiceAction2 = findView(R.id.answer_voice_action2);
                        if (voiceAction2 != null) {
                            voiceAction2.setVisibility(View.GONE);
                        }
                    }
                }, 100);
            }
        } else {
            final View voiceAction2 = findView(R.id.answer_voice_action2);
            if (voiceAction2 != null) {
                voiceAction2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voiceAction2.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        }
        // Runs at once, before the delayed Runnables above, so the panel is already hidden when a
        // voice button appears.
        View actionContainer = findView(androidx.core.R.id.action_container);
        if (actionContainer != null) {
            actionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the help view with the container only as layout parent (attachToRoot false) and
     * hands it to setBottomView; tapping anywhere on it opens help. Nothing changes when the
     * fragment has no activity.
     */
    public final void showTextHelpView() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LayoutInflater li = LayoutInflater.from(activity);
            View v = li.inflate(R.layout.view_answer_text_help, getContainer(), false);
            if (v != null) {
                v.setOnClickListener(helpClickListener);
            }
            setBottomView(v);
        }
    }

    /**
     * Inflates the commit view and wires its commit_action to submitAnswerIfValid, the same check
     * used by the action_commit button.
     */
    public final void showVoiceCommitView() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LayoutInflater li = LayoutInflater.from(activity);
            View v = li.inflate(R.layout.view_answer_voice_commit, getContainer(), false);
            View commitAction = v.findViewById(R.id.commit_action);
            if (commitAction != null) {
                commitAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitAnswerIfValid();
                    }
                });
            }
            setBottomView(v);
        }
    }

    /**
     * These three overrides hand the base recorder the key, id and process config stored in
     * SP.getInstance2(); startVoiceInput passes the same three values to AudioProcessor.init.
     */
    @Override
    public String getVoiceAppKey() {
        SP preferences = SP.getInstance2();
        String appKey = preferences.getAppKey();
        return appKey;
    }

    @Override
    public int getVoiceAppId() {
        SP preferences = SP.getInstance2();
        int appId = preferences.getAppId();
        return appId;
    }

    @Override
    public AudioProcessor.ProcessConfig getVoiceConfig() {
        SP preferences = SP.getInstance2();
        AudioProcessor.ProcessConfig processConfig = preferences.createAudioConfig();
        return processConfig;
    }

    /**
     * Runs only after checkQuestion succeeds, either first time or from setQuestion. The watcher
     * is added before setText(answerText), so the initial text passes through afterTextChanged and
     * sets the counter, buttons and lastTextLength the same way typed text would.
     */
    public final void setupTextInput() {
        TextView questionView = findView(R.id.question);
        if (questionView != null) {
            questionView.setText(questionName);
        }

        updateSeekTip();
        setPassButtonVisible(showPassAction);

        final TextView countView = findView(R.id.answer_input_count);
        final EditText editText = findView(R.id.answer_input);
        if (editText != null && countView != null) {
            // Called with 1000, the same number shown as the counter maximum and used as the upper
            // bound in submitAnswerIfValid.
            NUtils.setInputFilters(editText, 1000, false, false, true);
            editText.requestFocus();
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming means leading and trailing spaces never count; for example "  ab "
                    // gives answerText "ab" and a count of 2.
                    answerText = s.toString().trim();
                    // The count is drawn in #ff4400 below 150 characters and #333333 from 150 on;
                    // for example 149 shows "149/1000" in the first colour and 150 in the second.
                    // Html.fromHtml turns the font tag into a coloured span.
                    if (answerText.length() < 150) {
                        String num = "";
                        num += "<font color='#ff4400'>" + answerText.length() + "</font>";
                        num += "/1000";
                        countView.setText(Html.fromHtml(num));
                    } else {
                        String num = "";
                        num += "<font color='#333333'>" + answerText.length() + "</font>";
                        num += "/1000";
                        countView.setText(Html.fromHtml(num));
                    }
                    countView.setVisibility(answerText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    // The first voice button shows only when there is text, no recording is
                    // running and the recording panel is not visible; the second shows only when
                    // the text is empty.
                    View proc = findView(androidx.core.R.id.action_container);
                    boolean procVisible = proc != null && proc.getVisibility() == View.VISIBLE;
                    final View voiceAction = findView(R.id.answer_voice_action);
                    if (voiceAction != null) {
                        voiceAction.setVisibility((answerText.length() > 0 && !recording && !procVisible) ? View.VISIBLE : View.INVISIBLE);
                    }
                    final View voiceAction2 = findView(R.id.answer_voice_action2);
                    if (voiceAction2 != null) {
                        voiceAction2.setVisibility(answerText.length() > 0 ? View.GONE : View.VISIBLE);
                    }
                    // Delete and commit show only with text and no recording, and commit is
                    // enabled only from 150 characters; for example 149 characters leave it
                    // visible but disabled.
                    boolean showActions = answerText.length() > 0 && !recording;
                    View action_delete = findView(R.id.action_delete);
                    if (action_delete != null) {
                        action_delete.setVisibility(showActions ? View.VISIBLE : View.INVISIBLE);
                    }
                    View action_commit = findView(R.id.action_commit);
                    if (action_commit != null) {
                        action_commit.setVisibility(showActions ? View.VISIBLE : View.INVISIBLE);
                        action_commit.setEnabled(answerText.length() >= 150);
                    }
                    // Reaching 1000 characters stops a recording in progress, so dictation cannot
                    // push the text further.
                    if (answerText.length() >= 1000) {
                        resetVoiceIfRecording();
                    }
                    // The bottom view is swapped only on an edge between empty and non-empty.
                    // Typing the first character (0 to 1) shows the commit view, or clears it
                    // while recording; typing a second (1 to 2) changes nothing; deleting the last
                    // (1 to 0) brings back the help view or nothing.
                    if ((lastTextLength == 0 && answerText.length() > 0)
                            || (lastTextLength > 0 && answerText.length() == 0)) {
                        if (answerText.length() > 0) {
                            if (recording) {
                                setBottomView(null);
                                setPassButtonVisible(false);
                            } else {
                                showVoiceCommitView();
                                setPassButtonVisible(false);
                            }
                        } else {
                            if (showPassAction) {
                                showTextHelpView();
                                setPassButtonVisible(true);
                            } else {
                                setBottomView(null);
                                setPassButtonVisible(false);
                            }
                        }
                    }
                    // Stored last so the next call compares against this edit's final length.
                    lastTextLength = answerText.length();
                }
            });
            // Placing the cursor at the end lets the user continue after the supplied content.
            editText.setText(answerText);
            editText.setSelection(answerText.length());
            countView.setVisibility(answerText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            View voiceAction = findView(R.id.answer_voice_action);
            if (voiceAction != null) {
                voiceAction.setVisibility(answerText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            View voiceAction2 = findView(R.id.answer_voice_action2);
            if (voiceAction2 != null) {
                voiceAction2.setVisibility(answerText.length() > 0 ? View.GONE : View.VISIBLE);
            }
        }

        // Initial bottom view by the three-way rule, since the watcher above swaps it only on
        // empty/non-empty edges.
        if (answerText.length() > 0) {
            showVoiceCommitView();
            setPassButtonVisible(false);
        } else if (showPassAction) {
            showTextHelpView();
            setPassButtonVisible(true);
        } else {
            setBottomView(null);
            setPassButtonVisible(false);
        }

        // The mask is shown only while recording, by startVoiceInput and startVoiceRecognition,
        // and hidden again by setVoiceState.
        View mask = findView(R.id.answer_input_mask);
        if (mask != null) {
            mask.setVisibility(View.GONE);
        }
        // Both voice buttons start hidden; onKeyboardShown reveals the one that fits the text
        // after 100 ms, and both lead to onVoiceButtonClick.
        final View voiceView = findView(R.id.answer_voice_action);
        if (voiceView != null) {
            voiceView.setVisibility(View.GONE);
            voiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onVoiceButtonClick(view);
                }
            });
        }
        final View voiceView2 = findView(R.id.answer_voice_action2);
        if (voiceView2 != null) {
            voiceView2.setVisibility(View.GONE);
            voiceView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onVoiceButtonClick(view);
                }
            });
        }
        View actionContainer = findView(androidx.core.R.id.action_container);
        if (actionContainer != null) {
            actionContainer.setVisibility(View.GONE);
        }
        // Wires the record and delete buttons; the commit button is wired just below.
        bindActionButtons();
        View commit = findView(R.id.action_commit);
        if (commit != null) {
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitAnswerIfValid();
                }
            });
        }

        // Toggles the keyboard open for the field that received focus above.
        showSoftInput();
    }

    /**
     * Record-button taps do nothing while voiceBlocked is set or the permission check returns
     * false. A paused session resumes through startVoiceRecognition; otherwise processor state 0
     * starts a new recording and state 1 pauses through switchVoiceMode(true), and any other state
     * does nothing.
     */
    public final void bindActionButtons() {
        SimpleAudioRecorderButton action_record = findView(R.id.action_record);
        if (action_record != null) {
            action_record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (voiceBlocked) {
                        return;
                    }
                    if (AudioProcessor.getInstance().checkPermission(WSAnswerWithTextFragment.this)) {
                        if (voiceSessionActive) {
                            startVoiceRecognition();
                        } else if (AudioProcessor.getInstance().getState() == 0) {
                            // A new recording is refused once the text already has 1000
                            // characters, with toast ws_record_tip14.
                            if (answerText.length() >= 1000) {
                                showToast(getResString(R.string.ws_record_tip14));
                                return;
                            }
                            startVoiceInput();
                        } else if (AudioProcessor.getInstance().getState() == 1) {
                            switchVoiceMode(true);
                        }
                    }
                }
            });
        }
        TextView action_delete = findView(R.id.action_delete);
        if (action_delete != null) {
            action_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records event 280018 as the dialog opens. The first Runnable only records
                    // 280020; the second stops recording, clears the field and hides both voice
                    // buttons.
                    showConfirmDialog(getResString(R.string.dialog_text_s),
                            getResString(R.string.dialog_text_s2),
                            getResString(R.string.dialog_text_s1),
                            new Runnable() {
                                @Override
                                public void run() {
                                    trackEvent("280020");
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing the field runs the watcher, which empties
                                    // answerText and swaps the bottom view back to the help view
                                    // or nothing.
                                    applyRecordState(false);
                                    EditText editText = findView(R.id.answer_input);
                                    if (editText != null) {
                                        editText.setText("");
                                    }
                                    View voiceAction = findView(R.id.answer_voice_action);
                                    if (voiceAction != null) {
                                        voiceAction.setVisibility(View.GONE);
                                    }
                                    View voiceAction2 = findView(R.id.answer_voice_action2);
                                    if (voiceAction2 != null) {
                                        voiceAction2.setVisibility(View.GONE);
                                    }
                                    trackEvent("280019");
                                }
                            },
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                    trackEvent("280018");
                }
            });
        }
    }

    /**
     * Always resets the recorder and the action buttons; with false it also stops the recording
     * and clears all three flags, while with true the flags are left as the caller set them.
     */
    public final void applyRecordState(boolean recording) {
        resetRecorder();
        if (!recording) {
            stopRecord(false);
            this.recording = false;
            voiceBlocked = false;
            voiceSessionActive = false;
        }
        updateActionButtons();
    }

    /**
     * Returns the record button and its tip to the idle look and shows delete and commit only when
     * there is text; the commit button's enabled state is left to the watcher.
     */
    public final void updateActionButtons() {
        SimpleAudioRecorderButton action_record = findView(R.id.action_record);
        if (action_record != null) {
            action_record.showIdleState();
        }
        TextView action_record_tip = findView(R.id.action_record_tip);
        if (action_record_tip != null) {
            action_record_tip.setText(R.string.ws_record_tip11);
        }
        boolean showActions = answerText.length() > 0;
        View action_delete = findView(R.id.action_delete);
        if (action_delete != null) {
            action_delete.setVisibility(showActions ? View.VISIBLE : View.INVISIBLE);
        }
        View action_commit = findView(R.id.action_commit);
        if (action_commit != null) {
            action_commit.setVisibility(showActions ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * While recording, delete and commit are hidden so the text cannot be cleared or sent
     * mid-recording.
     */
    public final void showRecordingState() {
        SimpleAudioRecorderButton action_record = findView(R.id.action_record);
        if (action_record != null) {
            action_record.showRecordingState();
        }
        TextView action_record_tip = findView(R.id.action_record_tip);
        if (action_record_tip != null) {
            action_record_tip.setText(R.string.ws_record_tip12);
        }

        View action_delete = findView(R.id.action_delete);
        if (action_delete != null) {
            action_delete.setVisibility(View.INVISIBLE);
        }
        View action_commit = findView(R.id.action_commit);
        if (action_commit != null) {
            action_commit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hidden uses GONE, so the pass button takes no space; the click listener is set again each
     * time it is shown.
     */
    public final void setPassButtonVisible(boolean visible) {
        View pass = findView(R.id.question_pass);
        if (visible) {
            if (pass != null) {
                pass.setVisibility(View.VISIBLE);
                pass.setOnClickListener(passClickListener);
            }
        } else {
            if (pass != null) {
                pass.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats the ws_str_6 string with seekCount.
     */
    public final void updateSeekTip() {
        TextView getTip = findView(R.id.question_get_tip);
        if (getTip != null) {
            getTip.setText(getResString(R.string.ws_str_6, seekCount));
        }
    }

    /**
     * toggleSoftInput flips the keyboard; the voice buttons are shown only while the keyboard is
     * up, so this normally hides it, and onKeyboardHidden then opens the recording panel because
     * voiceInputRequested is now set.
     */
    public final void onVoiceButtonClick(View view) {
        EditText editText = findView(R.id.answer_input);
        if (editText != null) {
            InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if (!voiceInputRequested) {
            voiceInputRequested = true;
        }
        trackEvent("280014");
    }

    /**
     * Acts only when AudioProcessor reports a recording in progress; otherwise the flags and views
     * stay as they are.
     */
    public final void resetVoiceIfRecording() {
        if (AudioProcessor.getInstance().isRecording()) {
            switchVoiceMode(false);
        }
    }

    /**
     * With false, setVoiceState sets voiceBlocked but applyRecordState(false) then clears it, so
     * all three flags end false. With true, the recording is paused and voiceSessionActive stays
     * true, ready for a resume.
     */
    public final void switchVoiceMode(boolean enable) {
        setVoiceState(enable);
        applyRecordState(enable);
    }

    /**
     * Pausing keeps the recording resumable and marks the session active; stopping ends it. Either
     * way recording becomes false, the buttons go idle, recording mode ends and the mask is
     * hidden.
     */
    public final void setVoiceState(boolean enable) {
        if (enable) {
            pauseRecord();
            voiceSessionActive = true;
            voiceBlocked = false;
        } else {
            stopRecord(false);
            voiceSessionActive = false;
            voiceBlocked = true;
        }
        recording = false;
        updateActionButtons();
        exitRecordingMode();
        View mask = findView(R.id.answer_input_mask);
        if (mask != null) {
            mask.setVisibility(View.GONE);
        }

        // With text, only the pass button is hidden and the bottom view is left unchanged; without
        // text, the help view or nothing is shown as elsewhere. Event 280016 is recorded in every
        // case.
        if (answerText.length() > 0) {
            setPassButtonVisible(false);
        } else if (showPassAction) {
            showTextHelpView();
            setPassButtonVisible(true);
        } else {
            setBottomView(null);
            setPassButtonVisible(false);
        }
        trackEvent("280016");
    }

    /**
     * Sends question_id, plus doctor_id when user info exists, to checkTextQuestion. A loading
     * dialog shows while waiting and closes on every outcome; the Runnable runs only on a
     * successful response.
     */
    public final void checkQuestion(String questionId, final Runnable runnable) {
        Map<String, String> params = new HashMap<>();
        params.put("question_id", questionId);
        UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
        if (info != null) {
            params.put("doctor_id", info.getDoctorId());
        }

        request(AppCBSApi.class,
                "checkTextQuestion",
                params,
                new ResponseCallback<CheckTextQuestionResult>() {
                    @Override
                    public void onRequest(ApiCall<CheckTextQuestionResult> call) {
                        showSimpleLoadDialog();
                    }

                    @Override
                    public void onWaiting(ApiCall<CheckTextQuestionResult> call) {
                        showSimpleLoadDialog();
                    }

                    @Override
                    public void onResponse(ApiCall<CheckTextQuestionResult> call, CheckTextQuestionResult response) {
                        closeSimpleLoadDialog();
                        // A null response, a failed response, a failure or no network each show a
                        // toast and close the screen when the toast ends, so the question is never
                        // shown after a failed check.
                        if (response == null || !response.isSuccess()) {
                            if (response == null) {
                                showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip), new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            } else {
                                showToast(response.getMsg(), new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }
                            return;
                        }
                        if (runnable != null) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onFailure(ApiCall<CheckTextQuestionResult> call, Throwable e) {
                        closeSimpleLoadDialog();
                        showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onNoNetwork(ApiCall<CheckTextQuestionResult> call) {
                        closeSimpleLoadDialog();
                        showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                });
    }

    /**
     * Needs user info and a non-empty questionId, else returns without a request or event. On
     * success it broadcasts RefreshQuestionList and loads the returned question; any error only
     * shows a toast and keeps the current question. Event 280012 is recorded as soon as the
     * request is sent.
     */
    public final void passQuestion() {
        UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
        if (info == null || TextUtils.isEmpty(questionId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("doctor_id", info.getDoctorId());
        params.put("question_id", questionId);
        params.put("keyword_id", keywordId);

        request(AppCBSApi.class,
                "passTextQuestion",
                params,
                new ResponseCallback<PassQuestionResult>() {
                    @Override
                    public void onRequest(ApiCall<PassQuestionResult> call) {
                        AppUtils.log("WSAnswerWithTextFragment", call.toString());
                    }

                    @Override
                    public void onWaiting(ApiCall<PassQuestionResult> call) {
                        AppUtils.log("WSAnswerWithTextFragment", call.toString());
                    }

                    @Override
                    public void onResponse(ApiCall<PassQuestionResult> call, PassQuestionResult response) {
                        AppUtils.log("WSAnswerWithTextFragment", call.toString());
                        if (response != null) {
                            if (response.isSuccess()) {
                                sendLocalBroadcast("RefreshQuestionList", null);
                                // setQuestion closes the screen when the returned id or title is
                                // empty.
                                setQuestion(response.getId(), response.getTitle(), response.getSeekCount());
                            } else {
                                showToast(response.getMsg());
                            }
                        } else {
                            showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                        }
                    }

                    @Override
                    public void onFailure(ApiCall<PassQuestionResult> call, Throwable e) {
                        AppUtils.log("WSAnswerWithTextFragment", call.toString());
                        showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    }

                    @Override
                    public void onNoNetwork(ApiCall<PassQuestionResult> call) {
                        showToast(getResString(R.string.dialog_text_m2));
                    }
                });
        trackEvent("280012");
    }

    /**
     * True whenever the trimmed text is not exactly the original content.
     */
    public final boolean isContentChanged() {
        return !originalContent.equals(answerText);
    }

    /**
     * Checks run in order: network, then a change from the original, then length. The length must
     * lie in 150..1000 inclusive; for example 149 fails, while 150 and 1000 pass, and a failure
     * shows a toast and reopens the keyboard 150 ms after it.
     */
    public final void submitAnswerIfValid() {
        if (!hasConnectedNetwork()) {
            showToast(getResString(R.string.dialog_text_m2));
            return;
        }
        if (!isContentChanged()) {
            showToast(getResString(R.string.ws_record_tip15));
            return;
        }
        if (TextUtils.isEmpty(answerText) || answerText.length() < 150 || answerText.length() > 1000) {
            showToast(getResString(R.string.ws_record_input_tip), new Runnable() {
                @Override
                public void run() {
                    scheduleKeyboardShow();
                }
            });
            return;
        }

        // When ContentChecker.check returns true for the text with 0.05F, an extra confirm dialog
        // comes first and its confirm leads to the same text confirmation; otherwise that
        // confirmation opens directly.
        if (ContentChecker.getInstance().check(answerText, 0.05F)) {
            AnswerCommitConfirmDialog confirm = new AnswerCommitConfirmDialog();
            confirm.setOnConfirmListener(new Runnable() {
                @Override
                public void run() {
                    showTextCommitConfirm();
                }
            });
            confirm.show(getChildFragmentManager(), "WSAnswerCommitConfirmDialog");
        } else {
            showTextCommitConfirm();
        }
    }

    /**
     * The first Runnable sends the answer and records 280027, the second only records 280026;
     * 280017 is recorded when the dialog is shown.
     */
    public final void showTextCommitConfirm() {
        new TextCommitConfirmDialog().show(getChildFragmentManager(), "WSTextCommitConfirmDialog", new Runnable() {
            @Override
            public void run() {
                sendAnswer();
                trackEvent("280027");
            }
        }, new Runnable() {
            @Override
            public void run() {
                trackEvent("280026");
            }
        });
        trackEvent("280017");
    }

    /**
     * Needs user info, a questionId and non-empty text, else returns silently. The request carries
     * doctor id, question id, user status and the trimmed text, plus answerId only when one was
     * passed in.
     */
    public final void sendAnswer() {
        UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
        if (info == null || TextUtils.isEmpty(questionId) || TextUtils.isEmpty(answerText)) {
            return;
        }
        Map<String, String> params = new HashMap<>();

        params.put("doctor_id", info.getDoctorId());
        params.put("questionId", String.valueOf(questionId));
        params.put("userstatus", String.valueOf(info.getUserStatus()));
        params.put("content", answerText);
        if (!TextUtils.isEmpty(answerId)) {
            params.put("answerId", answerId);
        }

        request(AppCBSApi.class,
                "addTextAnswer",
                params,
                new ResponseCallback<AddAnswerResult>() {

                    @Override
                    public void onRequest(ApiCall<AddAnswerResult> call) {
                        AppUtils.log("WSAnswerWithTextFragment", call.toString());
                        showSimpleLoadDialog();
                    }

                    @Override
                    public void onWaiting(ApiCall<AddAnswerResult> call) {
                        showSimpleLoadDialog();
                    }

                    @Override
                    public void onResponse(ApiCall<AddAnswerResult> call, AddAnswerResult response) {
                        AppUtils.log("WSAnswerWithTextFragment", call.toString());
                        closeSimpleLoadDialog();
                        // On success the list is told to refresh and the success dialog shows the
                        // server message; dismissing it closes the screen. A server failure shows
                        // the message in a fail dialog and keeps the text for editing; a null
                        // response shows a toast.
                        if (response != null) {
                            if (response.isSuccess()) {
                                sendLocalBroadcast("RefreshQuestionList", null);
                                CommitSuccessDialog dialog = new CommitSuccessDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("Tip", response.getMsg());
                                dialog.setArguments(bundle);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        finish();
                                    }
                                });
                                dialog.show(getChildFragmentManager(), "WSAnswerCommitSuccessDialog");
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("Text", response.getMsg());
                                CommitFailDialog dialog = new CommitFailDialog();
                                dialog.setArguments(bundle);
                                dialog.show(getChildFragmentManager(), "WSAnswerCommitFailDialog");
                            }
                        } else {
                            showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                        }
                    }

                    @Override
                    public void onFailure(ApiCall<AddAnswerResult> call, Throwable e) {
                        AppUtils.log("WSAnswerWithTextFragment", call.toString());
                        closeSimpleLoadDialog();
                        showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    }

                    @Override
                    public void onNoNetwork(ApiCall<AddAnswerResult> call) {

                    }
                });
    }

    /**
     * Starts a fresh recording only when none is running, and only when the application is a
     * BaseApplication. AudioProcessor is initialised again on every start with the values from the
     * three getters above.
     */
    public final void startVoiceInput() {
        if (!AudioProcessor.getInstance().isRecording()) {
            Activity activity = getActivity();
            Application application =
                    activity != null ? activity.getApplication() : null;
            final BaseApplication baseApplication =
                    application instanceof BaseApplication ? (BaseApplication) application : null;
            if (baseApplication == null) {
                return;
            }

            AudioProcessor.getInstance().init(baseApplication, getVoiceAppKey(), getVoiceAppId(), getVoiceConfig());
            EditText editText = findView(R.id.answer_input);
            // The buffer snapshot is taken before recording, so in DWA mode results are written
            // after the text already typed.
            voiceBuffer = editText != null ? editText.getText().toString() : "";
            // The file name is the record dir, "tr", the current millis and the suffix; for
            // example dir "/rec", millis 12345 and suffix "_a" give "/rec/tr12345_a.mp3". A fixed
            // locale keeps the %d formatting independent of the device setting.
            String filePath = String.format(Locale.CHINESE, "%s/tr%d%s.mp3",
                    SP.getInstance2().getRecordDir(),
                    System.currentTimeMillis(),
                    SP.getInstance2().getRecordSuffix());
            startRecord(filePath, voiceListener);
            // A new recording is never a paused session, so voiceSessionActive is cleared here.
            recording = true;
            voiceBlocked = false;
            voiceSessionActive = false;

            showRecordingState();
            enterRecordingMode();

            // The mask covers the input while recording; the bottom view and pass button are
            // removed until recording stops.
            View mask = findView(R.id.answer_input_mask);
            if (mask != null) {
                mask.setVisibility(View.VISIBLE);
            }

            setBottomView(null);
            setPassButtonVisible(false);
            trackEvent("280015");
        }
    }

    /**
     * Resumes only when AudioProcessor reports state 2; in any other state nothing happens. Unlike
     * startVoiceInput it does not initialise the processor again but continues the same recording.
     */
    public final void startVoiceRecognition() {
        if (AudioProcessor.getInstance().getState() == 2) {
            Activity activity = getActivity();
            Application application =
                    activity != null ? activity.getApplication() : null;
            final BaseApplication baseApplication =
                    application instanceof BaseApplication ? (BaseApplication) application : null;
            if (baseApplication == null) {
                return;
            }

            EditText editText = findView(R.id.answer_input);
            // The buffer is refreshed on resume so results from the resumed session are written
            // after any text added during the pause.
            voiceBuffer = editText != null ? editText.getText().toString() : "";
            resumeRecord();
            recording = true;
            voiceBlocked = false;
            voiceSessionActive = false;
            showRecordingState();
            enterRecordingMode();

            View mask = findView(R.id.answer_input_mask);
            if (mask != null) {
                mask.setVisibility(View.VISIBLE);
            }

            setBottomView(null);
            setPassButtonVisible(false);
            trackEvent("280015");
        }
    }

    /**
     * Posts showSoftInput on the root view after 150 ms; nothing happens when the view is gone.
     */
    public final void scheduleKeyboardShow() {
        View view = getView();
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput();
                }
            }, 150L);
        }
    }

    /**
     * Needs both an activity and the input field. toggleSoftInputFromWindow flips the keyboard, so
     * calling this while it is already visible hides it.
     */
    public final void showSoftInput() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        EditText editText = findView(R.id.answer_input);
        if (editText == null) {
            return;
        }
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.toggleSoftInputFromWindow(
                    editText.getWindowToken(),
                    InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * An empty id or name closes the screen. Otherwise the exposure flag is reset, the new values
     * are stored, and the question is hidden until checkQuestion succeeds, exactly as on first
     * display.
     */
    public final void setQuestion(String questionId, String questionName, String seekCount) {
        if (TextUtils.isEmpty(questionId) || TextUtils.isEmpty(questionName)) {
            finish();
            return;
        }
        exposureLogged = false;
        this.questionId = questionId;
        this.questionName = questionName;
        this.seekCount = seekCount;

        final View container = findView(R.id.question_container);
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }

        checkQuestion(this.questionId, new Runnable() {
            @Override
            public void run() {
                TextView questionView = findView(R.id.question);
                if (questionView != null) {
                    questionView.setText(WSAnswerWithTextFragment.this.questionName);
                }

                updateSeekTip();
                setPassButtonVisible(showPassAction);

                // Any recording is stopped before the field is cleared; clearing runs the watcher,
                // which empties answerText and resets the bottom view.
                applyRecordState(false);

                EditText editText = findView(R.id.answer_input);
                if (editText != null) {
                    editText.setText("");
                }

                View voiceAction = findView(R.id.answer_voice_action);
                if (voiceAction != null) {
                    voiceAction.setVisibility(View.GONE);
                }
                View voiceAction2 = findView(R.id.answer_voice_action2);
                if (voiceAction2 != null) {
                    voiceAction2.setVisibility(View.GONE);
                }
                // Cleared so the next keyboard hide picks a bottom view instead of opening the
                // recording panel.
                voiceInputRequested = false;
                View actionContainer = findView(androidx.core.R.id.action_container);
                if (actionContainer != null) {
                    actionContainer.setVisibility(View.GONE);
                }

                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Recording is stopped first so a recording never outlives the question it belonged to.
     */
    public final void passAndResetQuestion() {
        resetVoiceIfRecording();
        passQuestion();
    }

    /**
     * Stops a recording first. Without a recording and with empty text, back proceeds at once;
     * with changed text a confirm dialog consumes the back press, and its second Runnable stops
     * recording and closes the screen.
     */
    @Override
    public boolean onBackPressed() {
        boolean wasRecording = recording;
        if (wasRecording) {
            resetVoiceIfRecording();
        }
        // For example, recording with empty text and empty original content skips this branch,
        // finds no change below and falls through to the default handling.
        if (!wasRecording && answerText.length() <= 0) {
            return super.onBackPressed();
        }
        if (isContentChanged()) {
            showConfirmDialog(getResString(R.string.dialog_text_r),
                    getResString(R.string.dialog_text_r2),
                    getResString(R.string.dialog_text_r1),
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            applyRecordState(false);
                            finish();
                        }
                    },
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
            return true;
        }
        return super.onBackPressed();
    }
}
