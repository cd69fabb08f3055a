/*
 * Shows a saved image or video and lets the user share it, go home, see a native ad and, after a
 * short delay, a rate prompt. loadShareContent reads the intent into isVideo, videoPath and
 * previewBitmap, and each share click and the preview tap branch on isVideo. Images are written to
 * a file again and shared as a FileProvider content URI, while videos are shared by path. For
 * images, a tap grows the preview from its laid-out bounds to the screen while a dark overlay
 * fades in; a second tap or back first undoes any pinch or pan, then shrinks it back to
 * originRect.
 */
package com.bramerel.editor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bramerel.collagedemo.R;
import com.bramerel.editor.ad.ListenableAd;
import com.bramerel.editor.ad.AdUnitIds;
import com.bramerel.editor.ad.NativeAdView;
import com.bramerel.editor.rate.RateManager;
import com.bramerel.libcollage.core.view.SPImageView;
import com.bramerel.libcommon.share.ShareUtils;
import com.bramerel.libcommon.share.VideoShareUtils;
import com.bramerel.libcommon.util.DensityUtil;
import com.bramerel.libcommon.util.ImageSaver;
import com.bramerel.libcommon.util.RectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private SPImageView touchPreview;
    private View blackAlphaView;
    private Bitmap previewBitmap;
    /**
     * True from the start of animateToFullscreen until zoomOutThenReturn begins; it decides
     * whether a tap or back zooms in, zooms out, or leaves the screen.
     */
    private boolean isZoomedIn;
    /**
     * Preview bounds captured on the first zoom only and kept for every later zoom-out, so the
     * preview returns to where it sat the first time.
     */
    private Rect originRect;
    private Rect screenRect;
    private boolean isVideo = false;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_share);
        bindClickListeners();
        loadShareContent();
        loadNativeAd();
        // The Handler is created on the main thread, so the rate prompt runs there 500 ms after
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showRatePrompt();
            }
        },500);
    }

    private void showRatePrompt(){
        RateManager.showRateOnShare(this);
    }

    private void loadShareContent(){
        // Both kinds use the same key_share_file_path extra; SquareActivity sets
        // key_share_is_video to false for images.
        isVideo = getIntent().getBooleanExtra("key_share_is_video",false);
        if (!isVideo){
            String shareImagePath = getIntent().getStringExtra("key_share_file_path");
            if (shareImagePath != null){
                previewBitmap = BitmapFactory.decodeFile(shareImagePath);
            }
        } else {
            videoPath = getIntent().getStringExtra("key_share_file_path");
            previewBitmap = extractFrame(videoPath);
        }
        // Only images are checked: a video whose frame can't be read still opens, with a null
        // preview bitmap.
        if (!isVideo && (previewBitmap == null || previewBitmap.isRecycled())){
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            // finish() only schedules the close, so the rest of this method still runs with the
            // null or recycled bitmap.
            finish();
        }

        blackAlphaView = findViewById(R.id.view_black_alpha);
        touchPreview = findViewById(R.id.share_touch_preview);

        // With no preview view in the layout, no gesture listener is set, and both zoom methods
        // return early on the same null check.
        if (touchPreview == null){
            return;
        }

        touchPreview.setScaleType(SPImageView.ImageOptions.ScaleType.CENTER_INSIDE);
        touchPreview.setBitmap(previewBitmap);
        touchPreview.setOnSPImageViewGestureListener(new SPImageView.OnSPImageViewGestureListener() {

            @Override
            public void onSingleTap(SPImageView view, MotionEvent event) {
                // For a video, a tap hands the file to an external viewer as a file URI typed
                // video/mp4, and does nothing if the file is gone.
                if (isVideo){
                    File file = new File(videoPath);
                    if (!file.exists()){
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW );
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                } else {
                    if (!isZoomedIn){
                        animateToFullscreen();
                    } else {
                        zoomOutThenReturn();
                    }
                }
            }
        });
    }

    private void loadNativeAd(){
        // The ad view joins the container only once an ad is loaded. The listener must be set
        // before loadAd, because a cache hit calls onAdLoaded synchronously inside loadAd.
        final ViewGroup adContainer = findViewById(R.id.share_ad_container);
        final NativeAdView nativeView =
                new NativeAdView(this,
                        AdUnitIds.shareNativeAdUnitId, R.layout.view_admob_share_native);
        nativeView.setNativeAdListener(new ListenableAd.StatusCallbacks() {
            @Override
            public void onAdLoaded(ListenableAd ad) {
                adContainer.addView(nativeView);
            }
        });
        nativeView.loadAd();
    }

    /**
     * Returns the frame MediaMetadataRetriever picks when no time is given, or null when the path
     * can't be read; release runs in finally on both paths, after the frame has been taken.
     */
    public Bitmap extractFrame(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            return mmr.getFrameAtTime();

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @SuppressLint("WrongViewCast")
    private void bindClickListeners(){
        findViewById(R.id.iv_share_back).setOnClickListener(this);
        findViewById(R.id.tv_share_home).setOnClickListener(this);
        findViewById(R.id.ll_share_more).setOnClickListener(this);
        findViewById(R.id.ll_share_instagram).setOnClickListener(this);
        findViewById(R.id.ll_share_facebook).setOnClickListener(this);
        findViewById(R.id.ll_share_twitter).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_share_back:
                onBackPressed();
                break;
            case R.id.tv_share_home:
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing HomeActivity in this task and closes
                // everything above it, then this screen finishes as well.
                Intent intent = new Intent(ShareActivity.this,HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_share_more:
                // Each image share calls createShareUri again, writing the bitmap to disk each
                // time; a null URI from it is passed on to ShareUtils as is.
                if (!isVideo){
                    ShareUtils.shareToSystem(this,createShareUri());
                } else {
                    VideoShareUtils.shareVideoToSystem(this,videoPath);
                }
                break;
            case R.id.ll_share_instagram:
                if (!isVideo){
                    ShareUtils.shareToInstagram(this,createShareUri());
                } else {
                    VideoShareUtils.shareVideoToInstagram(this,videoPath);
                }
                break;
            case R.id.ll_share_facebook:
                if (!isVideo){
                    ShareUtils.shareToFacebook(this,createShareUri());
                } else {
                    VideoShareUtils.shareVideoToFacebook(this,videoPath);
                }
                break;
            case R.id.ll_share_twitter:
                if (!isVideo){
                    ShareUtils.shareToTwitter(this,createShareUri());
                } else {
                    VideoShareUtils.shareVideoToTwitter(this,videoPath);
                }
                break;
        }
    }

    private void animateToFullscreen(){

        if (touchPreview == null){
            return;
        }
        isZoomedIn = true;

        if (originRect == null){
            originRect = new Rect(touchPreview.getLeft(),touchPreview.getTop(),touchPreview.getRight(),touchPreview.getBottom());
        }
        if (screenRect == null){
            // layout() takes coordinates in the parent, so this rect fills the screen only when
            // the parent starts at the screen's top-left corner.
            screenRect = new Rect(0,0, DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
        }

        Rect rect = new Rect(touchPreview.getLeft(),touchPreview.getTop(),touchPreview.getRight(),touchPreview.getBottom());

        RectAnimator.ofRect(rect,screenRect).setDuration(300).setUpdateListener(new RectAnimator.AnimatorUpdateListener() {
            @Override
            public void updateFrame(RectAnimator animator, Rect rect) {
                applyFullscreenFrame(animator, rect);
            }
        }).start();
    }

    private void applyFullscreenFrame(final RectAnimator animator, Rect rect) {
        touchPreview.layout(rect.left, rect.top, rect.right, rect.bottom);
        // The overlay's alpha tracks the animator's fraction, so at fraction 0.5 the overlay is
        // half dark while the preview is partway to full screen.
        blackAlphaView.setAlpha(animator.getAnimator().getAnimatedFraction());
    }

    /**
     * Two phases: first undo the user's zoom or pan inside the view over 200 ms, or skip that,
     * then after that delay shrink the view back to originRect. The ratio currentScale / baseScale
     * picks the phase: 0.8 / 1.0 = 0.8 is under 0.999, so 0.8 goes to animateScale about the pivot
     * from computeScalePivot; at 1.0 or above only the pan is undone, e.g. origin center x 540 and
     * current 500 give offsetX 40, translated in 200 ms. With both offsets under 1 px the delay is
     * 0 and the shrink is posted straight away.
     */
    private void zoomOutThenReturn(){
        if (touchPreview == null){
            return;
        }
        isZoomedIn = false;
        int duration = 0;

        SPImageView.ImageLocation imageLocation = touchPreview.getImageLocation();
        float currentScale = imageLocation.getScale();
        float[] origin = imageLocation.getOriginCenter();
        float[] current = imageLocation.getCurrentCenter();
        float minScale = currentScale / imageLocation.getBaseScale();

        if (minScale < 0.999d){
            current = touchPreview.computeScalePivot(current, origin, minScale);
            touchPreview.animateScale(minScale, minScale, current[0], current[1], 200);
            duration = 200;
        }
        else
        {
            float offsetX = origin[0] - current[0];
            float offsetY = origin[1] - current[1];
            if ((Math.abs(offsetX) >= 1.0F) || (Math.abs(offsetY) >= 1.0F))
            {
                duration = 200;
                touchPreview.animateTranslate(offsetX, offsetY,duration);
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateBackToOrigin();
            }
        },duration);

    }

    /**
     * originRect is set here because isZoomedIn only becomes true inside animateToFullscreen,
     * which fills originRect in the same call.
     */
    private void animateBackToOrigin(){
        Rect rect = new Rect(touchPreview.getLeft(),touchPreview.getTop(),touchPreview.getRight(),touchPreview.getBottom());

        RectAnimator.ofRect(rect,originRect).setDuration(200).setUpdateListener(new RectAnimator.AnimatorUpdateListener() {
            @Override
            public void updateFrame(RectAnimator animator, Rect rect) {
                applyOriginFrame(animator, rect);
            }
        }).start();
    }

    private void applyOriginFrame(final RectAnimator animator, Rect rect) {
        touchPreview.layout(rect.left, rect.top, rect.right, rect.bottom);
        // The overlay fades the other way, from 1 at the start to 0 when the preview is back in
        // place.
        blackAlphaView.setAlpha(1.0F - animator.getAnimator().getAnimatedFraction());
    }

    @Override
    public void onBackPressed() {
        // While zoomed, back (including the on-screen back arrow, which calls this) only zooms out
        // and stays on this screen.
        if (isZoomedIn){
            zoomOutThenReturn();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns null if the bitmap is missing or recycled, if ImageSaver gives no path, or on any
     * exception, such as getUriForFile rejecting a path the provider doesn't cover.
     */
    private Uri createShareUri(){
        String savePath = null;
        try {
            if (previewBitmap == null || previewBitmap.isRecycled()){
                return null;
            }
            String fileName = this.getResources().getString(org.keeplive.R.string.app_name) + ".jpg";
            savePath = ImageSaver.saveBitmap(fileName, previewBitmap);

            if (null == savePath)
                return null;

            // The authority is the package name plus .fileprovider and must match the provider
            // declared in the manifest.
            return FileProvider.getUriForFile(this,getPackageName()+".fileprovider",new File(savePath));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics SDK's session timing needs onResume and onPause reported in pairs for each
        // screen.
        MobclickAgent.onPause( this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume( this );
    }
}
