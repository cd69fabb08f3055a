/*
 * Base for interstitial ad providers. It holds the state flags that subclasses set from their SDK
 * callbacks (available, loaded, failed, shown), plus the optional group level a provider was built
 * from, and it declares the load, show and release lifecycle. Two static helpers are shared. One
 * reads a provider's priority from AppConfig's priority JSON. The other tests whether this app's
 * process is in the foreground with the keyguard not restricting input and the screen on, logging
 * a distinct event suffix for each reason it is not.
 */
package org.ixrotor.swipe.ads.interstitial;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.List;

import org.ixrotor.swipe.AppConfig;
import org.ixrotor.swipe.adconfig.AdGroupTable;
import org.ixrotor.swipe.utils.EventUtils;
import org.json.JSONObject;

public abstract class AdProvider {
    /**
     * Protected so subclass SDK callbacks can report load results; each subclass assigns it in
     * setListener.
     */
    protected LoadListener listener;

    private boolean shown;
    private boolean available;
    private boolean loaded;
    private boolean failed;
    private AdGroupTable.AdLevel config;
    private boolean enabled = false;
    private boolean grouped = false;
    /**
     * Defaults to true, so providers not built from a group level count as bottom fill.
     */
    private boolean bottomFill = true;

    /**
     * Returns the integer stored under key, or -1 when the config is missing or empty, the key is
     * absent, or the value is not all digits; for example "4" gives 4, while "-4" or "4a" give -1.
     */
    protected static int readConfigPriority(String key, Context context){
        String config = AppConfig.getInstance().getPriorityConfig(context);
        boolean hasConfig = config != null;
        hasConfig = hasConfig && config.length() > 0;

        if (hasConfig) {
            try {
                JSONObject json = new JSONObject(config);
                String priority = json.optString(key);
                // The pattern rejects signs and blanks, so this path never returns a negative
                // number; a digit string too long for an int throws in parseInt and ends in -1.
                if (priority.matches("^\\d+$")) {
                    return Integer.parseInt(priority);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Event suffixes appended to key: _1 when a system service is missing, _2 when there is no
     * process list, _3 when this process is found but not foreground, locked or screen off, _4
     * when this process is not listed, _5 on any throwable.
     */
    public static boolean isForeground(Context context, String key){
        boolean foreground;
        ActivityManager activityManager;
        KeyguardManager keyguardManager;

        try {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            if (activityManager == null || keyguardManager == null) {
                EventUtils.logEvent(context, key + "_1");
                foreground = false;
                return foreground;
            }

            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                EventUtils.logEvent(context, key + "_2");
                foreground = false;
                return foreground;
            }

            for (ActivityManager.RunningAppProcessInfo running : processes) {
                if (android.os.Process.myPid() == running.pid) {
                    // Importance must equal IMPORTANCE_FOREGROUND exactly, and input must not be
                    // restricted by the keyguard; only then is the screen checked.
                    foreground = running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !keyguardManager.inKeyguardRestrictedInputMode();
                    if (foreground) {
                        @SuppressWarnings("ResourceType")
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if (powerManager != null && powerManager.isScreenOn()) {
                            return true;
                        }
                    }

                    EventUtils.logEvent(context, key + "_3");
                    foreground = false;
                    return foreground;

                }
            }
            EventUtils.logEvent(context, key + "_4");
            foreground = false;

        } catch (Throwable throwable) {
            EventUtils.logEvent(context, key + "_5");
            foreground = false;
        }

        return foreground;
    }

    abstract public String getName();

    abstract public boolean isReady();

    abstract public void setListener(LoadListener listener);

    abstract public void load();

    abstract public void show(ShowListener listener);

    abstract public void release();

    abstract public int getPriority();

    abstract public String getConfigKey();

    /**
     * Subclasses' isReady combines these flags, and nothing in this class clears failed or shown,
     * so once set they keep a provider not ready until a caller resets them.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setConfig(AdGroupTable.AdLevel level) {
        this.config = level;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public void setBottomFill(boolean bottomFill) {
        this.bottomFill = bottomFill;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFailed() {
        return failed;
    }

    public AdGroupTable.AdLevel getConfig() {
        return config;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public boolean isBottomFill() {
        return bottomFill;
    }

    /**
     * Each subclass shown passes its getName() value as adType.
     */
    public interface LoadListener {
        public void onLoaded(String adType);

        public void onFailed(String adType);
    }

    public interface ShowListener {
        public void onShown(String adType);
    }
}
