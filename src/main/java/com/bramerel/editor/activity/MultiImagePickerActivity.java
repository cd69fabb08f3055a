package com.bramerel.editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bramerel.editor.ad.MainInterstitialManager;
import com.bramerel.libcommon.res.CollageSource;
import com.bramerel.libphotoselector.activity.AbsMultiImagePickerActivity;
import com.bramerel.libphotoselector.media.MediaImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker that sends the chosen images into the collage editor, or into the freestyle editor when
 * the home screen asked for it.
 */
public class MultiImagePickerActivity extends AbsMultiImagePickerActivity {

    /**
     * Boolean extra from the home screen: true opens FreestyleActivity, false CollageActivity.
     */
    public static final String KEY_FREESTYLE = "key_freestyle";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interstitial starts loading here so it may be ready by the time the images are picked.
        MainInterstitialManager.getInstance().loadAd(this);
    }

    @Override
    protected void onImagesSelected(List<MediaImage> images) {
        // The editors decode each source by its name, so the name is the file path; they load
        // only the sources of order 0.
        ArrayList<CollageSource> sources = new ArrayList<>();
        for (MediaImage image : images) {
            CollageSource source = new CollageSource();
            source.setName(image.getPath());
            source.setUri(image.getContentUri());
            source.setOrder(0);
            sources.add(source);
        }
        boolean freestyle = getIntent().getBooleanExtra(KEY_FREESTYLE, false);
        Intent intent = new Intent(this, freestyle ? FreestyleActivity.class : CollageActivity.class);
        intent.putParcelableArrayListExtra("key_selected_media_items", sources);
        startActivity(intent);
        // The ad is shown after the editor has been started.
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
