/*
 * Wraps the Frecorp interstitial as an AdProvider. Availability at construction needs a placement
 * id, the remote switch on and a configured priority. load creates and requests the ad directly on
 * the calling thread, with no helper activity; callbacks set the loaded or failed flag and notify
 * the load listener. show calls the SDK's show at once and reports shown to the given listener
 * straight away, with no foreground or readiness check.
 */
package org.ixrotor.swipe.ads.interstitial;

import android.content.Context;

import com.frecorp.InterstitialAd;
import com.frecorp.InterstitialAdListener;

import org.ixrotor.swipe.AppConfig;
import org.ixrotor.swipe.ads.AdKeys;
import org.ixrotor.swipe.utils.AdUtil;
import org.ixrotor.swipe.utils.EventUtils;
import org.ixrotor.swipe.utils.Logger;

public class FrecorpProvider extends AdProvider {
    private Context context;
    private String placementId;
    private InterstitialAd ad;

    public FrecorpProvider(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        setAvailable(isConfigured());
    }

    @Override
    public String getName() {
        return "Frecorp";
    }

    @Override
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(final ShowListener listener) {
        // Any created ad is shown whether or not it has loaded; the passed listener is called
        // without a null check, so it must be non-null whenever an ad exists.
        if (ad != null) {
            final String toShowEvent = AdKeys.adEventsFrecorpInt + AdKeys.toshowSuffix;
            EventUtils.logEvent(context, toShowEvent);
            EventUtils.logEvent(context, AdKeys.adToshow);
            ad.show();

            Logger.debug("AlexTest", "intad_part_frecorp: show");
            listener.onShown(getName());
        }
    }

    @Override
    public void load() {
        if (!isAvailable()) return;

        // Each load builds a new ad and replaces any earlier reference.
        ad = new InterstitialAd(context, placementId);
        ad.setAdListener((new InterstitialAdListener() {
            @Override
            public void onAdClick() {
                //广告被点击
            }

            @Override
            public void onAdClosed() {
                //广告关闭
            }

            @Override
            public void onAdLoaded() {
                //成功加载
                setLoaded(true);
                if (listener != null) {
                    listener.onLoaded(getName());
                }
            }

            @Override
            public void onAdLoadFail(int errorCode) {
                //加载失败
                setFailed(true);
                if (listener != null) {
                    listener.onFailed(getName());
                }
            }
        }));

        Logger.debug("AlexTest", "intad_part_frecorp: request");
        // The request is logged both as a value event and as a combined event name, then as the
        // generic request event.
        EventUtils.logEventWithValue(context,
                AdKeys.adEventsFrecorpInt, AdKeys.requestSuffix);
        EventUtils.logEvent(context, AdKeys.adEventsFrecorpInt + AdKeys.requestSuffix);
        EventUtils.logEvent(context, AdKeys.adRequest);
        ad.loadAd();
    }

    @Override
    public void release() {
        // Drops the reference only; no SDK teardown is called.
        if (ad != null) {
            ad = null;
        }
    }

    @Override
    public int getPriority() {
        // A configured "frecorp" priority wins; otherwise 3.
        int result = readConfigPriority("frecorp", context);
        if (result >= 0) return result;
        return 3;
    }

    @Override
    public String getConfigKey() {
        return "frecorp";
    }

    @Override
    public boolean isReady() {
        return !isFailed() && !isShown() && isLoaded() && ad != null;
    }

    public boolean isConfigured() {
        if (placementId == null) return false;
        String switchValue = ""+AppConfig.getInstance().getFrecorpSwitch(context);
        if (!AdUtil.isSwitchOn(switchValue)) {
            return false;
        }

        // As in AdmobProvider, a missing or non-numeric priority makes the provider unavailable
        // even though getPriority would fall back to 3.
        int priority = readConfigPriority(getConfigKey(), context);
        if (priority < 0) return false;

        return true;
    }

}
