/*
 * Wraps a Google Mobile Ads interstitial behind AdController, using the same AdStatus steps as
 * FacebookAdController: Loading on request, then ReadyToDisplay or Error, and Viewed after
 * showing. setUp and cleanUp only log. The ad object exists only after a successful load callback
 * stores it, so showAd does nothing until a load has succeeded.
 */
package velsarel.chatmeet.view;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;

import velsarel.chatmeet.R;

public class GoogleAdController  implements AdController {
    private final static String TAG = GoogleAdController.class.getSimpleName();

    private final AdListener listener ;
    private Activity mActivity;

    private AdStatus adStatus = AdStatus.Init;
    private InterstitialAd mInterstitialAd;

    public GoogleAdController(Activity activity, AdListener listener){
        mActivity = activity;
        this.listener = listener;
    }


    @Override
    public void setUp() {
        Log.i(TAG, "setUp()");

    }

    @Override
    public void requestAd() {
        Log.i(TAG, "requestAd()");
        adStatus = AdStatus.Loading;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                String unit_id = mActivity.getString(R.string.admob_ad_unit_id);
                // The load is started on the UI thread, with the ad unit id read from resources on
                // every request.
                InterstitialAd.load(mActivity,unit_id, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        Log.i(TAG, "onAdLoaded()") ;
                        // Each successful load replaces any earlier ad, so showAd always uses the
                        // latest one.
                        mInterstitialAd = interstitialAd;
                        adStatus = AdStatus.ReadyToDisplay;
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.i(TAG, "onAdFailedToLoad "+loadAdError.toString()) ;
                        // The listener is called before the status changes, so a getAdStatus call
                        // inside onError still returns Loading.
                        listener.onError();
                        adStatus = AdStatus.Error;
                    }
                });
            }
        });
    }

    @Override
    public void showAd() {
        Log.i(TAG, "show()");
        // When no ad has loaded yet, nothing is shown and the status keeps its value. Otherwise
        // the ad is shown through SpecialsBridge with this activity.
        if (mInterstitialAd != null ){
            SpecialsBridge.interstitialAdShow(mInterstitialAd /* Interstitial Ad object */, mActivity /* activity */);
            adStatus = AdStatus.Viewed;
        }
    }

    @Override
    public void cleanUp() {
        Log.i(TAG, "cleanUp()");
    }

    @Override
    public AdStatus getAdStatus() {
        return adStatus;
    }
}
