package cn.fenvatec.app.develop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvatec.app.base.SP;
import cn.yl.beijing.xijingid.R;

import java.io.File;

import unnamed.AppConfig;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * Developer page: decrypts a recording log that was pulled over ADB (a local path) or left in the
 * cloud (an http(s) address, downloaded first), with the key the developer types. A name holding
 * "lg" is read as a file of many encrypted blocks, any other as one block, as
 * AppConfig.downloadAndDecryptLog does.
 */
public class DevDecryptRecordAdbLogFragment extends HostFragment<BaseFragmentPresenter> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dev_decrypt_log, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.dev_decrypt_title);
        setToolbarBackEnabled(true);
        findView(R.id.decrypt_action).setOnClickListener(v -> decrypt());
    }

    public final void decrypt() {
        EditText keyInput = findView(R.id.decrypt_key_input);
        EditText sourceInput = findView(R.id.decrypt_source_input);
        final TextView result = findView(R.id.decrypt_result);
        final String key = keyInput.getText().toString().trim();
        String source = sourceInput.getText().toString().trim();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(source)) {
            showToast(getResString(R.string.dev_decrypt_empty_input));
            return;
        }
        result.setText(R.string.dev_decrypt_running);
        final AppConfig.DecryptCallback callback = (path, content) -> result.post(() -> result.setText(content));
        if (source.startsWith("http://") || source.startsWith("https://")) {
            SP.getInstance2().downloadAndDecryptLog(key, this, source, callback);
            return;
        }
        final String path = source.startsWith("file://") ? source.substring("file://".length()) : source;
        if (!new File(path).exists()) {
            result.setText(R.string.dev_file_missing);
            return;
        }
        new Thread(() -> {
            if (new File(path).getName().contains("lg")) {
                SP.getInstance2().decryptLogFile(key, path, callback);
            } else {
                SP.getInstance2().decryptLogBlock(key, path, callback);
            }
        }, "DevDecryptLog").start();
    }
}
