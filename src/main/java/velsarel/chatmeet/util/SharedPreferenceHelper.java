/*
 * Wraps one private SharedPreferences file with typed getters and setters for app settings: the
 * auth token, must-update version, share and rating prompt counters and flags, terms acceptance,
 * selected topic, a user profile JSON string and a v6 error flag. Each setter opens a fresh editor
 * and calls apply, so a read right afterwards already sees the new value in memory while the disk
 * write finishes in the background. Getters return a fixed default for keys never written.
 */
package velsarel.chatmeet.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {

    private static final String TAG = "SharedPreferenceHelper";
    private Context mContext;
    private SharedPreferences mPreference;
    /**
     * Overwritten by every setter; it only holds the last editor used and carries nothing between
     * calls.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * The file is named after this class's package name, so every instance reads and writes the
     * same preferences.
     */
    private static final String mPreferenceName = SharedPreferenceHelper.class.getPackage().getName();

    private static final String KEY_MUST_UPDATE_VERSION = "must_update_version";
    private static final String KEY_SHARE_COUNT = "share_count";
    private static final String KEY_NO_COUNT = "no_count";
    private static final String KEY_RATE_NEVER = "rate_never";
    private static final String KEY_USER_PROFILE = "user_profile";
    private static final String KEY_TOPIC = "selected_topic";
    private static final String KEY_RATE_FINISHED = "rate_finished";
    private static final String KEY_TERMS_ACCEPT= "terms_accept";
    private static final String KEY_V6_ERROR = "v6_error";
    private static final String KEY_AUTH_TOKEN = "auth_token";


    /**
     * Android caches SharedPreferences by name, so several helpers created in one process share
     * the same data.
     */
    public SharedPreferenceHelper(Context context) {
        this.mContext = context;
        mPreference = mContext.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
    }

    public void setMustUpdateVersion(int versionNo) {
        mEditor = mPreference.edit();
        mEditor.putInt(KEY_MUST_UPDATE_VERSION, versionNo);
        mEditor.apply();
    }
    public int getMustUpdateVersion() {
        // Defaults to 1 until a version is stored, for example from push message data.
        return mPreference.getInt(KEY_MUST_UPDATE_VERSION, 1);
    }

    public void setShareCount(int count) {
        mEditor = mPreference.edit();
        mEditor.putInt(KEY_SHARE_COUNT, count);
        mEditor.apply();
    }

    public int getShareCount() {
        return mPreference.getInt(KEY_SHARE_COUNT, 0);
    }


    /**
     * Passing null removes the key, so getAuthToken returns null again and RestController's
     * interceptor stops sending the header.
     */
    public void setAuthToken(String token) {
        mEditor = mPreference.edit();
        mEditor.putString(KEY_AUTH_TOKEN, token);
        mEditor.apply();
    }

    public String getAuthToken() {
        // Null when no token is saved; RestController checks this before adding the x-access-token
        // header.
        return mPreference.getString(KEY_AUTH_TOKEN, null);
    }


    public void setNoThanksDisplayCount(int count) {
        mEditor = mPreference.edit();
        mEditor.putInt(KEY_NO_COUNT, count);
        mEditor.apply();
    }

    public int getNoThanksDisplayCount() {
        // Zero until first set, like the share count.
        return mPreference.getInt(KEY_NO_COUNT, 0);
    }

    public void setRateNever(boolean flag) {
        mEditor = mPreference.edit();
        mEditor.putBoolean(KEY_RATE_NEVER, flag);
        mEditor.apply();
    }

    public boolean getRateNever() {
        return mPreference.getBoolean(KEY_RATE_NEVER, false);
    }


    public void setRateFinished(boolean flag) {
        mEditor = mPreference.edit();
        mEditor.putBoolean(KEY_RATE_FINISHED, flag);
        mEditor.apply();
    }

    public boolean isRateFinished() {
        return mPreference.getBoolean(KEY_RATE_FINISHED, false);
    }

    public void setAgreementAccepted(boolean flag) {
        mEditor = mPreference.edit();
        mEditor.putBoolean(KEY_TERMS_ACCEPT, flag);
        mEditor.apply();
    }
    public boolean getAgreementStatus() {
        return mPreference.getBoolean(KEY_TERMS_ACCEPT, false);
    }

    public void setTopic(String topic) {
        mEditor = mPreference.edit();
        mEditor.putString(KEY_TOPIC, topic);
        mEditor.apply();
    }

    public String getTopic() {
        // Null until a topic has been stored.
        return mPreference.getString(KEY_TOPIC, null);
    }

    public void setUserProfile(String json) {
        mEditor = mPreference.edit();
        mEditor.putString(KEY_USER_PROFILE, json);
        mEditor.apply();
    }

    public String getUserProfile() {
        // Stored as the raw JSON string given, or null if never set.
        return mPreference.getString(KEY_USER_PROFILE, null);
    }


    public void setV6ErrorStatus(boolean flag) {
        mEditor = mPreference.edit();
        mEditor.putBoolean(KEY_V6_ERROR, flag);
        mEditor.apply();
    }
    public boolean getV6ErrorStatus() {
        // Unlike the other flags, this one defaults to true when never set.
        return mPreference.getBoolean(KEY_V6_ERROR, true);
    }

}
