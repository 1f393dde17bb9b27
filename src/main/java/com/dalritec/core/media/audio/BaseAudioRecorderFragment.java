package com.dalritec.core.media.audio;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import unnamed.AudioProcessor;
import unnamed.FragmentConfig;
import unnamed.HostFragment;
import unnamed.VoiceListener;

/**
 * A page that records with dictation through AudioProcessor. Below the page's content it keeps a
 * bottom area (setBottomView). It tells the page when the soft keyboard opens or closes (after
 * initViews), and passes audio events on as messages: MSG_AUDIO_EVENT with a JSON text whose
 * "type" is "LossAudioFocus" (another app took the sound) or "Stoped" (the recording ended).
 */
public abstract class BaseAudioRecorderFragment<P extends FragmentConfig> extends HostFragment<P> {
    public static final int MSG_AUDIO_EVENT = 1;

    public FrameLayout bottomContainer;
    public boolean keyboardShown;
    public ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    public final AudioManager.OnAudioFocusChangeListener focusListener = change -> {
        if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            sendAudioEvent("LossAudioFocus");
        }
    };

    // ---- hooks ----

    public void onKeyboardShown() {
    }

    public void onKeyboardHidden() {
    }

    public void onMessage(int msgCmd, int operatorId, int destinationId, Object param) {
    }

    /** True when the page wants messages of this command. */
    public boolean handlesMessage(int msgCmd) {
        return false;
    }

    public void onMessageCommand(int msgCmd) {
    }

    public String getVoiceAppKey() {
        return "";
    }

    public int getVoiceAppId() {
        return 0;
    }

    public AudioProcessor.ProcessConfig getVoiceConfig() {
        return null;
    }

    // ---- view ----

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bottomContainer = new FrameLayout(inflater.getContext());
        rootContainer.addView(bottomContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** The bottom area, which views for setBottomView are inflated against. */
    public ViewGroup getContainer() {
        return bottomContainer;
    }

    /** Shows the view in the bottom area in place of the one before; null empties it. */
    public void setBottomView(View view) {
        if (bottomContainer == null) return;
        bottomContainer.removeAllViews();
        if (view != null) bottomContainer.addView(view);
    }

    /** Starts following the soft keyboard: onKeyboardShown / onKeyboardHidden on each change. */
    public void initViews() {
        final View root = getView();
        if (root == null || keyboardListener != null) return;
        keyboardListener = () -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int full = root.getRootView().getHeight();
            boolean shown = full > 0 && full - visible.bottom > full / 4;
            if (shown != keyboardShown) {
                keyboardShown = shown;
                if (shown) onKeyboardShown(); else onKeyboardHidden();
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onDestroyView() {
        if (keyboardListener != null && getView() != null) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        keyboardListener = null;
        if (AudioProcessor.getInstance().getState() != AudioProcessor.STATE_IDLE) {
            stopRecord(false);
        }
        super.onDestroyView();
    }

    // ---- recording ----

    public void startRecord(String path, VoiceListener listener) {
        requestAudioFocus();
        AudioProcessor.getInstance().startRecord(path, listener);
    }

    public void pauseRecord() {
        AudioProcessor.getInstance().pauseRecord();
    }

    public void resumeRecord() {
        requestAudioFocus();
        AudioProcessor.getInstance().resumeRecord();
    }

    /** Ends the recording (keepFile: keep the recorded file) and reports "Stoped". */
    public void stopRecord(boolean keepFile) {
        boolean active = AudioProcessor.getInstance().getState() != AudioProcessor.STATE_IDLE;
        AudioProcessor.getInstance().stopRecord(keepFile);
        resetRecorder();
        if (active) sendAudioEvent("Stoped");
    }

    /** Gives back the sound focus that recording holds. */
    public void resetRecorder() {
        AudioManager am = audioManager();
        if (am != null) am.abandonAudioFocus(focusListener);
    }

    /** While recording the screen stays on and the keyboard is put away. */
    public void enterRecordingMode() {
        if (getActivity() == null) return;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            android.view.inputmethod.InputMethodManager im = (android.view.inputmethod.InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void exitRecordingMode() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final void requestAudioFocus() {
        AudioManager am = audioManager();
        if (am != null) {
            am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public final AudioManager audioManager() {
        Context context = getContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void sendAudioEvent(String type) {
        if (handlesMessage(MSG_AUDIO_EVENT)) {
            onMessageCommand(MSG_AUDIO_EVENT);
            onMessage(MSG_AUDIO_EVENT, 0, 0, "{\"type\":\"" + type + "\"}");
        }
    }
}
