package cn.fenvatec.app.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.fenvatec.common.SimpleWebFragment;

/**
 * A web page as tall as its content, up to the room its container gives (then it scrolls), for
 * pages shown inside dialogs.
 */
public class AutoHeightWebFragment extends SimpleWebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        rootContainer.getContentContainer().setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (contentView != null) contentView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (webView != null) webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return root;
    }

    /** Lets the dialog behind show through the page's empty parts. */
    public final void setWebViewBackground() {
        if (webView != null) webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
