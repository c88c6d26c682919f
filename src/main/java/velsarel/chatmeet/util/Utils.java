/*
 * Static helpers for the screens. They check the network, show a one-button info dialog, read the
 * installed version code, decide whether an update is required, and derive the socket handshake
 * key.
 */
package velsarel.chatmeet.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import velsarel.chatmeet.RandomClass;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, so the answer is false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void displayInfoDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is below any positive required version, so checkMustUpdate then reports true.
            return 0;
        }
    }

    /**
     * True when this app's version code is below the one that must be installed, or below the one
     * a push stored.
     */
    public static boolean checkMustUpdate(Context context, long mustUpdateVersionCode) {
        int current = getCurrentVersionCode(context);
        // Either threshold is enough. With current 12, required 10 and stored 15, the first test
        // is false and the second is true. The stored value needs RandomClass.onCreate to have run
        // first.
        return current < mustUpdateVersionCode
                || current < RandomClass.mSharedPreference.getMustUpdateVersion();
    }

    /**
     * The secret key of the socket handshake: HMAC-SHA256 of the android id under the app auth code,
     * in hex.
     */
    public static String encode(String appAuthCode, String androidId) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appAuthCode.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(androidId.getBytes(StandardCharsets.UTF_8))) {
            // %02x writes each byte as two lowercase digits, treating a negative byte as unsigned,
            // so -1 becomes ff. A 32-byte SHA-256 result gives 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
