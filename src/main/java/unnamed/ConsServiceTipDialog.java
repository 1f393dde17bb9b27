/*
 * Shows the consultation service notice as a web page loaded from argument "Url". Back presses and
 * outside taps cannot cancel it, so the OK button is the only way out; it closes the dialog and
 * then calls the read listener.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.yl.beijing.xijingid.R;

/**
 * The consultation service notice: the page at the "Url" argument, with a button that marks it
 * read. The read listener runs when the doctor confirms; the dialog then closes.
 */
public class ConsServiceTipDialog extends BaseDialogFragment {
    public interface OnReadListener {
        void onRead();
    }

    public OnReadListener readListener;

    public void setOnReadListener(OnReadListener listener) {
        this.readListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_cons_service_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Not cancelable, so the notice can only be closed by confirming it with OK.
        setCancelable(false);
        WebView webView = view.findViewById(R.id.web_view);
        Bundle args = getArguments();
        String url = args == null ? null : args.getString("Url");
        if (webView != null && !TextUtils.isEmpty(url)) {
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
        View ok = view.findViewById(R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(v -> {
                // The dismissal is queued before the listener runs, so the listener should not
                // rely on this dialog still being shown.
                dismissAllowingStateLoss();
                if (readListener != null) readListener.onRead();
            });
        }
    }
}
