/*
 * Presents three help choices and a cancel button. Each choice first finishes this fragment and
 * then calls the matching method of the listener set through setOnActionClickListener. The
 * listener is optional: with none set, a choice only closes the menu. A listener set after a tap
 * does not receive that tap.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.yl.beijing.xijingid.R;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * The help menu, shown as a dialog: call the service line, ask to be called back, or leave a
 * note. Each choice closes the menu and goes to the listener.
 */
public class WSHelpContentFragment extends HostFragment<BaseFragmentPresenter> {

    public interface OnActionClickListener {
        void onCallPhone();

        void onRequestCallback();

        void onInputHelp();
    }

    /**
     * Null until setOnActionClickListener is called. Every click handler checks for null before
     * calling it.
     */
    public OnActionClickListener onActionClickListener;

    public void setOnActionClickListener(OnActionClickListener listener) {
        onActionClickListener = listener;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_ws_help_content, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        findView(R.id.call_action).setOnClickListener(v -> {
            // finish is called before the callback, so the menu is already closing when the
            // listener runs.
            finish();
            if (onActionClickListener != null) onActionClickListener.onCallPhone();
        });
        findView(R.id.callback_action).setOnClickListener(v -> {
            finish();
            if (onActionClickListener != null) onActionClickListener.onRequestCallback();
        });
        findView(R.id.input_action).setOnClickListener(v -> {
            finish();
            if (onActionClickListener != null) onActionClickListener.onInputHelp();
        });
        // Cancel only closes the menu and calls no listener method.
        findView(R.id.cancel).setOnClickListener(v -> finish());
    }
}
