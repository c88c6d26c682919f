/*
 * Reports a device as rooted if its build tags contain test-keys or any path in a fixed list of su
 * binaries and Superuser.apk exists.
 */
package velsarel.chatmeet.util;

import android.os.Build;

import java.io.File;

public class RootUtil {

    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        // The tag check runs first. The file checks stop at the first path found.
        return checkBuildTags() || checkSuPaths();
    }

    // A build signed with test keys is a custom ROM.
    private static boolean checkBuildTags() {
        String buildTags = Build.TAGS;
        // A null tag string counts as not rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkSuPaths() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
