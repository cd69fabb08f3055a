/*
 * Wraps a Google Mobile Ads InterstitialAd as an AdProvider. isConfigured fixes availability at
 * construction, gating on the ad unit id, the remote switch, a configured priority, user coverage
 * and two count limits. load starts a helper activity and, 300 ms later on the main thread, builds
 * the ad on that activity (or on the context if the activity is missing) and requests it. SDK
 * callbacks set the loaded or failed flag and notify the load listener. show puts this provider in
 * a static field of ToShowAdmobActivity and starts it. displayAd shows the ad when the app is
 * foreground, records a show count and notifies the show listener.
 */
package org.ixrotor.swipe.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.ixrotor.swipe.AppConfig;
import org.ixrotor.swipe.adconfig.AdGroupTable;
import org.ixrotor.swipe.ads.AdKeys;
import org.ixrotor.swipe.utils.AdUtil;
import org.ixrotor.swipe.utils.CountLimiter;
import org.ixrotor.swipe.utils.EventUtils;
import org.ixrotor.swipe.utils.Logger;
import org.ixrotor.swipe.utils.PartAdUtils;
import org.ixrotor.swipe.utils.ToShowAdmobActivity;
import org.ixrotor.swipe.utils.ToShowMopubActivity;

public class AdmobProvider extends AdProvider {
    private Context context;
    private InterstitialAd ad;
    private String adUnitId;
    private ShowListener showListener;

    /**
     * Not grouped and without a config level, so getConfig() is null in the id-tagged events and
     * bottom fill stays true.
     */
    public AdmobProvider(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        // isConfigured reads adUnitId and context, so both are assigned before this call.
        setAvailable(isConfigured());
    }

    /**
     * Takes the ad unit id and bottom-fill flag from the group level, which must not be null.
     */
    public AdmobProvider(Context context, AdGroupTable.AdLevel level) {
        this.context = context;
        this.adUnitId = level.getAdUnitId();
        setConfig(level);
        setGrouped(true);
        setBottomFill(level.isBottomFill());
        setAvailable(isConfigured());
    }

    @Override
    public String getName() {
        return "Admob";
    }

    @Override
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(final ShowListener listener) {
        // Does nothing before load has created the ad; otherwise it keeps the listener for
        // displayAd, which runs later.
        if (ad != null) {
            showListener = listener;
            final String toShowEvent = AdKeys.adEventsAdmobInt + AdKeys.toshowSuffix;
            EventUtils.logEventWithIds(context, getConfig(), toShowEvent);
            EventUtils.logEvent(context, AdKeys.adToshow);
            // A static field holds a single provider, so a second show before the activity reads
            // it replaces the first.
            ToShowAdmobActivity.provider = this;
            ToShowAdmobActivity.start(context);
        }
    }

