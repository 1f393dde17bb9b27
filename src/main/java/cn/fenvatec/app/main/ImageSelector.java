/*
 * Fragment that lets the user take a camera photo or choose images through ClassPhotoActivity,
 * then hands the chosen files as Uris to an ImageSelectListener. The SelectOnce and SelectMaxCount
 * arguments are passed through to the picker. Camera and album clicks first go through permission
 * checks; when a check fails, pendingAction records which step to resume once onPermissionResult
 * reports a grant. Both results come back in onActivityResult, under request codes 423 for the
 * picker and 424 for the camera. Each result is kept as a JSON array string in selectedImagesJson,
 * and dispatchSelectedImages turns that string into Uris before the fragment finishes.
 */
package cn.fenvatec.app.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.base.SP;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.StoragePermission;
import unnamed.PermissionChecker;
import unnamed.HostFragment;
import unnamed.BaseFragmentPresenter;

public class ImageSelector extends HostFragment<BaseFragmentPresenter>{
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_selector, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        if (args != null){
            // A missing key only applies the argument defaults, so with arguments present the max
            // count becomes 9. Without arguments the field default of 1 stays.
            selectOnce = args.getBoolean("SelectOnce", false);
            selectMaxCount = args.getInt("SelectMaxCount", 9);
        }

