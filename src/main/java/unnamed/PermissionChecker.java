package unnamed;

import android.Manifest;

/**
 * Checks a permission and, when it is missing, asks for it through the page of the
 * StoragePermission. The check* methods return whether it is granted now.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static boolean checkStorage(StoragePermission permission) {
        return check(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkCamera(StoragePermission permission) {
        return check(permission, Manifest.permission.CAMERA);
    }

    public static boolean isStorageGranted(StoragePermission permission) {
        return permission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isCameraGranted(StoragePermission permission) {
        return permission.isGranted(Manifest.permission.CAMERA);
    }

    public static boolean isAudioGranted(StoragePermission permission) {
        return permission.isGranted(Manifest.permission.RECORD_AUDIO);
    }

    private static boolean check(StoragePermission permission, String name) {
        if (permission.isGranted(name)) return true;
        permission.request(name);
        return false;
    }
}
