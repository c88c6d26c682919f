// Stand-in for Unity Ads: ad services are not rebuilt, and the SDK is not served here. After
// initialize every placement is ready, except while it is being shown; a shown video always plays
// to the end. Reports go to the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    // The placement that Unity's dashboard gives a new game; the stand-in can't read the dashboard.
    private static final String DEFAULT_PLACEMENT = "rewardedVideo";

    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static final Set<String> showing = new HashSet<>();

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    public static void initialize(Context context, String gameId, boolean testMode) {
        initialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnityAdsReady(DEFAULT_PLACEMENT);
                }
            }
        });
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady(String placementId) {
        return initialized && !showing.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            final UnityAdsError error = initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUnityAdsError(error, "Placement " + placementId + " is not ready");
                    }
                }
            });
            return;
        }
        showing.add(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnityAdsStart(placementId);
                    listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
                showing.remove(placementId);
                if (listener != null) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
