package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalritec.core.base.BaseApplication;

/**
 * The page (activity or fragment) that asks for a permission; without one, permissions are only
 * checked against the application. A fragment gets the answer in onRequestPermissionsResult.
 */
public class StoragePermission {
    public static final int REQUEST_CODE = 0x5050;
    public final Object host;

    public StoragePermission() {
        this(null);
    }

    public StoragePermission(Object host) {
        this.host = host;
    }

    public final Context getContext() {
        if (host instanceof Fragment && ((Fragment) host).getContext() != null) return ((Fragment) host).getContext();
        if (host instanceof Context) return (Context) host;
        return BaseApplication.getInstance();
    }

    public final boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the user through the page; does nothing without one. */
    public final void request(String permission) {
        if (host instanceof Fragment && ((Fragment) host).isAdded()) {
            ((Fragment) host).requestPermissions(new String[]{permission}, REQUEST_CODE);
        } else if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, new String[]{permission}, REQUEST_CODE);
        }
    }
}
