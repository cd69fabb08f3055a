/*
 * Checks read and write external-storage permission through PermissionUtil and requests it when
 * missing. The host activity must forward its permission result to handlePermissionResult, which
 * reports granted or denied through the optional callback.
 */
package com.bramerel.editor.util;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;

import com.bramerel.libcommon.util.PermissionUtil;

/**
 * 请求并检查存储权限
 */
public class StoragePermissionHelper {

    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionCallback callback;

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void requestStoragePermissions(Activity activity) {
        if (PermissionUtil.hasPermissions(activity, PERMISSIONS)) {
            if (callback != null) {
                // When already granted, reports request code 2, the same code used for the system
                // request, so the callback sees one code on either path.
                callback.onAllPermissionsGranted(2);
            }
        } else {
            PermissionUtil.requestPermissions(activity, PERMISSIONS, 2);
        }
    }

    /**
     * Pass the arrays exactly as the activity received them; any refusal counts as a denial.
     */
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionUtil.allGranted(permissions, grantResults)) {
            if (callback != null) {
                callback.onAllPermissionsGranted(requestCode);
            }
        } else if (callback != null) {
            callback.onPermissionDenied(requestCode);
        }
    }

    public interface PermissionCallback {

        void onAllPermissionsGranted(int requestCode);

        /**
         * Default no-op, so callers need to implement only the granted case.
         */
        default void onPermissionDenied(int requestCode) {}

    }

}
