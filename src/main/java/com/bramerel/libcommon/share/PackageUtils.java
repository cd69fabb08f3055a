package com.bramerel.libcommon.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * <br> ClassName:   PackageUtils
 * <br> Description: 应用安装相关工具
 */
public class PackageUtils {

    /**
     * 是否安装某应用
     *
     * @param context     context
     * @param packageName 应用包名
     * @return true：已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        PackageInfo info = null;
        // A package that is not installed throws NameNotFoundException, which leaves info null and
        // makes the method return false.
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info != null;
    }
}
