package cn.fenvatec.app.develop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.OssMediaUploader;

/**
 * Developer page: the recognition logs (.txt/.log objects) that the doctor's recordings left in
 * the media bucket (argument "files", the object keys). A tap downloads the object into the cache
 * folder and opens its text.
 */
public class DevRecognLowListFragment extends HostFragment<BaseFragmentPresenter> {

    public LinearLayout listView;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        listView = new LinearLayout(inflater.getContext());
        listView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listView);
        return scrollView;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.dev_recogn_low_title);
        setToolbarBackEnabled(true);
        // Without arguments or without the key list, the page stays empty.
        ArrayList<String> files = getArguments() == null ? null : getArguments().getStringArrayList("files");
        if (files == null) return;
        for (final String key : files) {
            TextView row = (TextView) LayoutInflater.from(listView.getContext())
                    .inflate(R.layout.view_log_file_item, listView, false);
            row.setText(key);
            row.setOnClickListener(v -> openObject(key));
            listView.addView(row);
        }
    }

    public final void openObject(final String key) {
        OssMediaUploader uploader = OssMediaUploader.getInstance();
        // The name is the text after the last slash, so "logs/a.txt" gives "a.txt". A key without
        // a slash is used whole, since lastIndexOf returns -1.
        final String name = key.substring(key.lastIndexOf('/') + 1);
        // Keys that end in the same name share one cache file, and a later download overwrites it.
        final File file = new File(getContext().getCacheDir(), name);
        uploader.oss.asyncGetObject(new GetObjectRequest(uploader.bucket, key),
                new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        // try-with-resources closes both streams whether the copy finishes or
                        // fails.
                        try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                        } catch (Exception e) {
                            showFailure(e);
                            // After a failed copy the detail page is not opened.
                            return;
                        }
                        listView.post(() -> DevLogDetailFragment.open(DevRecognLowListFragment.this, name,
                                String.format(Locale.CHINESE, "file://%s", file.getAbsolutePath())));
                    }

                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // Only one of the two exceptions is shown, the client one first. If both
                        // are null, the toast shows "null".
                        showFailure(clientException != null ? clientException : serviceException);
                    }
                });
    }

    public final void showFailure(final Exception e) {
        // Posting moves the toast onto the main thread from the OSS callback.
        listView.post(() -> showToast(getResString(R.string.dev_log_load_failed, String.valueOf(e == null ? null : e.getMessage()))));
    }
}
