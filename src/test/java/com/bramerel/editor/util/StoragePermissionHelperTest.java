/*
 * Checks StoragePermissionHelper's two paths. When the storage permissions are not held, it asks
 * the system under request code 2 and reports nothing until handlePermissionResult delivers the
 * answer; when they are already held, it reports granted at once and makes no request. A recording
 * callback turns each report into a string, so the order and count of calls can be compared.
 */
package com.bramerel.editor.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionHelperTest {
    /**
     * Both storage permissions in the order the helper requests them; assertArrayEquals compares
     * them in order.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Records every callback, by name and request code. */
    static class Calls implements StoragePermissionHelper.PermissionCallback {
        /**
         * Filled in arrival order, one entry per callback, so repeated reports show up as repeats.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onAllPermissionsGranted(int requestCode) {
            calls.add("granted " + requestCode);
        }

        @Override
        public void onPermissionDenied(int requestCode) {
            calls.add("denied " + requestCode);
        }
    }

    @Test
    public void asksTheSystemThenReportsItsAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoragePermissionHelper helper = new StoragePermissionHelper();
        Calls calls = new Calls();
        helper.setCallback(calls);
        helper.requestStoragePermissions(activity);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // No callback fires between the request and its answer.
        assertEquals("[]", calls.calls.toString());

        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // A denial in either slot and an empty results array both report denied; only the
        // all-granted answer reports granted.
        helper.handlePermissionResult(2, STORAGE, new int[] {granted, denied});
        helper.handlePermissionResult(2, STORAGE, new int[0]);
        helper.handlePermissionResult(2, STORAGE, new int[] {granted, granted});
        assertEquals(Arrays.asList("denied 2", "denied 2", "granted 2"), calls.calls);
    }

    @Test
    public void reportsHeldPermissionsAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted on the application's shadow before the request, so the helper finds both
        // permissions already held.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        StoragePermissionHelper helper = new StoragePermissionHelper();
        Calls calls = new Calls();
        helper.setCallback(calls);
        helper.requestStoragePermissions(activity);

        assertEquals(Arrays.asList("granted 2"), calls.calls);
        // A null request confirms the helper never asked the system.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