    @Override
    public void load() {
        // An unavailable provider never creates an ad, so its isReady stays false.
        if (!isAvailable()) return;
        // The helper activity starts first; the 300 ms delay below gives it time to set its static
        // instance, and if that is still null the ad is built on the plain context.
        ToShowMopubActivity.start(context);
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Activity activity = ToShowMopubActivity.instance;
                if (activity == null) {
                    ad = new InterstitialAd(context);
                } else {
                    ad = new InterstitialAd(activity);
                }
                ad.setAdUnitId(adUnitId);

                ad.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.debug("AlexTest", "intad_part_admob: loadError:"+errorCode);
                        // release sets ad to null, so a callback arriving afterwards only logs a
                        // _disposed event and touches neither flags nor the listener.
                        if (ad != null) {

                            EventUtils.logEventWithValue(context,
                                    AdKeys.adEventsAdmobInt, AdKeys.failedSuffix);
                            EventUtils.logEventWithIds(context, getConfig(),
                                    AdKeys.adEventsAdmobInt + AdKeys.failedSuffix);
                            EventUtils.logEvent(context,
                                    AdKeys.adFailed);

                            // Sets failed without clearing loaded.
                            setFailed(true);
                            if (listener != null) {
                                listener.onFailed(getName());
                            }
                        } else {
                            EventUtils.logEventWithValue(context,
                                    AdKeys.adEventsAdmobInt, AdKeys.failedSuffix + "_disposed");
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                        Logger.debug("AlexTest", "intad_part_admob: loaded");
                        if (ad != null) {

                            EventUtils.logEventWithValue(context,
                                    AdKeys.adEventsAdmobInt, AdKeys.loadedSuffix);
                            EventUtils.logEventWithIds(context, getConfig(),
                                    AdKeys.adEventsAdmobInt + AdKeys.loadedSuffix);
                            EventUtils.logEvent(context,
                                    AdKeys.adLoaded);

                            setLoaded(true);
                            if (listener != null) {
                                listener.onLoaded(getName());
                            }
                        } else {
                            EventUtils
                                    .logEventWithValue(
                                            context,
                                            AdKeys.adEventsAdmobInt,
                                            AdKeys.loadedSuffix + "_disposed");
                        }

                    }

                    // Show events are logged here whether or not ad has been released.
                    @Override
                    public void onAdOpened() {
                        EventUtils.logEventWithValue(context,
                                AdKeys.adEventsAdmobInt, AdKeys.openedSuffix);
                        EventUtils.logEventWithIds(context, getConfig(),
                                AdKeys.adEventsAdmobInt + AdKeys.openedSuffix);
                        EventUtils.logEventWithValue(context, AdKeys.adShow,
                                AdKeys.admobIntSuffix);
                        EventUtils.logEvent(context, AdKeys.adShow);
                    }
                });
                Logger.debug("AlexTest", "intad_part_admob: request");
                EventUtils.logEventWithValue(context, AdKeys.adEventsAdmobInt, AdKeys.requestSuffix);
                EventUtils.logEventWithIds(context, getConfig(), AdKeys.adEventsAdmobInt + AdKeys.requestSuffix);
                EventUtils.logEvent(context, AdKeys.adRequest);

                // The load count is recorded for every request; isConfigured checks it only at
                // construction, so reaching the limit makes providers created afterwards
                // unavailable.
                CountLimiter.recordCount(context, "config_info_admobint_load");
                ad.loadAd(new AdRequest.Builder().build());
            }
        };
        handler.postDelayed(r, 300);
    }

    @Override
    public void release() {
        // Drops the reference without any SDK teardown call; pending callbacks then take their
        // _disposed branches.
        if (ad != null) {
            ad = null;
        }
    }

    @Override
    public int getPriority() {
        // A configured "admob" priority wins; otherwise 2.
        int result = readConfigPriority("admob", context);
        if (result >= 0) return result;
        return 2;
    }

    @Override
    public String getConfigKey() {
        return "admob";
    }

    @Override
    public boolean isReady() {
        // True only once the ad has loaded and has neither failed nor been shown.
        return !isFailed() && !isShown() && isLoaded() && ad != null;
    }

    /**
     * Checks run in order and the first failure returns false: id, switch, priority, user
     * coverage, load limit, show limit.
     */
    public boolean isConfigured() {

        if (adUnitId == null) return false;
        // Concatenation turns the switch value into text for AdUtil.isSwitchOn.
        String switchValue = ""+AppConfig.getInstance().getAdmobSwitch(context);
        if (!AdUtil.isSwitchOn(switchValue)) {
            return false;
        }

        int priority = readConfigPriority(getConfigKey(), context);
        // A missing or non-numeric "admob" priority disables the provider here, while getPriority
        // would fall back to 2.
        if (priority < 0) return false;

        if (!PartAdUtils.isUserCovered(context, "admob")) {
            return false;
        }

        // 分别管控加载和展示次数
        if (CountLimiter.isLimitReached(context, "config_info_admobint_load")) return false;
        if (CountLimiter.isLimitReached(context, "config_info_admobint_show")) return false;

        return true;
    }

    /**
     * Posts the show 50 ms later on the main thread; the toshow events _2, _3 and _4 trace how far
     * the attempt got.
     */
    public void displayAd() {
        String toShowEvent = AdKeys.adEventsAdmobInt + AdKeys.toshowSuffix;
        EventUtils.logEvent(context, toShowEvent + "_2");

        Handler h = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String toShowEvent = AdKeys.adEventsAdmobInt + AdKeys.toshowSuffix + "_3";
                EventUtils.logEvent(context, toShowEvent);

                // 检查界面状态
                if (isForeground(context,AdKeys.adAdmobIsnotfgreason)) {
                    EventUtils.logEventWithLabel(context, AdKeys.adAdmobIsforeground,
                            AdUtil.getLabelPrefix() + AdUtil.getLabelSuffix());

                    if (ad != null) {
                        EventUtils.logEvent(context, AdKeys.adEventsAdmobInt + AdKeys.toshowSuffix + "_4");
                        ad.show();
                    }

                    // Runs in the foreground branch even when ad is null, so the show count and
                    // listener fire without an actual show in that case.
                    CountLimiter.recordCount(context, "config_info_admobint_show");
                    Logger.debug("AlexTest", "intad_part_admob: show");
                    if (showListener != null) {
                        showListener.onShown(getName());
                    }
                } else {

                    // When not foreground nothing is counted and the show listener is not called.
                    EventUtils.logEventWithLabel(context, AdKeys.adAdmobIsnotforeground,
                            AdUtil.getLabelPrefix() + AdUtil.getLabelSuffix());

                    Logger.debug("AlexTest", "intad_part_admob: show error");
                }

            }
        };
        h.postDelayed(r, 50);
    }
}
