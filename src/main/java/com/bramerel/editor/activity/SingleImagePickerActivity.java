/*
 * Picks one image with the base picker, opens SquareActivity on it, then shows the main
 * interstitial; the interstitial is requested in onCreate so it can be loaded by the time a pick
 * is made.
 */
package com.bramerel.editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bramerel.editor.ad.MainInterstitialManager;
import com.bramerel.libphotoselector.activity.AbsSingleImagePickerActivity;
import com.bramerel.libphotoselector.media.MediaImage;
import com.umeng.analytics.MobclickAgent;

public class SingleImagePickerActivity extends AbsSingleImagePickerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainInterstitialManager.getInstance().loadAd(this);
    }

    @Override
    protected void onImageSelected(MediaImage image) {
        Intent intent = new Intent(this, SquareActivity.class);
        // The editor gets the image twice: its content URI as the intent data and its file path
        // under key_selected_image_path.
        intent.setData(image.getContentUri());
        intent.putExtra("key_selected_image_path",image.getPath());
        startActivity(intent);
        MainInterstitialManager.getInstance().showAd();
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
