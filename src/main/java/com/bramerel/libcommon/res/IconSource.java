/*
 * Builds an icon from a base bitmap loaded from the item's name, optionally passed through a
 * lookup filter whose table bitmap is loaded from path. fetch answers from the cached result when
 * there is one. Otherwise processIcon runs on a background thread, stores the result, and then
 * postIcon hands it to the listener on the UI thread.
 */
package com.bramerel.libcommon.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bramerel.libcommon.util.BitmapLoader;
import com.bramerel.libcommon.util.TaskRunner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.SmallLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class IconSource extends TitledItem {

    private String path;

    private int threshold = 100;

    /**
     * Only processIcon sets this, and once it is non-null fetch never rebuilds it, even if name or
     * path change later.
     */
    private Bitmap result;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bitmap loadBitmap(Context context) {
        // A null or empty path yields null, which processIcon reads as no overlay.
        if (TextUtils.isEmpty(getPath())) {
            return null;
        } else {
            return BitmapLoader.loadBitmap(context, getPath());
        }
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    // Delivers the cached icon directly, otherwise builds it off the caller and posts it back.
    public void fetch(Context context, OnIconPostListener onIconPostListener) {
        if (result != null) {
            onIconPostListener.onIconPost(result);
            return;
        }

        // A second fetch before the first background run finishes still finds result null and
        // starts another run.
        TaskRunner.runInBackground(() -> processIcon(context, onIconPostListener));
    }

    private void processIcon(Context context, OnIconPostListener onIconPostListener) {
        // The base image is looked up by getName(), not getPath(); path only supplies the filter's
        // lookup bitmap.
        Bitmap fromBmp = BitmapLoader.loadBitmap(context, getName());
        Bitmap overlayBmp = loadBitmap(context);
        if (overlayBmp != null) {
            GPUImageTwoInputFilter filter;
            // Overlays narrower than 100 px use SmallLookupFilter. All others use GPUImageLookupFilter.
            if (overlayBmp.getWidth() < 100) {
                filter = new SmallLookupFilter();
            } else {
                filter = new GPUImageLookupFilter();
            }
            filter.setBitmap(overlayBmp);
            result = jp.co.cyberagent.android.gpuimage.FilterRunner.applyFilter(fromBmp, filter);
        } else {
            // With no overlay, the unfiltered base bitmap becomes the cached result.
            result = fromBmp;
        }

        TaskRunner.runOnUiThread(() -> postIcon(onIconPostListener));
    }

    private void postIcon(OnIconPostListener onIconPostListener) {
        onIconPostListener.onIconPost(result);
    }

    public interface OnIconPostListener {

        void onIconPost(Bitmap result);

    }

}
