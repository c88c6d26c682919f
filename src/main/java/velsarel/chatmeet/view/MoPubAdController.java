/*
 * Wraps one MoPub interstitial behind the AdController interface and tracks its lifecycle in
 * adStatus. setUp must run first to create the interstitial and attach its listener. requestAd
 * then sets Loading and loads on the UI thread. The load callbacks set ReadyToDisplay or Error and
 * notify the AdListener. showAd marks the ad Viewed, and cleanUp destroys it.
 */
package velsarel.chatmeet.view;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import velsarel.chatmeet.R;

public class MoPubAdController implements AdController {
    private static final String TAG = MoPubAdController.class.getSimpleName();
    /**
     * Starts as Init and changes only in requestAd, the loaded and failed callbacks, and showAd;
     * shown, clicked and dismissed events leave it unchanged.
     */
    private AdStatus adStatus = AdStatus.Init;
    private Activity mActivity;
    private final AdListener listener;
    MoPubInterstitial mInterstitialAd;

    public MoPubAdController(Activity context, AdListener listener) {
        this.mActivity = context;
        this.listener = listener;
    }

    @Override
    public void setUp() {
        Log.i(TAG, "setUp()");
        mInterstitialAd = new MoPubInterstitial(mActivity, mActivity.getString(R.string.mopub_ad_unit_id));
        mInterstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Log.i(TAG, "onInterstitialLoaded()");
                adStatus = AdStatus.ReadyToDisplay;
                listener.onAdLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Log.i(TAG, "onInterstitialFailed() - errorCode " + errorCode.getIntCode());
                adStatus = AdStatus.Error;
                listener.onError();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

            }
        });
    }

    @Override
    public void requestAd() {
        Log.i(TAG, "requestAd()");
        adStatus = AdStatus.Loading;
        // load() is posted to the UI thread so requestAd can be called from any thread;
        // mInterstitialAd must already exist from setUp.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.load();
            }
        });
    }

    @Override
    public void showAd() {
        Log.i(TAG, "show()");
        // Does nothing and leaves adStatus unchanged unless an interstitial exists and reports it
        // is ready.
        if(mInterstitialAd != null && mInterstitialAd.isReady()) {
            mInterstitialAd.show();
            adStatus = AdStatus.Viewed;
        }
    }

    @Override
    public void cleanUp() {
        Log.i(TAG, "cleanUp()");
        if(mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }

    @Override
    public AdStatus getAdStatus() {
        return adStatus;
    }
}
