package com.bramerel.libcommon.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bramerel.libcommon.R;

public class ShareUtils {

    /**
     * 分享图片到 ins
     *
     * @param activity activity
     * @param uri      uri
     */
    public static void shareToInstagram(Activity activity, Uri uri) {
        shareImage(activity, "com.instagram.android", null, null, uri);
    }

    /**
     * 分享图片到 facebook
     *
     * @param activity activity
     * @param uri      uri
     */
    public static void shareToFacebook(Activity activity, Uri uri) {
        shareImage(activity, "com.facebook.katana", null, null, uri);
    }

    /**
     * 分享图片到 twitter
     *
     * @param activity activity
     * @param uri      uri
     */
    public static void shareToTwitter(Activity activity, Uri uri) {
        shareImage(activity, "com.twitter.android", null, null, uri);
    }

    /**
     * 分享图片到系统分享
     *
     * @param activity activity
     * @param uri      uri
     */
    public static void shareToSystem(Activity activity, Uri uri) {
        shareImage(activity, null, null, null, uri);
    }

    /**
     * 分享图片
     *
     * @param context     activity
     * @param packageName 应用包名
     * @param title       title
     * @param content     content
     * @param uri         图片
     * @return true if the share intent was started
     */
    public static boolean shareImage(Context context, String packageName, String title, String content, Uri uri) {
        try {
            if (uri == null) {
                Toast.makeText(context, "Sorry! No image found.", Toast.LENGTH_SHORT).show();
                return false;
            }
            // A null package means the system chooser path, so the install check and the
            // setPackage call apply only when a target app is named.
            if (packageName != null && !PackageUtils.isAppInstalled(context, packageName)) {
                Toast.makeText(context, "Sorry! No app installed on device.", Toast.LENGTH_SHORT).show();
                return false;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // An empty or null title or text falls back to the app name, so the extras are never
            // empty.
            final String shareTitle = TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title;
            final String shareText = TextUtils.isEmpty(content) ? context.getString(R.string.app_name) : content;
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            if (packageName != null) {
                shareIntent.setPackage(packageName);
            }
            // Fails when no activity can take the intent; the catch below turns that, and any
            // other exception, into false with no toast.
            context.startActivity(shareIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
