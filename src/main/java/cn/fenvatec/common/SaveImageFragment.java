/*
 * Bottom dialog with a save entry and a cancel entry. Save passes the "ImageUrl" argument to the
 * static saveImage, which picks a file name, downloads into SP's photo folder through ApiManager
 * and reports by toast. The dialog closes right after the download starts, so the callbacks only
 * use the application context.
 */
package cn.fenvatec.common;

import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import cn.fenvatec.app.base.SP;
import cn.yl.beijing.xijingid.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;

import java.io.File;

import unnamed.ApiManager;
import unnamed.BaseDialogFragment;
import unnamed.DownloadListener;

/**
 * Offers to save an image of a web page (argument "ImageUrl") into the app's photo folder.
 */
public class SaveImageFragment extends BaseDialogFragment {

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_web_save_image, container, false);
        view.findViewById(R.id.save_image_action).setOnClickListener(v -> {
            saveImage(getArguments() == null ? null : getArguments().getString("ImageUrl"));
            dismissAllowingStateLoss();
        });
        view.findViewById(R.id.cancel_action).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    public static void saveImage(String url) {
        final BaseApplication app = BaseApplication.getInstance();
        // A null, empty or non-http(s) address, such as a data: URI, fails at once with a toast
        // and no download.
        if (!URLUtil.isNetworkUrl(url)) {
            BaseActivity.showToast(app, app.getString(R.string.web_save_image_fail));
            return;
        }
        String name = Uri.parse(url).getLastPathSegment();
        // getName() keeps only the part after the last separator of the decoded segment, so a
        // segment like a%2Fb.png becomes b.png and the file stays in the photo folder.
        if (name != null) name = new File(name).getName();
        if (name == null || !name.contains(".") || name.equals(".") || name.equals("..")) name = "img_" + System.currentTimeMillis() + ".jpg";
        String path = new File(SP.getInstance2().getPhotoDir(), name).getPath();
        ApiManager.getInstance().download(null, url, path, null, new DownloadListener() {
            @Override
            public void onDownloadStart(String url) {
            }

            @Override
            public void onDownloadProgress(String url, long current, long total) {
            }

            @Override
            public void onDownloadComplete(String file) {
                BaseActivity.showToast(app, app.getString(R.string.web_save_image_done, file));
            }

            @Override
            public void onDownloadFail(String url, Exception e) {
                BaseActivity.showToast(app, app.getString(R.string.web_save_image_fail));
            }
        });
    }
}
