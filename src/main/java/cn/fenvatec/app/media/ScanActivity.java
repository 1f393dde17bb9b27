/*
 * Runs a barcode-scanning screen: the base capture activity decodes frames from the preview
 * surface and hands each result to dealDecode, which logs it, beeps and shows the decoded text as
 * a toast. onCreate inflates the layout and caches the preview and overlay views. getTextureView
 * supplies the preview surface to the base class. onResume then gives the overlay the inherited
 * cameraManager.
 */
package cn.fenvatec.app.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.TextureView;

import cn.yl.beijing.xijingid.R;

import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;

import unnamed.AppUtils;
import unnamed.BaseFragmentPresenter;

public class ScanActivity extends BaseCaptureActivity<BaseFragmentPresenter> {

    public TextureView previewView;

    public AutoScannerView scannerView;

    /**
     * Logs the decoded text with the bitmap and scale factor, calls playBeepSoundAndVibrate(true,
     * false), then shows the decoded text as a toast.
     */
    @Override
    public void dealDecode(Result result, Bitmap barcode, float scaleFactor) {
        AppUtils.logError("ScanActivity", "dealDecode ~~~~~ " + result.getText() + " " + barcode + " " + scaleFactor);
        playBeepSoundAndVibrate(true, false);
        String text = result.getText();
        showToast(text);
    }

    @Override
    public TextureView getTextureView() {
        // Falls back to a direct lookup when previewView has not been assigned yet, so the base
        // class can ask for the surface before onCreate has cached it.
        return (previewView == null ? (TextureView) findViewById(R.id.preview_view) : previewView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        // Both lookups come after setContentView, so they resolve against the activity_scan
        // layout.
        previewView = (TextureView) findViewById(R.id.preview_view);
        scannerView = (AutoScannerView) findViewById(R.id.auto_scanner_view);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume(Bundle savedInstanceState) {
        super.onResume(savedInstanceState);

        // Depends on onCreate having already assigned scannerView; cameraManager is inherited from
        // the base capture activity.
        scannerView.setCameraManager(cameraManager);
    }
}
