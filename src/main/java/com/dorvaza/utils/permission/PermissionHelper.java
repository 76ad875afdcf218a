package com.dorvaza.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for one permission at a time. success() comes at once when it is already granted, otherwise
 * once the grant reaches onRequestPermissionsResult with the same request code.
 */
public class PermissionHelper {

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissionForWriteExternalStorage(int requestCode, PermissionHelperResponse response) {
        request(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode, response);
    }

    public void requestPermissionForReadExternalStorage(int requestCode, PermissionHelperResponse response) {
        request(Manifest.permission.READ_EXTERNAL_STORAGE, requestCode, response);
    }

    public void requestPermissionForRecordAudio(int requestCode, PermissionHelperResponse response) {
        request(Manifest.permission.RECORD_AUDIO, requestCode, response);
    }

    /**
     * Calls success() when requestCode is code and the permission was granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, int code, PermissionHelperResponse response) {
        // Only the first result is read, because request() always asks for a single permission. An
        // empty array, as from an interrupted request, gives no call. A denial also gives no call.
        if (requestCode == code && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            response.success();
        }
    }

    private void request(String permission, int requestCode, PermissionHelperResponse response) {
        // Already granted: success() runs inside this call, before it returns, and no dialog
        // appears.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            response.success();
        } else {
            // The answer comes later through the Activity's onRequestPermissionsResult, which has
            // to hand it to the method above with this same request code.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
