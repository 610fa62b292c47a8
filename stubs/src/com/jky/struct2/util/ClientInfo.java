/* Stand-in for the in-house struct2 library's client description: platform, package name and version name. */
package com.jky.struct2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ClientInfo {

    private ClientInfo() {
    }

    /** "android|<package>|<versionName>" (the version part is empty when the package can't be read). */
    public static String get(Context context) {
        String pkg = context.getPackageName();
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keep the empty version
        }
        return "android|" + pkg + "|" + versionName;
    }
}
