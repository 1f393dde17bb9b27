/*
 * Opened through open with a title and an address. The page reads the whole address on a
 * background thread and shows the text in a scrollable, selectable monospace view. The read goes
 * through java.net.URL, so any address that URL can open works. On failure the error message is
 * shown in place of the log.
 */
package cn.fenvatec.app.develop;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * Developer page: the text of one log, read from its address (file:// for a log on this device,
 * http(s):// for one in the cloud).
 */
public class DevLogDetailFragment extends HostFragment<BaseFragmentPresenter> {
    public static final String ARG_NAME = "Name";
    public static final String ARG_URL = "Url";

    /**
     * Built in onCreateContentView. The loading thread writes to it only through post, so the text
     * change runs on the main thread.
     */
    public TextView textView;

    public static void open(HostFragment<?> from, String name, String url) {
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_URL, url);
        from.startFragment(DevLogDetailFragment.class, args);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        textView = new TextView(inflater.getContext());
        int pad = dpToPx(12);
        textView.setPadding(pad, pad, pad, pad);
        textView.setTypeface(Typeface.MONOSPACE);
        textView.setTextIsSelectable(true);
        scrollView.addView(textView);
        return scrollView;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments or an address, the page stays empty apart from the toolbar.
        final String name = args == null ? null : args.getString(ARG_NAME);
        final String url = args == null ? null : args.getString(ARG_URL);
        setToolbarTitle(name == null ? "" : name);
        setToolbarBackEnabled(true);
        if (url == null) return;
        textView.setText(R.string.dev_log_loading);
        new Thread(() -> {
            String text;
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                // The bytes are decoded as UTF-8 in one step after the read, so a multi-byte
                // character split across two buffers still comes out whole.
                text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // e.getMessage may be null, and String.valueOf turns that into "null" instead of
                // failing.
                text = getResString(R.string.dev_log_load_failed, String.valueOf(e.getMessage()));
            }
            final String shown = text;
            textView.post(() -> textView.setText(shown));
        }, "DevLogDetail").start();
    }
}
