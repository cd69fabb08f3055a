package com.bramerel.libcommon.crop.callback;

import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Result of GestureCropImageView.cropAndSaveImage, called on the main thread.
 */
public interface CropResultListener {
    /**
     * The cropped image was written to uri. Its size is imageWidth x imageHeight, and offsetX and
     * offsetY give the crop's top-left corner in the decoded source bitmap.
     */
    void onBitmapCropped(@NonNull Uri uri, int imageWidth, int imageHeight, int offsetX, int offsetY);

    void onCropFailure(@NonNull Throwable t);
}
