package com.bramerel.editor.ad;

import android.content.Context;
import android.util.Log;

import com.bramerel.collagedemo.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Sets the remote config defaults, fetches and activates the values, then stores the ad and rate
 * settings through AdsConfig.
 */
public class RemoteConfigManager {

    private static RemoteConfigManager instance;
    private final Context context;

    private RemoteConfigManager(Context context){
        // Callers may hand in a receiver's context, which must not be kept.
        this.context = context.getApplicationContext();
    }

    public static RemoteConfigManager getInstance(Context context){
        if (instance == null){
            instance = new RemoteConfigManager(context);
        }
        return instance;
    }

    public void init(){
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(readDefaults());
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // A failed fetch leaves the values active before, so they are stored either way.
                AdsConfig.setBackPercent(context, remoteConfig.getString("back_percent"));
                AdsConfig.setBackPriority(context, remoteConfig.getString("back_priority"));
                AdsConfig.setBackMaxCount(context, remoteConfig.getString("back_maxcount"));
                AdsConfig.setRateInterval(context, remoteConfig.getString("rate_interval"));
                AdsConfig.setRatePicsJoinGallery(context, remoteConfig.getString("rate_picsjoin_gallery"));
            }
        });
    }

    /**
     * res/raw/remote_config_defaults.json holds one entry per key; a JSON object value is kept as
     * its JSON text.
     */
    private Map<String, Object> readDefaults(){
        Map<String, Object> defaults = new HashMap<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.remote_config_defaults)) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()){
                String key = keys.next();
                defaults.put(key, json.get(key).toString());
            }
        } catch (Exception e){
            Log.e("RemoteConfigManager", e.toString());
        }
        return defaults;
    }
}
