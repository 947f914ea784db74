/*
 * Package manager helpers that return null instead of failing: for a null name, an app with no
 * launcher entry, or a file that is not a readable APK.
 */
package com.renrimex.common.tools.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

public class PackageUtil {

    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        return packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static String getApkPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }
}
