package com.bramerel.editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bramerel.editor.ad.InterstitialAdManager;
import com.bramerel.editor.ad.SaveInterstitialManager;
import com.bramerel.libcollage.activity.AbsCollageActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Collage editor that hands each saved image on to the share screen.
 */
public class CollageActivity extends AbsCollageActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two interstitials load here: one shown when leaving by Back, one shown after saving.
        InterstitialAdManager.getInstance().loadInterstitial(this);
        SaveInterstitialManager.getInstance().loadAd(this);
    }

    @Override
    protected void onImageSaved(String path) {
        Intent intent = new Intent(this, ShareActivity.class);
        // These extra keys must match the ones ShareActivity reads.
        intent.putExtra("key_share_is_video",false);
        intent.putExtra("key_share_file_path",path);
        startActivity(intent);
        SaveInterstitialManager.getInstance().showAd();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is shown after the default Back handling has run.
        InterstitialAdManager.getInstance().showInterstitial();
    }
}
