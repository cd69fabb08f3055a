/*
 * Keeps one NativeAdHolder per key (NativeAdView uses the ad unit id) so a loaded native ad can be
 * handed to the next view.
 */
package com.bramerel.editor.ad;

import android.support.v4.util.LruCache;

public class AdCache {

    private LruCache<String, NativeAdHolder> cache;

    public AdCache(){
        // With no sizeOf override each entry counts 1, so this limit means 1,048,576 entries.
        cache = new LruCache<>(1024*1024);
    }

    public NativeAdHolder getCachedHolder(String key){
        return cache.get(key);
    }

    public void putCachedHolder(String key, NativeAdHolder holder){
        // 删除原先有旧缓存
        NativeAdHolder h = cache.get(key);
        if (h != null){
            cache.remove(key);
        }

        cache.put(key, holder);
    }


}
