// Stand-in for Firebase Remote Config: its server (the console) can't be reached here. The console
// is remote-config.properties on the class path; a test may change or clear `console` as the
// console would. Fetch copies the console's values; activate makes them active later, from the main
// thread's queue (the SDK activates on a background thread), so a read made before its task
// completes still sees the old values; without a console (null) a fetch fails.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static Properties console = readConsole();

    private static FirebaseRemoteConfig instance;

    private Properties fetched;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        Properties values = console;
        if (values == null) {
            return Tasks.forException(new IOException("The remote config server can't be reached"));
        }
        fetched = (Properties) values.clone();
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        final TaskCompletionSource<Boolean> activation = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseRemoteConfig.this) {
                    boolean activated = fetched != null;
                    if (activated) {
                        active = fetched;
                        fetched = null;
                    }
                    activation.setResult(activated);
                }
            }
        });
        return activation.getTask();
    }

    public synchronized long getLong(String key) {
        String value = active.getProperty(key);
        return value == null ? 0 : Long.parseLong(value.trim());
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }

    private static Properties readConsole() {
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote-config.properties")) {
            if (in == null) {
                return null;
            }
            Properties values = new Properties();
            values.load(in);
            return values;
        } catch (IOException e) {
            return null;
        }
    }
}