        final View cancel = view.findViewById(com.dalritec.core.im.R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View camera = view.findViewById(R.id.camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission();
            }
        });

        View album = view.findViewById(com.dalritec.core.im.R.id.album);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });
    }

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        super.onPermissionResult(permission, granted);
        // A grant is acted on only while the fragment is visible. Codes 1 and 2 repeat the
        // request; 3 and 4 go on to capture or the picker.
        if (granted && isVisible()) {
            if (Manifest.permission.CAMERA.equals(permission)) {
                if (pendingAction == 1) {
                    requestCameraPermission();
                } else if (pendingAction == 3) {
                    launchCameraCapture();
                }
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (pendingAction == 2) {
                    requestStoragePermission();
                } else if (pendingAction == 3) {
                    requestCameraPermission();
                } else if (pendingAction == 4) {
                    startPhotoPicker();
                }
            }
        }
    }

    // step to resume once the requested permission is granted
    public int pendingAction = 0;

    public final void requestCameraPermission() {
        // Capture starts at once only if both checks pass. The first pair of checks builds
        // StoragePermission with no argument, while the later checks pass this fragment.
        if (PermissionChecker.checkCamera(new StoragePermission()) && PermissionChecker.checkStorage(new StoragePermission())) {
            launchCameraCapture();
        } else if (!PermissionChecker.checkCamera(new StoragePermission(this))) {
            // Either failed check sets code 3. A later camera grant then launches capture
            // directly, while a storage grant re-runs this method so both permissions are checked
            // again.
            pendingAction = 3;
        } else if (!PermissionChecker.checkStorage(new StoragePermission(this))) {
            pendingAction = 3;
        }
    }

    public final void requestStoragePermission() {
        if (!PermissionChecker.checkStorage(new StoragePermission(this))) {
            // Code 4 makes a later storage grant open the picker.
            pendingAction = 4;
            return;
        }
        // do open photos
        startPhotoPicker();
    }

    public String selectedImagesJson = "[]";
    public ArrayList<String> selectedImages = new ArrayList<>();
    public boolean selectOnce = false;
    public int selectMaxCount = 1;

    public final void startPhotoPicker() {
        final Intent pickerIntent = new Intent(getContext(), ClassPhotoActivity.class);
        pickerIntent.putExtra("SelectOnce", selectOnce);
        pickerIntent.putExtra("SelectMaxCount", selectMaxCount);
        // The current selection is sent along with the request, so the picker can show what is
        // already chosen.
        pickerIntent.putStringArrayListExtra("SelectedImages", selectedImages);
        startActivityForResult(pickerIntent, 423);
    }

    public static String cameraImagePath;

    public final void launchCameraCapture() {
        // Camera output goes into SP's photo directory.
        SP ap = SP.getInstance2();
        // The millisecond timestamp keeps each shot's name unique, e.g.
        // "<photoDir>/fenvatec_camera_<millis>.jpg". The field is static, so the path is shared
        // across instances.
        cameraImagePath = ap.getPhotoDir() + "/fenvatec_camera_" + System.currentTimeMillis() + ".jpg";
        File cameraImage = new File(cameraImagePath);
        // Any existing file at the new path is removed first, so the camera writes a new file.
        if (cameraImage.exists()) {
            cameraImage.delete();
        }
        Uri cameraImageUri;
        try {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity == null) {
                // Without an attached activity there is no context for FileProvider, so a plain
                // file Uri is used.
                cameraImageUri = Uri.fromFile(cameraImage);
            } else {
                cameraImageUri = FileProvider.getUriForFile(fragmentActivity, "cn.yl.beijing.xijingid.FileProvider", cameraImage);
            }
        } catch (Exception fileUriEx) {
            // FileProvider throws when the file isn't under one of its configured paths, and a
            // file Uri is used in that case too.
            cameraImageUri = Uri.fromFile(cameraImage);
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // These flags let the camera app write through the content Uri and read from it.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(cameraIntent, 424);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 423 && resultCode == Activity.RESULT_OK && data != null) {
            // picker result when RESULT_OK
            final Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The picker sends back its whole selection as a JSON array string, which replaces
                // the previous value.
                selectedImagesJson = bundle.getString("SelectedImages");
                dispatchSelectedImages();
            }
        } else if (requestCode == 424 && resultCode == Activity.RESULT_OK) {
            // camera result when RESULT_OK
            JSONArray jsonArray;
            try {
                // A camera photo is appended to the current selection. For example, "[]" becomes
                // ["<photoDir>/fenvatec_camera_<millis>.jpg"]. If the stored string doesn't parse,
                // the new array holds only the new photo.
                jsonArray = new JSONArray(selectedImagesJson);
            } catch (JSONException e) {
                jsonArray = new JSONArray();
            }
            jsonArray.put(cameraImagePath);
            selectedImagesJson = jsonArray.toString();
            dispatchSelectedImages();
        }
        // The fragment finishes after any result, including a cancel or an unknown request code.
        finish();
    }

    public final void dispatchSelectedImages() {
        // A null or empty string only resets the field to "[]", and the listener isn't called.
        if (!TextUtils.isEmpty(selectedImagesJson)) {
            try {
                final List<Uri> uriList = new ArrayList<>();
                final JSONArray jsonArray = new JSONArray(selectedImagesJson);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final String path = jsonArray.getString(i);
                    Uri fileUri;
                    // Each path becomes a Uri in the same way as for camera output: a FileProvider
                    // Uri when an activity is attached, otherwise or on any failure a file Uri.
                    try {
                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity == null) {
                            fileUri = Uri.fromFile(new File(path));
                        } else {
                            fileUri = FileProvider.getUriForFile(fragmentActivity, "cn.yl.beijing.xijingid.FileProvider", new File(path));
                        }
                    } catch (Exception fileUriEx) {
                        fileUri = Uri.fromFile(new File(path));
                    }
                    uriList.add(fileUri);
                }
                // The list is delivered only after every entry has been converted. A parse error,
                // at the start or part way through, skips delivery entirely.
                if (imageSelectListener != null) {
                    imageSelectListener.onImagesSelected(uriList);
                }
            } catch (JSONException e) {
                // ignore json parse failed
            }
        } else {
            selectedImagesJson = "[]";
        }
    }

    /**
     * Receives the Uri list. The list goes nowhere if no listener is set.
     */
    public ImageSelectListener imageSelectListener;

    public void setOnImageSelectListener(ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }


    /**
     * Static entry points that run the same steps as the camera and album button clicks.
     */
    public static void onCameraClicked(ImageSelector selector) {
        selector.requestCameraPermission();
    }

    public static void onAlbumClicked(ImageSelector selector) {
        selector.requestStoragePermission();
    }

    public interface ImageSelectListener {
        void onImagesSelected(List<Uri> images);
    }
}
