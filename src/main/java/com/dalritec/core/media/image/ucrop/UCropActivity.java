package com.dalritec.core.media.image.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.dalritec.core.base.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.AppUtils;
import unnamed.FragmentConfig;

/**
 * The crop screen: shows the picture at EXTRA_INPUT_URI under a square frame; cropImage cuts the
 * framed part out and writes it as JPEG to EXTRA_OUTPUT_URI (by default a file in the cache
 * folder). The result is RESULT_OK with the output Uri as the intent's data (and
 * EXTRA_OUTPUT_URI); a picture that can't be read or written ends the screen with RESULT_CANCELED
 * and EXTRA_ERROR.
 */
public class UCropActivity<P extends FragmentConfig> extends BaseActivity<P> {
    public static final String EXTRA_INPUT_URI = "UCrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "UCrop.OutputUri";
    public static final String EXTRA_ERROR = "UCrop.Error";
    /** Pictures are read at most this many pixels on their longer side. */
    public static final int MAX_SIZE = 2048;
    public static final int JPEG_QUALITY = 90;

    public CropImageView cropView;
    public Uri inputUri;
    public Uri outputUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropView = new CropImageView(this);
        setContentView(cropView);
        inputUri = getIntent().getParcelableExtra(EXTRA_INPUT_URI);
        outputUri = getIntent().getParcelableExtra(EXTRA_OUTPUT_URI);
        if (outputUri == null) {
            outputUri = Uri.fromFile(new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
        }
        Bitmap bitmap = inputUri == null ? null : readBitmap(inputUri);
        if (bitmap == null) {
            finishWithError("can't read " + inputUri);
            return;
        }
        cropView.setImageBitmap(bitmap);
    }

    public final Bitmap readBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            AppUtils.logWarn("UCropActivity", "read " + uri + ": " + e);
            return null;
        }
    }

    /** Cuts the framed part out off the main thread; the screen closes with the result. */
    public void cropImage() {
        final Bitmap source = cropView.bitmap;
        final Rect rect = cropView.getCropRect();
        if (source == null || rect == null) {
            closeSimpleLoadDialog();
            return;
        }
        new Thread(() -> {
            boolean written = false;
            try (OutputStream out = getContentResolver().openOutputStream(outputUri)) {
                Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                written = cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } catch (Exception e) {
                AppUtils.logWarn("UCropActivity", "write " + outputUri + ": " + e);
            }
            final boolean ok = written;
            runOnUiThread(() -> {
                closeSimpleLoadDialog();
                if (ok) {
                    setResult(Activity.RESULT_OK, new Intent().setData(outputUri).putExtra(EXTRA_OUTPUT_URI, outputUri));
                    finish();
                } else {
                    finishWithError("can't write " + outputUri);
                }
            });
        }, "UCrop").start();
    }

    public final void finishWithError(String error) {
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, error));
        finish();
    }
}
