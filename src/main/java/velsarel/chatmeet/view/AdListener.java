package velsarel.chatmeet.view;

/**
 * Callbacks a controller uses to report the outcome of a requestAd call.
 */
public interface AdListener {

    /**
     * Called when an ad is available for display.
     */
    void onAdLoaded();

    /**
     * Called when an ad fails to load for some reason.
     */
    void onError();
}
