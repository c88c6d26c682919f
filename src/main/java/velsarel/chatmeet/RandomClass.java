/*
 * Runs once at process start: it puts the shared preference helper in a static field that other
 * classes read, then installs the Google emoji provider.
 */
package velsarel.chatmeet;

import android.app.Application;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import velsarel.chatmeet.util.SharedPreferenceHelper;

public class RandomClass extends Application {

    /**
     * Null until onCreate has run. Utils.checkMustUpdate and RateUsFragment read it directly.
     */
    public static SharedPreferenceHelper mSharedPreference;

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreference = new SharedPreferenceHelper(this);
        // EmojiEditText and EmojiPopup need an installed emoji provider.
        EmojiManager.install(new GoogleEmojiProvider());
    }
}
