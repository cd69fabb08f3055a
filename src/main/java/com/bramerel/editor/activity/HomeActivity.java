/*
 * Each button tap records its view id and asks the permission helper for storage access, and this
 * activity is registered as the helper's callback. The system's permission answer arrives here and
 * is forwarded to the helper, and the outcome comes back through onAllPermissionsGranted or
 * onPermissionDenied. On a grant, the recorded id picks which picker to start, with the freestyle
 * flag set for the multi-image picker. A denial only shows a short toast. Analytics sessions
 * follow onResume and onPause.
 */
package com.bramerel.editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.bramerel.collagedemo.R;
import com.bramerel.editor.ad.RemoteConfigManager;
import com.bramerel.editor.rate.RateManager;
import com.bramerel.editor.util.StoragePermissionHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * The launcher screen and the root of the task: it opens the collage, freestyle and square editors
 * through their pickers, once the storage permission is held.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, StoragePermissionHelper.PermissionCallback {

    private final StoragePermissionHelper permissionHelper = new StoragePermissionHelper();
    /**
     * The button tapped last. The permission answer carries only request code 2, whichever
     * editor was asked for.
     */
    private int chosenEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_collage).setOnClickListener(this);
        findViewById(R.id.btn_freestyle).setOnClickListener(this);
        findViewById(R.id.btn_square).setOnClickListener(this);
        // The callback is set in onCreate, before any tap can start a permission request.
        permissionHelper.setCallback(this);
        // Nothing sends the broadcast CallServiceReceive waits for, so the config is set up here.
        RemoteConfigManager.getInstance(this).init();
        RateManager.showRateOnHome(this);
    }

    @Override
    public void onClick(View view) {
        // The id is stored before the request because the answer may come later, after onClick has
        // returned, and by then the tapped view is no longer known.
        chosenEntry = view.getId();
        permissionHelper.requestStoragePermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system delivers the result to the activity, so it is forwarded for the helper to
        // judge against its request code.
        permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAllPermissionsGranted(int requestCode) {
        // An id that matches none of the three buttons starts nothing.
        switch (chosenEntry) {
            case R.id.btn_collage:
                startActivity(new Intent(this, MultiImagePickerActivity.class)
                        .putExtra(MultiImagePickerActivity.KEY_FREESTYLE, false));
                break;
            case R.id.btn_freestyle:
                startActivity(new Intent(this, MultiImagePickerActivity.class)
                        .putExtra(MultiImagePickerActivity.KEY_FREESTYLE, true));
                break;
            case R.id.btn_square:
                startActivity(new Intent(this, SingleImagePickerActivity.class));
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        Toast.makeText(this, R.string.home_permission_denied, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause( this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume( this );
    }
}
