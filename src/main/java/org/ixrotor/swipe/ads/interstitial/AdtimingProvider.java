/*
 * Wraps the Adtiming interstitial as an AdProvider keyed by a placement id. Availability is set
 * once at construction from the id and the remote switch only. load launches the loader activity
 * and, 2 s later, builds the ad on that activity and requests it, or marks failure if the activity
 * is missing. SDK callbacks set the loaded or failed flag and notify the load listener. show
 * passes this provider to ToShowAdtimingActivity; displayAd shows the ad when the app is
 * foreground, and the show listener is notified only when the ad closes.
 */
package org.ixrotor.swipe.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.norlanex.mdt.interstitial.InterstitialAd;
import com.norlanex.mdt.interstitial.InterstitialAdListener;

import org.ixrotor.swipe.ads.AdKeys;
import org.ixrotor.swipe.utils.AdUtil;
import org.ixrotor.swipe.utils.EventUtils;
import org.ixrotor.swipe.utils.Logger;
import org.ixrotor.swipe.utils.ToLoadAdtimingActivity;
import org.ixrotor.swipe.utils.ToShowAdtimingActivity;
import org.ixrotor.swipe.AppConfig;

public class AdtimingProvider extends AdProvider {
    private Context context;
    private String placementId;
    private InterstitialAd ad;
    private ShowListener showListener;

    /**
     * Built without a group level, so it is not grouped, has no config and counts as bottom fill.
     */
    public AdtimingProvider(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        setAvailable(isConfigured());
    }

    @Override
    public String getName() {
        return "Adtimingis";
    }

    @Override
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(final ShowListener listener) {
        // Returns silently, without storing the listener, unless the ad exists and the SDK reports
        // it ready.
        if (ad != null) {
            if (!ad.isReady()){
                return;
            }

            showListener = listener;
            ToShowAdtimingActivity.provider = this;
            ToShowAdtimingActivity.start(context);
        }
    }

    @Override
    public void load() {
        if (!isAvailable()) return;
        AdtimingLauncher.launchLoadActivity(context);// 启动用于加载的Activity

        //加载
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Activity activity = ToLoadAdtimingActivity.instance;
                // Without the loader activity the attempt fails at once and the load listener
                // hears onFailed.
                if(activity==null){
                        Logger.debug("AlexTest", "intad_part_adtiming_is: loadError:no toloadactivity");
                        String noActivityEvent = AdKeys.adEventsAdtimingis+AdKeys.failedSuffix+"_noact";
                        EventUtils.logEvent(context,noActivityEvent);
                        setFailed(true);
                        if (listener != null) {
                            listener.onFailed(getName());
                        }
                    return;
                }
                ad = new InterstitialAd(activity, placementId, new InterstitialAdListener() {
                    @Override
                    public void onAdReady() {
                        Logger.debug("AlexTest", "intad_part_adtiming_is: loaded");
                        String loadedEvent = AdKeys.adEventsAdtimingis+AdKeys.loadedSuffix;
                        EventUtils.logEvent(context,loadedEvent);
                        EventUtils.logEvent(context,AdKeys.adLoaded);
                        setLoaded(true);
                        if (listener != null) {
                            listener.onLoaded(getName());
                        }
                    }

                    @Override
                    public void onAdFailed(String error) {
                        Logger.debug("AlexTest", "intad_part_adtiming_is: loadError:"+error);
                        String failedEvent = AdKeys.adEventsAdtimingis+AdKeys.failedSuffix;
                        EventUtils.logEvent(context,failedEvent);
                        setFailed(true);
                        if (listener != null) {
                            listener.onFailed(getName());
                        }
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    // onShown is reported on close, whereas AdmobProvider reports it right after
                    // asking the ad to show.
                    @Override
                    public void onAdClosed() {
                        String closeEvent = AdKeys.adEventsAdtimingis+"_close";
                        EventUtils.logEvent(context,closeEvent);
                        if (showListener != null) {
                            showListener.onShown(getName());
                        }
                    }
                });
                Logger.debug("AlexTest", "intad_part_adtiming_is: request");
                String requestEvent = AdKeys.adEventsAdtimingis +AdKeys.requestSuffix;
                EventUtils.logEvent(context,requestEvent);
                EventUtils.logEvent(context, AdKeys.adRequest);
                ad.loadAd();
            }
        };
        // 2 s here against the launcher's 1 s delay gives the loader activity time to appear.
        h.postDelayed(r,2000);
    }

    @Override
    public void release() {
        // Unlike the other providers, this one calls the SDK's destroy before dropping the
        // reference.
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public int getPriority() {
        // A configured "adtimingis" priority wins; otherwise 5, and isConfigured does not require
        // one.
        int result = readConfigPriority("adtimingis", context);
        if (result >= 0) return result;
        return 5;
    }

    @Override
    public String getConfigKey() {
        return "adtimingis";
    }

    @Override
    public boolean isReady() {
        return !isFailed() && !isShown() && isLoaded() && ad != null;
    }

    /**
     * Runs synchronously, unlike AdmobProvider's posted version; tip starts as the error message
     * and is replaced only when the ad is shown.
     */
    public void displayAd() {
        if (ad == null) return;
        String tip = "intad_part_atiming: show error,not foreground";

        // 检查界面状态
        if (isForeground(context,AdKeys.adAdtimingIsnotfgreason)) {
            EventUtils.logEventWithLabel(context, AdKeys.adAdtimingIsforeground,
                    AdUtil.getLabelPrefix() + AdUtil.getLabelSuffix());
            String displayEvent = AdKeys.adEventsAdtimingis+ AdKeys.openedSuffix;
            EventUtils.logEvent(context, displayEvent);
            String adShowedEvent = AdKeys.adShow+ AdKeys.adtimingIntIsSuffix; // 展示广告
            EventUtils.logEvent(context, adShowedEvent);
            EventUtils.logEvent(context, AdKeys.adShow);
            ad.showAd();
            tip = "intad_part_adtiming_is: show";
        } else {
            EventUtils.logEventWithLabel(context, AdKeys.adAdtimingIsnotforeground,
                    AdUtil.getLabelPrefix() + AdUtil.getLabelSuffix());
        }

        Logger.debug("AlexTest", tip);
    }

    /**
     * Needs only a placement id and the switch on: no priority, coverage or count limits apply
     * here.
     */
    public boolean isConfigured() {
        if (placementId == null) return false;

        String switchValue = ""+AppConfig.getInstance().getAdtimingSwitch(context);
        if (!AdUtil.isSwitchOn(switchValue)) {
            return false;
        }
        return true;
    }

}
