/*
 * Wraps a Facebook interstitial ad behind the AdController interface, reporting load results to
 * the AdListener and tracking progress in an AdStatus field. setUp must run before requestAd,
 * because it creates the ad and builds the load config that requestAd uses. The status moves from
 * Init to Loading on request, then to ReadyToDisplay or Error from the SDK callbacks, and to
 * Viewed once showAd displays a loaded ad.
 */
package velsarel.chatmeet.view;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import velsarel.chatmeet.R;

public class FacebookAdController implements AdController {
    private final static String TAG = FacebookAdController.class.getSimpleName();

    private final AdListener listener ;
    private Activity mActivity;

    private AdStatus adStatus = AdStatus.Init;
    private String placementId = "" ;

    //interstitialads
    InterstitialAd mInterstitialAd;
    InterstitialAd.InterstitialLoadAdConfig loadAdConfig;

    public FacebookAdController(Activity activity, AdListener listener){
        mActivity = activity;
        this.listener = listener;
    }


    @Override
    public void setUp() {

        Log.i(TAG, "setUp()");
        // Each setUp call builds a new ad for the placement id read from resources and replaces
        // the previous ad and config.
        placementId = mActivity.getString(R.string.facebook_placement_id);
        mInterstitialAd = new InterstitialAd(mActivity, placementId);
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("AdIssue", "onError " + adError.getErrorMessage()) ;
                // Ad error callback
                adStatus = AdStatus.Error;
                listener.onError();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                adStatus = AdStatus.ReadyToDisplay;
                listener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

         loadAdConfig = mInterstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build();
    }

    @Override
    public void requestAd() {
        Log.i(TAG, "requestAd()");
        adStatus = AdStatus.Loading;
        // The status becomes Loading at once, but the load itself is posted to the UI thread, so
        // requestAd may be called from another thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("AdIssue", "request loadAd") ;
                mInterstitialAd.loadAd(loadAdConfig);
            }
        });
    }

    @Override
    public void showAd() {
        // If the SDK does not report a loaded ad, nothing is shown and the status keeps its value.
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            Log.i(TAG, "showAd()");
            mInterstitialAd.show();
            adStatus = AdStatus.Viewed;
        }
    }



    @Override
    public void cleanUp() {
        Log.i(TAG, "cleanUp()");
        // The null check lets cleanUp run even when setUp never did.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }


    @Override
    public AdStatus getAdStatus() {
        return adStatus;
    }
}
