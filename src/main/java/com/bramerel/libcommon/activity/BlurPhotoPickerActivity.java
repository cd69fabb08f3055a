/*
 * Single-image picker that, once an image is chosen, sends its content URI as a local broadcast
 * with action "android.pick.blur.image" and extra "key_blur_image_uri", then closes. Only
 * receivers registered in this process see it.
 */
package com.bramerel.libcommon.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bramerel.libphotoselector.activity.AbsSingleImagePickerActivity;
import com.bramerel.libphotoselector.media.MediaImage;

/**
 * <br> ClassName:   BlurPhotoPickerActivity
 * <br> Description:imagePicker
 * 模糊背景图相册
 */
public class BlurPhotoPickerActivity extends AbsSingleImagePickerActivity {
    @Override
    protected void onImageSelected(MediaImage image) {
        Intent intent = new Intent("android.pick.blur.image");
        intent.putExtra("key_blur_image_uri", image.getContentUri());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
