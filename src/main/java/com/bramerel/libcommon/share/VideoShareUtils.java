package com.bramerel.libcommon.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * Shares a video file the way ShareUtils shares an image: through this app's file provider, to a
 * named app or to the system's share targets.
 */
public class VideoShareUtils {

    public static void shareVideoToInstagram(Activity activity, String videoPath) {
        shareVideo(activity, "com.instagram.android", videoPath);
    }

    public static void shareVideoToFacebook(Activity activity, String videoPath) {
        shareVideo(activity, "com.facebook.katana", videoPath);
    }

    public static void shareVideoToTwitter(Activity activity, String videoPath) {
        shareVideo(activity, "com.twitter.android", videoPath);
    }

    public static void shareVideoToSystem(Activity activity, String videoPath) {
        shareVideo(activity, null, videoPath);
    }

    /**
     * A null package means any app that takes the video.
     */
    private static void shareVideo(Activity activity, String packageName, String videoPath) {
        try {
            if (TextUtils.isEmpty(videoPath) || !new File(videoPath).isFile()) {
                Toast.makeText(activity, "Sorry! No video found.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (packageName != null && !PackageUtils.isAppInstalled(activity, packageName)) {
                Toast.makeText(activity, "Sorry! No app installed on device.", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(videoPath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (packageName != null) {
                shareIntent.setPackage(packageName);
            }
            activity.startActivity(shareIntent);
        } catch (Exception e) {
            // No app can take it; as in ShareUtils, nothing more is shown.
        }
    }
}
