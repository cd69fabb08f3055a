/*
 * Self-inflating card that loads one AdMob unified native ad for a given ad unit and binds its
 * assets into a caller-supplied layout. The constructor inflates that layout. loadAd either takes
 * an unconsumed ad under 30 minutes old from sharedCache, which all instances share, or requests a
 * new one; the new ad's callback binds it, stores it in the cache as unconsumed and notifies the
 * listener. The listener therefore has to be set before loadAd, since a cache hit calls it
 * synchronously. Errors while loading or binding are caught and dropped.
 */
package com.bramerel.editor.ad;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bramerel.collagedemo.R;

import java.util.Date;
import java.util.List;

public class NativeAdView  extends RelativeLayout implements ListenableAd {
    /**
     * Static, so an ad loaded by one instance can be bound by the next instance for the same unit;
     * it is created lazily in loadAd.
     */
    private static AdCache sharedCache;

    private String adUnitId;
    private UnifiedNativeAdView adView;
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;
    private TextView titleView, bodyView, ctaView;
    private ImageView iconView, imageView;
    private View animationTarget;
    private Context context;
    private StatusCallbacks listener;
    /**
     * The cache entry this view last took from or put into sharedCache; the load callback reads it
     * to decide whether to destroy the previous ad.
     */
    private NativeAdHolder holder;

    private int layoutResId;
    /**
     * Guards against inflating the layout twice, since bindNativeAd calls inflateLayout again
     * before every bind.
     */
    private boolean inflated = false;
    private boolean loaded = false;

    boolean enabled = true;
    Handler handler = new Handler();

    public NativeAdView(Context context, String adUnitId, int layoutResId){
        super(context);

        this.context = context;
        this.adUnitId = adUnitId;
        this.layoutResId = layoutResId;
        inflateLayout(layoutResId);
    }

    /**
     * Inflates once but looks the child views up on every call. The layout must contain all seven
     * ids; a missing one leaves its field null, and the resulting error in bindNativeAd is
     * swallowed there.
     */
    private void inflateLayout(int layoutResId){
        try {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null && !inflated){
                inflater.inflate(layoutResId, this, true);
                inflated = true;
            }

            adView = findViewById(R.id.admob_view);
            mediaView = findViewById(R.id.ad_media);
            titleView = findViewById(R.id.card_name);
            iconView = findViewById(R.id.card_icon);
            bodyView = findViewById(R.id.card__des);
            imageView = findViewById(R.id.card_image);
            ctaView = findViewById(R.id.card_btn);
        } catch (Exception e){
            Log.e("AdmobAdActivity",e.toString());
        } catch (Throwable t){
            Log.e("AdmobAdActivity",t.toString());
        }
    }

    public void loadAd(){
        // Any throwable from the cache lookup or request setup is caught at the end and dropped,
        // and the listener is not called.
        try {
            Date now = new Date();
            if (sharedCache == null){
                sharedCache = new AdCache();
            }

            // Reuse a cached ad for this unit if it is younger than 30 minutes and not consumed
            holder = sharedCache.getCachedHolder(adUnitId);
            // Worked check: an ad loaded 29 minutes ago gives 1,740,000 ms, under the 1,800,000
            // limit, and is reused if not consumed; at 31 minutes (1,860,000 ms) a fresh request
            // is made. The cache keys on adUnitId, so only views for the same unit share ads.
            if (holder != null && holder.getNativeAd() != null &&
                    now.getTime() - holder.getLoadTime().getTime() < 1800000 && !holder.isConsumed()){
                bindNativeAd(holder.getNativeAd());
                // Marked consumed so a later view for this unit won't bind it again.
                holder.setConsumed(true);
                if (listener != null){
                    listener.onAdLoaded(this);
                }
            } else {
                loaded = false;
                AdLoader.Builder builder = new AdLoader.Builder(getContext(), adUnitId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The ad bound before is destroyed before the new one takes its place,
                        // unless a view took it from the cache and may still show it.
                        if (nativeAd != null && (holder == null || !holder.isConsumed())) {
                            nativeAd.destroy();
                        }

                        // After binding, the new ad replaces the cache entry for this unit as
                        // unconsumed, so the next view for the unit within 30 minutes reuses this
                        // same ad instead of loading.
                        bindNativeAd(unifiedNativeAd);

                        Date loadTime = new Date();
                        holder = new NativeAdHolder();
                        holder.setNativeAd(unifiedNativeAd);
                        holder.setLoadTime(loadTime);
                        holder.setConsumed(false);
                        sharedCache.putCachedHolder(adUnitId, holder);

                        loaded = true;
                        if (listener != null){
                            listener.onAdLoaded(NativeAdView.this);
                        }
                    }
                });
                // Video ads start muted.
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                builder.withNativeAdOptions(adOptions);

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load only notifies the listener; ShareActivity adds the card to
                        // its container only in onAdLoaded, so nothing is shown.
                        if (listener != null){
                            listener.onAdFailed(NativeAdView.this);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (listener != null){
                            listener.onAdClosed(NativeAdView.this);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                });

                AdLoader adLoader = builder.build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        } catch (Throwable t){

        }
    }

    public UnifiedNativeAd getAd(){
        return nativeAd;
    }

    public void setNativeAdListener(StatusCallbacks callbacks) {
        listener = callbacks;
    }

    /**
     * Each text or image asset is set and registered with the UnifiedNativeAdView only when
     * present; a missing one leaves whatever the previous ad put in that view. setNativeAd comes
     * last, so the asset views are registered before the ad is attached.
     */
    public void bindNativeAd(UnifiedNativeAd unifiedNativeAd){
        try {
            inflateLayout(layoutResId);
            nativeAd = unifiedNativeAd;

            if (unifiedNativeAd.getHeadline() != null) {
                titleView.setText(unifiedNativeAd.getHeadline());
                adView.setHeadlineView(titleView);
            }

            if (unifiedNativeAd.getIcon() != null && unifiedNativeAd.getIcon().getDrawable() != null) {
                iconView.setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                adView.setIconView(iconView);
            }

            if (unifiedNativeAd.getBody() != null) {
                bodyView.setText(unifiedNativeAd.getBody());
                adView.setBodyView(bodyView);
            }

            List<NativeAd.Image> images = unifiedNativeAd.getImages();
            // Only the first image is shown, and it hides the media view.
            if (unifiedNativeAd.getImages() != null && images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
                imageView.setVisibility(View.VISIBLE);
                mediaView.setVisibility(View.GONE);
                adView.setImageView(imageView);
            }

            // Checked after the image, so when an ad has both an image and video content the video
            // wins and the image is hidden again.
            if (unifiedNativeAd.getVideoController() != null && unifiedNativeAd.getVideoController().hasVideoContent()) {
                imageView.setVisibility(View.GONE);
                mediaView.setVisibility(View.VISIBLE);
                adView.setMediaView(mediaView);
            }

            if (unifiedNativeAd.getCallToAction() != null) {
                ctaView.setText(unifiedNativeAd.getCallToAction());
                adView.setCallToActionView(ctaView);
            }

            adView.setNativeAd(unifiedNativeAd);
        } catch (Throwable t){

        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationTarget != null){
            // Stops any running animation on animationTarget when the card leaves the window.
            animationTarget.clearAnimation();
        }
    }
}
